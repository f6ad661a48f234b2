/*
 * Immutable value of a phone number with its data and image version strings, with equals, hashCode
 * and toString over all three. dataVersion and imageVersion are rejected when null, and phone is
 * stored unchecked.
 */
package app.dalbevex;

import app.common.HashCombiner;
import app.helpers.HashUtils;
import runtime.Intrinsics;

public final class CallerRefreshRequest {
    public final String dataVersion;
    public final String imageVersion;
    public final String phone;

    public CallerRefreshRequest(String phone, String dataVersion, String imageVersion) {
        Intrinsics.checkNotNullParameter("dataVersion", dataVersion);
        Intrinsics.checkNotNullParameter("imageVersion", imageVersion);
        this.phone = phone;
        this.dataVersion = dataVersion;
        this.imageVersion = imageVersion;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof CallerRefreshRequest)) {
            return false;
        }
        CallerRefreshRequest callerRefreshRequest = (CallerRefreshRequest) other;
        return Intrinsics.areEqual(this.phone, callerRefreshRequest.phone) && Intrinsics.areEqual(this.dataVersion, callerRefreshRequest.dataVersion) && Intrinsics.areEqual(this.imageVersion, callerRefreshRequest.imageVersion);
    }

    @Override
    public final int hashCode() {
        // phone is mixed in first times 31, then dataVersion through HashCombiner.combine, and the
        // imageVersion hash is added last.
        return this.imageVersion.hashCode() + HashCombiner.combine(this.phone.hashCode() * 31, this.dataVersion, 31);
    }

    @Override
    public final String toString() {
        StringBuilder builder = HashUtils.startBuilder("CallerRefreshRequest(phone=", this.phone, ", dataVersion=", this.dataVersion, ", imageVersion=");
        return HashCombiner.finish(builder, this.imageVersion, ")");
    }
}
