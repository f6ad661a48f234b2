// Stand-in for the work scheduler's shared network callback: a is the one callback, c its
// listeners guarded by the lock b, d and f the last network and state it saw, e whether it is
// registered.
package M0;

import android.net.ConnectivityManager;

import java.util.LinkedHashMap;
import java.util.Map;

public final class l_2 extends ConnectivityManager.NetworkCallback {
    public static final l_2 a = new l_2();
    public static final Object b = new Object();
    public static final Map c = new LinkedHashMap();
    public static Object d;
    public static boolean e;
    public static Object f;
}
