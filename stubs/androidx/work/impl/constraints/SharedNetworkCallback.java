// Stand-in for the work scheduler's shared network callback: INSTANCE is the one callback,
// listeners its listeners guarded by lock, lastNetwork and lastState the last network and state it
// saw, isRegistered whether it is registered.
package androidx.work.impl.constraints;

import android.net.ConnectivityManager;

import java.util.LinkedHashMap;
import java.util.Map;

public final class SharedNetworkCallback extends ConnectivityManager.NetworkCallback {
    public static final SharedNetworkCallback INSTANCE = new SharedNetworkCallback();
    public static final Object lock = new Object();
    public static final Map listeners = new LinkedHashMap();
    public static Object lastNetwork;
    public static boolean isRegistered;
    public static Object lastState;
}
