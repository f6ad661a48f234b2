/*
 * Moves the call overlay window vertically as the user drags it. It tracks the touch and writes
 * the new y into PhoneCallReceiver.overlayParams through the window manager.
 */
package app.call;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewManager;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.weltatra.weltatra.PhoneCallReceiver;
import runtime.Intrinsics;

public final class OverlayDragListener implements View.OnTouchListener {
    public final LinearLayout overlayView;
    public int startWindowY;
    public float touchStartRawY;

    public OverlayDragListener(LinearLayout overlayView) {
        this.overlayView = overlayView;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        Intrinsics.checkNotNullParameter("v", v);
        Intrinsics.checkNotNullParameter("event", event);
        WindowManager.LayoutParams params = PhoneCallReceiver.overlayParams;
        // Without layout params the touch is not consumed.
        if (params == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case 0:
                // ACTION_DOWN (0) anchors the drag at the window's y and the finger's rawY. Raw
                // coordinates are screen-based, so they do not shift as the window moves.
                startWindowY = params.y;
                touchStartRawY = event.getRawY();
                return true;
            case 1:
            case 3:
                return true;
            case 2:
                // ACTION_MOVE (2). Example: window y 200, touch down at rawY 500, finger now at
                // 560 gives dy 60 and y 260. The cast truncates the float toward zero.
                float dy = event.getRawY() - touchStartRawY;
                params.y = startWindowY + (int) dy;
                // params.y is already written, so if this update fails the new y is applied by the
                // next update that succeeds.
                try {
                    ViewManager wm = PhoneCallReceiver.windowManager;
                    if (wm != null) {
                        wm.updateViewLayout(overlayView, params);
                    }
                } catch (Exception e) {
                    Log.e("WeltatraApp", "DRAG ERROR", e);
                }
                return true;
            default:
                return false;
        }
    }
}
