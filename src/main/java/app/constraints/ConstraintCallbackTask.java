package app.constraints;

import M0.e_2;

import android.content.Context;
import android.net.ConnectivityManager;

import app.dalbevex.DalbeVex;
import app.dalbevex.CallerRecord;

import java.io.File;

// Several unrelated callbacks share this class; kind selects which one runs.
public final class ConstraintCallbackTask implements O3.a_2 {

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
                P3.n_2 registered = (P3.n_2) this.first;
                ConnectivityManager connectivityManager = (ConnectivityManager) this.second;
                e_2 networkCallback = (e_2) this.third;
                // The callback is unregistered only when the flag is set, because
                // ConnectivityManager rejects unregistering a callback it does not hold.
                if (registered.g) {
                    I0.s_2.e().a(WorkConstraintsTracker.TAG, "NetworkRequestConstraintController unregister callback");
                    connectivityManager.unregisterNetworkCallback(networkCallback);
                }
                return B3.l_2.a;
            }
            default: {
                Context context = (Context) this.first;
                String key = (String) this.second;
                String version = (String) this.third;
                CallerRecord cachedRecord = DalbeVex.Companion.getDatabaseHelper(context).getCachedRecord(key);
                // A missing record, any failed check, a path that is not a file or a size out of
                // range all yield null.
                byte[] imageBytes = null;
                if (cachedRecord != null) {
                    String displayName = cachedRecord.displayName;
                    if (cachedRecord.isRegistered && !cachedRecord.isHidden && P3.h_2.a(cachedRecord.dataVersion, version)
                            && !W3.f_2.s0(displayName) && P3.h_2.a(cachedRecord.entityType, displayName)) {
                        File file = new File(cachedRecord.imagePath);
                        if (file.isFile()) {
                            // 5242881 is 5 × 1048576 + 1, so a file of exactly 5242880 bytes is
                            // still read and an empty file is not.
                            long length = file.length();
                            // Only files between 1 byte and 5 MiB are read.
                            imageBytes = 1 <= length && length < 5242881 ? n4.a_2.K(file) : null;
                        }
                    }
                }
                return imageBytes;
            }
        }
    }
}
