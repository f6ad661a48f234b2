/*
 * Delivers a failure to a MethodResult callback and picks the error code by mode. DalbeVexTask
 * posts it through runOnUiThread, so the reply goes out on the UI thread.
 */
package app.call;

import com.weltatra.weltatra.MainActivity;
import result.MethodResult;

import java.util.HashMap;

public final class CallerErrorTask implements Runnable {
    public final Exception error;
    public final MethodResult callback;
    public final int mode;

    /**
     * mode must match the operation that failed: 0 for a history read, 1 for a history clear, 2
     * for a cache clear. Any other value reports cache_error.
     */
    public CallerErrorTask(MethodResult callback, final Exception error, final int mode) {
        this.mode = mode;
        this.callback = callback;
        this.error = error;

    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                // The exception message is passed as is and is null when the exception carries
                // none.
                callback.error("history_error", this.error.getMessage(), null);
                HashMap<String, Object> pendingOverlayAction = MainActivity.pendingOverlayAction;
                return;

            case 1:
                callback.error("history_clear_error", this.error.getMessage(), null);
                pendingOverlayAction = MainActivity.pendingOverlayAction;
                return;

            case 2:
                callback.error("clear_cache_error", this.error.getMessage(), null);
                pendingOverlayAction = MainActivity.pendingOverlayAction;
                return;

            default:
                callback.error("cache_error", this.error.getMessage(), null);
                pendingOverlayAction = MainActivity.pendingOverlayAction;
                return;
        }
    }
}
