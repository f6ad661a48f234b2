/*
 * Immutable value copy of a CallSession's id, phone, active flag and source, as
 * CallSession.snapshot() produces it. Two snapshots are equal when all four fields match.
 */
package app.call;

import app.helpers.HashUtils;
import app.common.HashCombiner;

public final class CallerOverlaySnapshot {
    public final boolean active;
    public final long id;
    public final String phone;
    public final String source;

    public CallerOverlaySnapshot(long id, String phone, boolean active, String source) {
        this.id = id;
        this.phone = phone;
        this.active = active;
        this.source = source;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o instanceof CallerOverlaySnapshot) {
            CallerOverlaySnapshot that = (CallerOverlaySnapshot) o;
            // phone and source must be non-null here and in hashCode. CallSession starts both as
            // empty strings.
            if (this.id == that.id && this.phone.equals(that.phone) && this.active == that.active && this.source.equals(that.source)) {
                return true;
            }
            return false;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Combines id, phone and active with multiplier 31, then adds the source hash, so equal
        // snapshots get equal hashes as equals requires.
        int result = HashUtils.hashOf(
                HashCombiner.combine(Long.hashCode(this.id) * 31, this.phone, 31), this.active, 31);
        return this.source.hashCode() + result;
    }

    @Override
    public final String toString() {
        return "CallerOverlaySessionSnapshot(id=" + this.id + ", phone=" + this.phone + ", active=" + this.active + ", source=" + this.source + ")";
    }
}
