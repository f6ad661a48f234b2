/*
 * Immutable value holding five network flags with value equality over all of them. equals compares
 * each flag, and hashCode combines all five, so equal states always produce equal hashes. Note
 * that the constructor takes isValidated second, before isMetered and isNotRoaming, which differs
 * from the field declaration order.
 */
package app.constraints;

import app.helpers.HashUtils;

public final class NetworkState {
    public final boolean isConnected;
    public final boolean isMetered;
    public final boolean isNotRoaming;
    public final boolean isValidated;
    public final boolean isBlocked;

    public NetworkState(boolean isConnected, boolean isValidated, boolean isMetered, boolean isNotRoaming, boolean isBlocked) {
        this.isConnected = isConnected;
        this.isValidated = isValidated;
        this.isMetered = isMetered;
        this.isNotRoaming = isNotRoaming;
        this.isBlocked = isBlocked;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof NetworkState)) {
            return false;
        }
        NetworkState networkState = (NetworkState) obj;
        return this.isConnected == networkState.isConnected && this.isValidated == networkState.isValidated && this.isMetered == networkState.isMetered && this.isNotRoaming == networkState.isNotRoaming && this.isBlocked == networkState.isBlocked;
    }

    public final int hashCode() {
        // Each flag is folded into the hash in turn, with isBlocked added last.
        return Boolean.hashCode(this.isBlocked) + HashUtils.hashOf(HashUtils.hashOf(HashUtils.hashOf(Boolean.hashCode(this.isConnected) * 31, this.isValidated, 31), this.isMetered, 31), this.isNotRoaming, 31);
    }

    public final String toString() {
        return "NetworkState(isConnected=" + this.isConnected + ", isValidated=" + this.isValidated + ", isMetered=" + this.isMetered
                + ", isNotRoaming=" + this.isNotRoaming + ", isBlocked=" + this.isBlocked + ")";
    }
}
