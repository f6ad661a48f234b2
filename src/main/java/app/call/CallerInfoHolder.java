/*
 * Pairs a CallerOverlay store with a mutable phone and CallerInfo, both null until they are
 * assigned.
 */
package app.call;

import model.CallerInfo;
import lookup.CallerOverlay;

public final class CallerInfoHolder {
    public final CallerOverlay store;
    public String phone;
    public CallerInfo info;

    public CallerInfoHolder(final CallerOverlay store) {
        this.store = store;
    }
}
