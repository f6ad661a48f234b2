package app.constraints;

import androidx.work.Logger;
import androidx.work.impl.constraints.ConstraintNetworkCallback;

import android.content.Context;
import android.net.ConnectivityManager;

import app.dalbevex.DalbeVex;
import app.dalbevex.CallerRecord;

import java.io.File;
import runtime.Intrinsics;
import text.StringUtils;
import kotlin.Unit;
import functions.BackgroundWork;
import kotlin.jvm.internal.Ref;
import kotlin.io.FilesKt;

// Several unrelated callbacks share this class; kind selects which one runs.
public final class ConstraintCallbackTask implements BackgroundWork {

    public final int kind;

    public final Object first;
    public final Object second;
    public final Object third;

    public ConstraintCallbackTask(Object first, Object second, Object third, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final Object invoke() {
        // Kind 0 unregisters a network callback; every other kind reads a cached caller image and
        // returns its bytes or null.
        switch (this.kind) {
            case 0: {
                Ref.BooleanRef registered = (Ref.BooleanRef) this.first;
                ConnectivityManager connectivityManager = (ConnectivityManager) this.second;
                ConstraintNetworkCallback networkCallback = (ConstraintNetworkCallback) this.third;
                // The callback is unregistered only when the flag is set, because
                // ConnectivityManager rejects unregistering a callback it does not hold.
                if (registered.element) {
                    Logger.get().debug(WorkConstraintsTracker.TAG, "NetworkRequestConstraintController unregister callback");
                    connectivityManager.unregisterNetworkCallback(networkCallback);
                }
                return Unit.INSTANCE;
            }
            default: {
                Context context = (Context) this.first;
                String key = (String) this.second;
                String url = (String) this.third;
                CallerRecord cachedRecord = DalbeVex.phoneLock.getInstance(context).getCachedRecord(key);
                // Only a registered, visible record whose image URL is the given one and whose
                // cached file is of its current image version is read; a missing record, a path
                // that is not a file or a size out of range all yield null.
                byte[] imageBytes = null;
                if (cachedRecord != null) {
                    String imageVersion = cachedRecord.imageVersion;
                    if (cachedRecord.isRegistered && !cachedRecord.isHidden && Intrinsics.areEqual(cachedRecord.imageUrl, url)
                            && !StringUtils.isBlank(imageVersion) && Intrinsics.areEqual(cachedRecord.cachedImageVersion, imageVersion)) {
                        File file = new File(cachedRecord.imagePath);
                        if (file.isFile()) {
                            // 5242881 is 5 × 1048576 + 1, so a file of exactly 5242880 bytes is
                            // still read and an empty file is not.
                            long length = file.length();
                            // Only files between 1 byte and 5 MiB are read.
                            imageBytes = 1 <= length && length < 5242881 ? FilesKt.readBytes(file) : null;
                        }
                    }
                }
                return imageBytes;
            }
        }
    }
}
