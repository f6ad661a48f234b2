/*
 * Sends a success reply to a MethodResult callback, run on the UI thread by DalbeVexTask. Codes 0
 * and 1 reply Boolean.TRUE, and every other code replies null.
 */
package app.call;

import android.net.Uri;

import com.weltatra.weltatra.MainActivity;
import links.UriHolder;
import result.MethodResult;

import java.util.HashMap;

public final class CallerResultTask implements Runnable {
    public final MethodResult callback;
    public final int code;

    public CallerResultTask(MethodResult callback, int code) {
        this.code = code;
        this.callback = callback;
    }

    @Override
    public final void run() {
        switch (this.code) {
            // In DalbeVexTask, code 0 follows a history clear and code 1 follows a cache clear.
            case 0:
                this.callback.success(Boolean.TRUE);
                HashMap<String, Object> pendingOverlayAction = MainActivity.pendingOverlayAction;
                return;

            case 1:
                this.callback.success(Boolean.TRUE);
                pendingOverlayAction = MainActivity.pendingOverlayAction;
                return;

            // Codes 2 and above all reply null.
            case 2:
                Uri uri = UriHolder.uri;
                this.callback.success(null);
                return;

            case 3:
                uri = UriHolder.uri;
                this.callback.success(null);
                return;

            default:
                uri = UriHolder.uri;
                this.callback.success(null);
        }
    }
}
