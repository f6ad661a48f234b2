/*
 * FrameLayout that, while in VIP state, paints a rotating sweep-gradient glow behind its children.
 * onSizeChanged builds the gradient centered on the view, and onDraw rotates it by angle before
 * drawing. The spinner Runnable is posted only while VIP and attached, and it is removed on detach
 * or when VIP turns off.
 */
package app.call;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.widget.FrameLayout;

import ui.GlowSpinner;
import runtime.Intrinsics;

public final class VipGlowLayout extends FrameLayout {
    /**
     * Rotation in degrees, applied around the view center on each draw.
     */
    public float angle;
    public SweepGradient gradient;
    public final GlowSpinner spinner;
    public final Matrix matrix;
    public final Paint paint;
    public boolean vip;

    public VipGlowLayout(Context context) {
        super(context);
        // Flag 1 is Paint.ANTI_ALIAS_FLAG.
        this.paint = new Paint(1);
        this.matrix = new Matrix();
        this.spinner = new GlowSpinner(6, this);
        // FrameLayout skips onDraw by default. Without this call the glow would never be painted.
        this.setWillNotDraw(false);
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (this.vip) {
            this.post(this.spinner);
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.removeCallbacks(this.spinner);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        Intrinsics.checkNotNullParameter("canvas", canvas);
        if (this.vip) {
            SweepGradient shader = gradient;
            // gradient stays null until the first size change, so nothing is painted before
            // layout.
            if (shader != null) {
                float angleValue = angle;
                float cx = getWidth() / 2f;
                float cy = getHeight() / 2f;
                matrix.setRotate(angleValue, cx, cy);
                shader.setLocalMatrix(matrix);
                // Paints the glow over the whole view. Children are drawn after onDraw, so the
                // glow stays behind them.
                canvas.drawRect(0f, 0f, (float) getWidth(), (float) getHeight(), paint);
            }
        }
        super.onDraw(canvas);
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Transparent (0) at both ends, with the bright stops, including opaque white (-1), placed
        // between 0.1 and 0.4. The glow is therefore an arc rather than a full ring.
        int[] colors = new int[]{
                0,
                Color.parseColor("#80D4AF37"),
                Color.parseColor("#D4AF37"),
                -1,
                Color.parseColor("#D4AF37"),
                Color.parseColor("#80D4AF37"),
                0
        };
        float cx = w / 2f;
        float cy = h / 2f;
        gradient = new SweepGradient(
                cx,
                cy,
                colors,
                new float[]{0f, 0.1f, 0.2f, 0.25f, 0.3f, 0.4f, 1f}
        );
        paint.setShader(gradient);
    }

    public final void setVipState(boolean isVip) {
        if (this.vip != isVip) {
            this.vip = isVip;
            // Before attaching, onAttachedToWindow starts the spinner.
            if (this.vip && this.isAttachedToWindow()) {
                this.post(this.spinner);
            } else {
                this.removeCallbacks(this.spinner);
            }
            invalidate();
        }
    }

    /**
     * Only sets the field. Unlike setVipState, it neither starts nor stops the spinner and does
     * not invalidate.
     */
    public final void setVip(boolean z) {
        this.vip = z;
    }
}
