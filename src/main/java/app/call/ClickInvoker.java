package app.call;

import android.view.View;

/**
 * Adapts an O3.a_2 action to a click listener. The invoke result is discarded.
 */
public final class ClickInvoker implements View.OnClickListener {
    public final O3.a_2 action;

    public ClickInvoker(O3.a_2 action) {
        this.action = action;
    }

    @Override
    public final void onClick(View view) {
        this.action.invoke();
    }
}
