/*
 * Handles a click on the overlay's close button by resetting the shared session before cancelling
 * the pending check with reason "OVERLAY CLOSED", then running the main-thread step.
 */
package app.call;

import android.util.Log;
import android.view.View;

import app.overlay.CallOverlayController;

import com.weltatra.weltatra.PhoneCallReceiver;

public final class OverlayCloseListener implements View.OnClickListener {
    @Override
    public final void onClick(View view) {
        Log.d("WeltatraApp", "OVERLAY CLOSED BY USER");
        PhoneCallReceiver.callConfig.reset();
        CallSession callSession = PhoneCallReceiver.callConfig;
        CallOverlayController.cancelPendingCheck("OVERLAY CLOSED", true);
        CallOverlayController.runOnMainThread();
    }
}
