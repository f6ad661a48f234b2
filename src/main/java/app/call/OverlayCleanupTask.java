/*
 * Cleans up overlay state in one of two ways, chosen by mode. Mode 0 handles logout by cancelling
 * the answer and pending checks, resetting caller state and cancelling lookups and image loads.
 * Mode 1 removes the banner view from the WindowManager immediately, then clears the overlay view
 * references in a finally block. Any other mode only reads a static field.
 */
package app.call;

import android.util.Log;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.AlarmManagerSchedulerBroadcastReceiver;
import com.weltatra.weltatra.PhoneCallReceiver;

import app.overlay.CallOverlayController;

public final class OverlayCleanupTask implements Runnable {
    public final int mode;

    public OverlayCleanupTask(int mode) {
        this.mode = mode;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        if (mode == 0) {
            CallSession callSession = PhoneCallReceiver.callConfig;
            CallOverlayController.cancelAnswerCheck();
            // The true argument and the "USER LOGGED OUT" reason are passed on to the
            // pending-check cancel.
            CallOverlayController.cancelPendingCheck("USER LOGGED OUT", true);
            CallOverlayController.resetCallerState();
            CallOverlayController.cancelCallerLookup();
            CallOverlayController.cancelImageLoad();
            CallOverlayController.runOnMainThread();
            Log.d("WeltatraApp", "USER LOGGED OUT - CALLER OVERLAY DISABLED");
        } else if (mode == 1) {
            try {
                LinearLayout linearLayout = PhoneCallReceiver.bannerRoot;
                if (linearLayout != null) {
                    WindowManager windowManager = PhoneCallReceiver.windowManager;
                    if (windowManager != null) {
                        // removeViewImmediate detaches the view synchronously instead of on the
                        // next frame.
                        windowManager.removeViewImmediate(linearLayout);
                    }
                }
            } catch (Exception e) {
                Log.e("WeltatraApp", "REMOVE VIEW ERROR", e);
            } finally {
                CallSession callSession = PhoneCallReceiver.callConfig;
                // Runs even when removal threw or there was no banner or window manager, so stale
                // view references are always cleared.
                CallOverlayController.clearOverlayViews();
            }
        } else {
            // Only reads the receiver's static field; the value is not used.
            int value = AlarmManagerSchedulerBroadcastReceiver.a;
        }
    }
}
