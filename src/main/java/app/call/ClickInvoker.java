package app.call;

import android.view.View;
import functions.BackgroundWork;

/**
 * Adapts a BackgroundWork action to a click listener. The invoke result is discarded.
 */
public final class ClickInvoker implements View.OnClickListener {
    public final BackgroundWork action;

    public ClickInvoker(BackgroundWork action) {
        this.action = action;
    }

    @Override
    public final void onClick(View view) {
        this.action.invoke();
    }
}
