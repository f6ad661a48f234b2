/*
 * Immutable pairing of a TelOverlayTarget with a phone number, with value equality over both
 * fields.
 */
package app.call;

import runtime.Intrinsics;

public final class TelOverlayDecision {
    public final app.call.TelOverlayTarget target;
    public final String phone;

    public TelOverlayDecision(app.call.TelOverlayTarget target, String phone) {
        this.target = target;
        this.phone = phone;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TelOverlayDecision)) return false;
        TelOverlayDecision that = (TelOverlayDecision) o;
        // Enum constants are singletons, so comparing by identity is enough.
        if (this.target != that.target) return false;
        if (Intrinsics.areEqual(this.phone, that.phone)) return true;
        return false;
    }

    @Override
    public final int hashCode() {
        // target must be non-null or this throws. phone may be null, in which case it adds 0.
        int r = this.target.hashCode() * 31;
        String s = this.phone;
        return r + (s == null ? 0 : s.hashCode());
    }

    @Override
    public final String toString() {
        return "TelOverlayDecision(target=" + this.target + ", phone=" + this.phone + ")";
    }
}
