// Stand-in for the web-view plugin's API registrar (ProxyApiRegistrar): h reports an error to the log.
package K2;

import android.util.Log;

public final class t_2 {
    public static void h(Throwable error) {
        Log.e("ProxyApiRegistrar", error.getClass().getSimpleName() + ", Message: " + error.getMessage(), error);
    }
}
