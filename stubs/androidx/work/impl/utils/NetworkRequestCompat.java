// Stand-in for the work scheduler's wrapper of an optional network request.
package androidx.work.impl.utils;

public final class NetworkRequestCompat {
    public final Object networkRequest;

    public NetworkRequestCompat(Object networkRequest) {
        this.networkRequest = networkRequest;
    }
}
