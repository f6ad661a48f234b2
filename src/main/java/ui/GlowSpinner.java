/*
 * A self-reposting animation step that drives the rotation of a VipGlowLayout.
 */
package ui;

import app.call.VipGlowLayout;

/**
 * Turns the VIP glow: advances the layout's angle by 4 degrees, redraws it and runs again on the
 * next frame (16 ms) while VIP is on.
 */
public final class GlowSpinner implements Runnable {
    public final int kind;
    public final VipGlowLayout view;

    public GlowSpinner(int kind, VipGlowLayout view) {
        this.kind = kind;
        this.view = view;
    }

    @Override
    public final void run() {
        VipGlowLayout layout = this.view;
        // Returning without reposting ends the loop, so after vip turns true again something must
        // post this runnable anew.
        if (!layout.vip) {
            return;
        }
        // The modulo wraps the angle back into range: 358 + 4 = 362 becomes 2.
        layout.angle = (layout.angle + 4f) % 360f;
        layout.invalidate();
        layout.postDelayed(this, 16L);
    }
}
