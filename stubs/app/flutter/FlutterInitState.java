// Stand-in for the UI engine's loader (FlutterLoader): initialization starts once and completes on
// its executor.
package app.flutter;

import android.content.Context;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class FlutterInitState {
    /** Where the app bundle lies; its entrypointName is the bundle path. */
    public static final class EntrypointInfo {
        public final Object entrypointName;

        public EntrypointInfo(Object entrypointName) {
            this.entrypointName = entrypointName;
        }
    }

    /** Set when initialization starts. */
    public Object config;
    public volatile boolean initialized;
    public final Executor executor = Executors.newSingleThreadExecutor();
    public EntrypointInfo entrypointInfo;
    final CountDownLatch done = new CountDownLatch(1);

    /** Starts initialization once; it completes on the executor. */
    public void startInitialization(Context context) {
        // No main-thread check here; FlutterLoader throws IllegalStateException when started off
        // the main thread.
        if (config != null) {
            return;
        }
        config = context.getApplicationInfo();
        entrypointInfo = new EntrypointInfo("flutter_assets");
        executor.execute(() -> {
            initialized = true;
            done.countDown();
        });
    }
}
