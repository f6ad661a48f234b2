/*
 * Removes an outgoing-call overlay after a delay: when run, it clears the session and cancels
 * lookups and image loading. It does this only if a call is still active and the shared session
 * still belongs to the same number and timestamp. A task scheduled for an earlier call therefore
 * does nothing once a newer call has replaced the session.
 */
package app.call;

import android.util.Log;

import app.overlay.CallOverlayController;

import com.weltatra.weltatra.PhoneCallReceiver;

public final class OverlayAutoRemoveTask implements Runnable {
    public final long timestamp;
    public final String number;

    public OverlayAutoRemoveTask(String number, long timestamp) {
        this.timestamp = timestamp;
        this.number = number;
    }

    @Override
    public final void run() {
        long timestamp = this.timestamp;
        String number = this.number;
        if (PhoneCallReceiver.callActive) {
            CallSession callSession = PhoneCallReceiver.callConfig;
            // Without this check, a late task could tear down the overlay of a newer call.
            if (callSession.isActiveFor(number, timestamp)) {
                // The session is reset first, so the cleanup steps after it run with no session
                // marked active.
                callSession.reset();
                CallSession currentSession = PhoneCallReceiver.callConfig;
                CallOverlayController.resetCallerState();
                CallOverlayController.cancelCallerLookup();
                CallOverlayController.cancelImageLoad();
                CallOverlayController.runOnMainThread();
                PhoneCallReceiver.callHandler = null;
                Log.d("WeltatraApp", "OUTGOING OVERLAY AUTO-REMOVED AFTER 5 SECONDS");
            }
        }
    }
}
