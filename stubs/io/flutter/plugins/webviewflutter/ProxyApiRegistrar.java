// Stand-in for the web-view plugin's API registrar: logError reports an error to the log.
package io.flutter.plugins.webviewflutter;

import android.util.Log;

public final class ProxyApiRegistrar {
    public static void logError(Throwable error) {
        Log.e("ProxyApiRegistrar", error.getClass().getSimpleName() + ", Message: " + error.getMessage(), error);
    }
}
