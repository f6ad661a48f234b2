/*
 * Builds its value on the first getValue call and returns the stored value from then on.
 */
package base;

import functions.BackgroundWork;

/**
 * A value built by its initializer on the first getValue and kept after that; synchronized, so
 * the initializer runs only once.
 */
public final class LazyValue {
    public BackgroundWork initializer;
    public Object value;

    public LazyValue(BackgroundWork initializer) {
        this.initializer = initializer;
    }

    public final synchronized Object getValue() {
        if (this.initializer != null) {
            this.value = this.initializer.invoke();
            // Clearing the initializer marks the value as built, so later calls return it, even a
            // null, without invoking again; if invoke throws, the initializer stays set and the
            // next call retries.
            this.initializer = null;
        }
        return this.value;
    }
}
