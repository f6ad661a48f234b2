/*
 * Gives a view a rounded-rectangle outline that covers its whole bounds. The corner radius is 18
 * dp for variant 0 and 14 dp for any other variant, converted to pixels by
 * CallOverlayController.dpToPx.
 */
package app.call;

import android.content.Context;
import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

import app.overlay.CallOverlayController;
import runtime.Intrinsics;

public final class RoundedOutlineProvider extends ViewOutlineProvider {
    public final int variant;
    public final Context context;

    public RoundedOutlineProvider(Context context, int variant) {
        this.variant = variant;
        this.context = context;
    }

    @Override
    public final void getOutline(View view, Outline outline) {
        switch(this.variant) {
            case 0:
                Intrinsics.checkNotNullParameter("view", view);
                Intrinsics.checkNotNullParameter("outline", outline);
                // Uses the view's current width and height, so the outline matches the size the
                // view had when the outline was last computed.
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), (float)CallOverlayController.dpToPx(this.context, 18));
                break;
            default:
                Intrinsics.checkNotNullParameter("view", view);
                Intrinsics.checkNotNullParameter("outline", outline);
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), (float)CallOverlayController.dpToPx(this.context, 14));
        }

    }
}
