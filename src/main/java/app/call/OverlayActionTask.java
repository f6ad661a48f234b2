/*
 * Forwards a call event for a number to CallOverlayController, with mode choosing the handler: 0
 * for a selected number, 1 for an incoming call and any other value for an outgoing call. The
 * context and text are passed on unchanged, and the task keeps no state of its own beyond them.
 */
package app.call;

import android.content.Context;

import app.overlay.CallOverlayController;

import com.weltatra.weltatra.PhoneCallReceiver;

public final class OverlayActionTask implements Runnable {
    public final int mode;
    public final Context context;
    public final String text;

    public OverlayActionTask(int mode, Context context, String text) {
        this.mode = mode;
        this.context = context;
        this.text = text;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        String text = this.text;
        Context context = this.context;
        switch (mode) {
            case 0: {
                CallSession callSession = PhoneCallReceiver.callConfig;
                CallOverlayController.onNumberSelected(context, text);
                return;
            }
            case 1: {
                CallSession callSession = PhoneCallReceiver.callConfig;
                CallOverlayController.onIncomingCall(context, text);
                return;
            }
            default: {
                CallSession callSession = PhoneCallReceiver.callConfig;
                CallOverlayController.onOutgoingCall(context, text);
                return;
            }
        }
    }
}
