/*
 * Immutable record of one number waiting for a lookup, with two timestamps and two counters.
 * equals, hashCode and toString all read the same five fields.
 */
package app.dalbevex;

import runtime.Intrinsics;
import app.common.HashCombiner;

public final class PendingLookupEntity {
    public final String phone;
    public final long firstSeenAt;
    public final long lastSeenAt;
    public final int timesSeen;
    public final int attemptCount;

    public PendingLookupEntity(String phone, long firstSeenAt, long lastSeenAt, int timesSeen, int attemptCount) {
        super();
        this.phone = phone;
        this.firstSeenAt = firstSeenAt;
        this.lastSeenAt = lastSeenAt;
        this.timesSeen = timesSeen;
        this.attemptCount = attemptCount;
    }

    @Override
    public final boolean equals(Object other) {
        // Returns true at once for the same object; otherwise phone is compared by value through
        // Intrinsics.areEqual and the numeric fields with ==.
        if (this != other) {
            if (!(other instanceof PendingLookupEntity)) {
                return false;
            }
            PendingLookupEntity that = (PendingLookupEntity) other;
            if (!Intrinsics.areEqual(this.phone, that.phone)) {
                return false;
            }
            if (this.firstSeenAt != that.firstSeenAt) {
                return false;
            }
            if (this.lastSeenAt != that.lastSeenAt) {
                return false;
            }
            if (this.timesSeen != that.timesSeen) {
                return false;
            }
            if (this.attemptCount != that.attemptCount) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Multiplies by 31 between fields in declaration order: phone's hash times 31 plus
        // Long.hashCode(firstSeenAt), times 31, plus Long.hashCode(lastSeenAt), times 31, becomes
        // the accumulator passed to HashCombiner.combineInt with timesSeen, and attemptCount is
        // added last.
        return Integer.hashCode(this.attemptCount) + HashCombiner.combineInt(this.timesSeen, (Long.hashCode(this.lastSeenAt) + ((Long.hashCode(this.firstSeenAt) + (this.phone.hashCode() * 31)) * 31)) * 31, 31);
    }

    @Override
    public final String toString() {
        return "PendingLookupEntity(phone=" + this.phone + ", firstSeenAt=" + this.firstSeenAt + ", lastSeenAt=" + this.lastSeenAt + ", timesSeen=" + this.timesSeen + ", attemptCount=" + this.attemptCount + ")";
    }
}
