// Stand-in for the UI engine loader's completion task (FlutterLoader's ensure-complete runnable):
// waits until initialization is done, then posts the callback to the handler.
package app.flutter;

import android.content.Context;
import android.os.Handler;

public final class FlutterInitTask implements Runnable {
    public final FlutterInitState state;
    public final Handler handler;
    public final Runnable callback;

    public FlutterInitTask(FlutterInitState state, Context context, Handler handler, Runnable callback, int kind) {
        this.state = state;
        this.handler = handler;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            state.done.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return;
        }
        // Only the callback is posted; FlutterLoader first finishes initialization on the main
        // thread.
        handler.post(callback);
    }
}
