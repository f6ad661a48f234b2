/*
 * Bridges a calling thread and the UI thread: run calls the work directly, then posts its reply,
 * success with the value or an error, to the activity's UI thread.
 */
package work;

import com.weltatra.weltatra.MainActivity;
import functions.BackgroundWork;
import result.MethodResult;

/**
 * Runs a MainActivity background work (kind 5) and replies on the UI thread: its value as
 * success, or a failure as an error whose code is the exception message.
 */
public final class BackgroundJob implements Runnable {
    public final MainActivity activity;
    public final BackgroundWork work;
    public final MethodResult result;
    public final int kind;

    public BackgroundJob(MainActivity activity, BackgroundWork work, MethodResult result, int kind) {
        this.activity = activity;
        this.work = work;
        this.result = result;
        this.kind = kind;
    }

    @Override
    public final void run() {
        // Throwable is caught, so Errors as well as exceptions turn into error replies.
        try {
            Object value = this.work.invoke();
            this.activity.runOnUiThread(() -> this.result.success(value));
        } catch (Throwable error) {
            // When the failure has no message, the code falls back to call_history_error, while
            // the message argument passed on stays null.
            String code = error.getMessage() != null ? error.getMessage() : "call_history_error";
            this.activity.runOnUiThread(() -> this.result.error(code, error.getMessage(), null));
        }
    }
}
