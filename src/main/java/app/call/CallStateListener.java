/*
 * Receives telephony call state changes and routes them to CallOverlayController. RINGING with a
 * non-blank number opens the incoming call overlay, and OFFHOOK posts an answer candidate. IDLE
 * dispatches the telephony state only when RINGING or OFFHOOK was seen since the last IDLE. The
 * PendingFlag in PhoneCallReceiver.stateTracker carries that memory between callbacks.
 */
package app.call;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.util.Log;

import app.overlay.CallOverlayController;
import com.weltatra.weltatra.PhoneCallReceiver;
import text.StringUtils;

public final class CallStateListener extends PhoneStateListener {
    public final Context context;
    public boolean initialized;

    public CallStateListener(Context context) {
        this.context = context;
    }

    @Override
    public final void onCallStateChanged(int state, String phoneNumber) {
        super.onCallStateChanged(state, phoneNumber);

        boolean wasInitialized = this.initialized;
        // Set before the state check, so only the very first callback can be skipped.
        this.initialized = true;
        // The first IDLE callback after registering only reports the current state and is skipped.
        if (wasInitialized || state != 0) {
            if (state == 0) {
                // consumeFlag(0) returns the flag that earlier non-idle states set, then clears
                // it. Two IDLE callbacks in a row therefore dispatch at most once.
                if (PhoneCallReceiver.stateTracker.consumeFlag(0)) {
                    CallOverlayController.dispatchTelephonyState();
                }
            } else if (state == 1) {
                PhoneCallReceiver.stateTracker.consumeFlag(1);

                Log.d("WeltatraApp", "PHONE LISTENER RINGING - NUMBER = [" + phoneNumber + "]");
                // A null or blank number is logged and dropped, so onIncomingCall never receives
                // an empty number from here. The flag set above stays set.
                if (phoneNumber == null || StringUtils.isBlank(phoneNumber)) {
                    Log.d("WeltatraApp", "EMPTY LISTENER NUMBER - EVENT IGNORED");
                    return;
                }
                CallOverlayController.onIncomingCall(this.context, phoneNumber);
            } else if (state == 2) {
                PhoneCallReceiver.stateTracker.consumeFlag(2);

                CallSession cfg = PhoneCallReceiver.callConfig;
                CallOverlayController.postAnswerCandidate(this.context, "receiver_listener");
            }
        }
    }
}
