/*
 * Wraps one of several operations behind a single-argument invoke, with the receiver held by
 * FunctionReferenceImpl as the object the chosen operation works on, so each mode expects a
 * matching receiver type: ImageCompressor for mode 0, CancelHandler for mode 1,
 * InvalidationTracker otherwise. Any throwable raised on these paths leaves invoke unchanged
 * through sneakyThrow, so callers see the original exception type rather than a wrapper.
 */
package app.dalbevex;

import androidx.room.InvalidationTracker;
import androidx.room.ObserverWrapper;
import kotlinx.coroutines.CancelHandler;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.io.ByteArrayOutputStream;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;
import runtime.Intrinsics;
import kotlin.Unit;
import kotlin.io.CloseableKt;
import model.CallerInfo;
import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlin.collections.CollectionsKt;

/**
 * The mode picks the behaviour of invoke. 0 turns image bytes into a 256x256 JPEG, 1 passes a
 * Throwable to the receiver, and any other value walks the values of an InvalidationTracker.
 */
public final class CallerTaskFunction extends FunctionReferenceImpl implements CallerInfo {

    /**
     * Set once in the constructor and read on every invoke; every value other than 0 and 1 takes
     * the default branch.
     */
    public final int mode;

    /**
     * The first six arguments go to FunctionReferenceImpl, and mode is kept for invoke.
     */
    public CallerTaskFunction(int arity, Object receiver, Class owner, String name, String signature, int flags, int extraFlags, int mode) {
        super(
            arity,
            receiver,
            owner,
            name,
            signature,
            flags
        );
        this.mode = mode;
    }

    @Override
    public final Object invoke(Object obj) {
        try {
            switch (this.mode) {
                case 0: {
                    byte[] bytes = (byte[]) obj;
                    Intrinsics.checkNotNullParameter("p0", bytes);
                    ((ImageCompressor) this.receiver).getClass();
                    // Inputs over 5,242,880 bytes (5 MiB) are refused before any decoding, so a
                    // null from this branch can mean too large as well as undecodable.
                    if (bytes.length > 5242880) {
                        return null;
                    }
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // This first pass reads only the dimensions.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
                    int width = options.outWidth;
                    int height = options.outHeight;
                    // Non-positive dimensions mean the bounds pass could not read the bytes as an
                    // image, so nothing is decoded.
                    if (width <= 0 || height <= 0) {
                        return null;
                    }
                    // Doubles the sample size until both sides fit within 512 pixels: 2000x1500
                    // gives 1000x750 at 2 and 500x375 at 4, so sampleSize ends at 4, while a
                    // 400x300 image keeps 1.
                    int sampleSize = 1;
                    while (width / sampleSize > 512 || height / sampleSize > 512) {
                        sampleSize *= 2;
                    }
                    int length = bytes.length;
                    // A fresh Options object has inJustDecodeBounds false again, so this pass
                    // returns a real bitmap, downsampled by sampleSize.
                    options = new BitmapFactory.Options();
                    options.inSampleSize = sampleSize;
                    Bitmap bitmap1 = BitmapFactory.decodeByteArray(bytes, 0, length, options);
                    if (bitmap1 == null) {
                        return null;
                    }
                    Bitmap bitmap2 = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
                    Intrinsics.checkNotNullExpressionValue("createBitmap(...)", bitmap2);
                    try {
                        // Fit the image centered on a white 256x256 canvas
                        Canvas canvas = new Canvas(bitmap2);
                        canvas.drawColor(-1);
                        // The smaller ratio fits the whole image inside 256x256 and keeps its
                        // aspect: a 500x375 decode gives min(0.512, 0.683) = 0.512, so it is drawn
                        // at 256x192 with left 0 and top 32.
                        float multiplier = Math.min(256.0f / bitmap1.getWidth(), 256.0f / bitmap1.getHeight());
                        float scaledWidth = bitmap1.getWidth() * multiplier;
                        float scaledHeight = multiplier * bitmap1.getHeight();
                        float left = (256 - scaledWidth) / 2;
                        float top = (256 - scaledHeight) / 2;
                        // The right edge (256 + scaledWidth) / 2 equals left + scaledWidth, and
                        // bottom works the same way, so the 256x192 case fills (0, 32, 256, 224).
                        // Paint flag 2 is FILTER_BITMAP_FLAG, which filters the scaled bitmap.
                        canvas.drawBitmap(bitmap1, null, new RectF(left, top, (scaledWidth + 256) / 2, (256 + scaledHeight) / 2), new Paint(2));
                        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                        byte[] encoded = null;
                        try {
                            // JPEG at quality 90; a failed compress, or output over 262,144 bytes
                            // (256 KiB), leaves encoded null, and that null is what the caller
                            // gets.
                            if (bitmap2.compress(Bitmap.CompressFormat.JPEG, 90, outputStream)) {
                                byte[] compressed = outputStream.toByteArray();
                                if (compressed.length <= 262144) {
                                    encoded = compressed;
                                }
                            }
                        } catch (Throwable th) {
                            try {
                                throw th;
                            } finally {
                                CloseableKt.closeFinally(outputStream, th);
                            }
                        }
                        outputStream.close();
                        return encoded;
                    } finally {
                        // Both bitmaps are recycled on every exit from the drawing block, normal
                        // or exceptional, so their pixel memory is released once the bytes are
                        // encoded.
                        bitmap1.recycle();
                        bitmap2.recycle();
                    }
                }
                case 1: {
                    ((CancelHandler) this.receiver).invoke((Throwable) obj);
                    return Unit.INSTANCE;
                }
                default: {
                    Set set = (Set) obj;
                    Intrinsics.checkNotNullParameter("p0", set);
                    InvalidationTracker itemRegistry = (InvalidationTracker) this.receiver;
                    ReentrantLock lock = itemRegistry.observerMapLock;
                    lock.lock();
                    Iterable items;
                    try {
                        // The values are copied into a list while the lock is held, so the loop
                        // below runs without the lock and later changes to observerMap do not
                        // affect it.
                        items = CollectionsKt.toList(itemRegistry.observerMap.values());
                    } finally {
                        lock.unlock();
                    }
                    Iterator iterator = items.iterator();
                    while (iterator.hasNext()) {
                        ((ObserverWrapper) iterator.next()).getClass();
                        throw null;
                    }
                    return Unit.INSTANCE;
                }
            }
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * The cast to the type variable T is erased at runtime, so any Throwable, checked or not, is
     * rethrown as it is, without being declared or wrapped.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
