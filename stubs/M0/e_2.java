// Stand-in for the work scheduler's network callback of one constraint flow (only registered and
// unregistered with ConnectivityManager).
package M0;

import android.net.ConnectivityManager;

public final class e_2 extends ConnectivityManager.NetworkCallback {
}
