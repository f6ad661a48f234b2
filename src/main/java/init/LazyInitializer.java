/*
 * Supplies a factory that, on each invoke, wraps a new CallerOverlay bound to the owning activity
 * in a new CallerInfoHolder.
 */
package init;

import app.call.CallerInfoHolder;
import com.weltatra.weltatra.MainActivity;
import functions.BackgroundWork;
import lookup.CallerOverlay;

/**
 * Initializer of MainActivity.lazyState (kind 3): builds the activity's CallerInfoHolder.
 */
public final class LazyInitializer implements BackgroundWork {
    public final int kind;
    public final MainActivity owner;

    public LazyInitializer(int kind, MainActivity owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final Object invoke() {
        // Nothing is cached here, so repeated calls yield distinct holders, and kind plays no part
        // in the result.
        return new CallerInfoHolder(new CallerOverlay(this.owner));
    }
}
