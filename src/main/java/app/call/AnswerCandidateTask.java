/*
 * Runnable that re-colours the caller overlay on whatever thread runs it, using the VIP,
 * entity-type and verified values that applyOverlayTheme last stored.
 */
package app.call;

import android.content.Context;

import app.overlay.CallOverlayController;

/**
 * Posted on the main handler by ContactActionTask's default mode. Mode 0 (the theme preference or
 * the system configuration changed) colours the shown overlay again with the current palette.
 */
public final class AnswerCandidateTask implements Runnable {
    public final Context context;
    public final int mode;

    public AnswerCandidateTask(Context context, int mode) {
        this.context = context;
        this.mode = mode;
    }

    @Override
    public final void run() {
        // Any mode other than 0 does nothing; with no overlay shown, applyOverlayTheme only stores
        // the values again.
        if (this.mode == 0) {
            CallOverlayController.applyOverlayTheme(this.context, CallOverlayController.overlayVip,
                    CallOverlayController.overlayEntityType, CallOverlayController.overlayVerified);
        }
    }
}
