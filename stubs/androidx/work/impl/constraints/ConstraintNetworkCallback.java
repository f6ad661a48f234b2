// Stand-in for the work scheduler's network callback of one constraint flow (only registered and
// unregistered with ConnectivityManager).
package androidx.work.impl.constraints;

import android.net.ConnectivityManager;

public final class ConstraintNetworkCallback extends ConnectivityManager.NetworkCallback {
}
