/*
 * Runs one caller-data operation and posts the outcome back through activity.runOnUiThread.
 * Success goes out as a HistoryReplyTask or CallerResultTask, and failure as a CallerErrorTask.
 * Mode 0 reads the overlay history, and mode 1 deletes every row of caller_overlay_history. Any
 * other mode cancels three named WorkManager jobs and then clears the DalbeVex store. Each branch
 * catches Exception, so a failure is logged and answered through the callback instead of
 * propagating out of run.
 */
package app.call;

import android.content.Context;
import android.util.Log;

import app.dalbevex.DalbeVex;
import com.weltatra.weltatra.MainActivity;
import runtime.Intrinsics;
import result.MethodResult;

import java.util.ArrayList;
import java.util.HashMap;
import androidx.work.impl.WorkManagerImpl;

public final class DalbeVexTask implements Runnable {
    public final MainActivity activity;
    public final MethodResult callback;
    public final int mode;

    public DalbeVexTask(MainActivity activity, MethodResult callback, final int mode) {
        this.mode = mode;
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                MainActivity activity = this.activity;
                MethodResult callback = this.callback;
                HashMap<String, Object> pendingOverlayAction = MainActivity.pendingOverlayAction;

                try {
                    // The list is built here and handed to HistoryReplyTask, which the UI thread
                    // runs later.
                    ArrayList items = DalbeVex.getOverlayHistory(
                            DalbeVex.phoneLock.getInstance(activity.getApplicationContext()));
                    activity.runOnUiThread(new HistoryReplyTask(callback, items));
                } catch (Exception error) {
                    Log.e("WeltatraApp", "GET CALLER OVERLAY HISTORY ERROR", error);
                    // Error mode 0 maps to history_error. The branches below use 1 for
                    // history_clear_error and 2 for clear_cache_error.
                    activity.runOnUiThread(new CallerErrorTask(callback, error, 0));
                }
                return;

            case 1:
                activity = this.activity;
                callback = this.callback;
                pendingOverlayAction = MainActivity.pendingOverlayAction;

                try {
                    DalbeVex.phoneLock
                            .getInstance(activity.getApplicationContext())
                            .database.getWritableDatabase().delete("caller_overlay_history", null, null);
                    activity.runOnUiThread(new CallerResultTask(callback, 0));
                } catch (Exception error) {
                    Log.e("WeltatraApp", "CLEAR CALLER OVERLAY HISTORY ERROR", error);
                    activity.runOnUiThread(new CallerErrorTask(callback, error, 1));
                }
                return;

            default:
                activity = this.activity;
                callback = this.callback;
                pendingOverlayAction = MainActivity.pendingOverlayAction;

                try {
                    Context appContext = activity.getApplicationContext();
                    Intrinsics.checkNotNullExpressionValue("getApplicationContext(...)", appContext);
                    appContext = appContext.getApplicationContext();
                    Intrinsics.checkNotNullExpressionValue("getApplicationContext(...)", appContext);

                    // Cancels by unique work name, so any job enqueued under each of the three
                    // names is cancelled.
                    WorkManagerImpl workManager = WorkManagerImpl.getInstance(appContext);
                    workManager.cancelUniqueWork("weltatra_pending_caller_lookup");
                    workManager.cancelUniqueWork("weltatra_caller_refresh_now");
                    workManager.cancelUniqueWork("weltatra_caller_refresh_periodic");

                    // Runs only after all three cancels. If any cancel throws, clearAll is skipped
                    // and the error path reports clear_cache_error.
                    DalbeVex.phoneLock
                            .getInstance(activity.getApplicationContext())
                            .clearAll();
                    activity.runOnUiThread(new CallerResultTask(callback, 1));
                } catch (Exception error) {
                    Log.e("WeltatraApp", "CLEAR CALLER CACHE ERROR", error);
                    activity.runOnUiThread(new CallerErrorTask(callback, error, 2));
                }
                return;
        }
    }
}
