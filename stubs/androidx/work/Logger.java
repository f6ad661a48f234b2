// Small working replacement of the work scheduler's logger, writing to android.util.Log.
package androidx.work;

import android.util.Log;

public class Logger {
    private static final Logger instance = new Logger();

    public static Logger get() {
        return instance;
    }

    /** The tag with the scheduler's prefix. */
    public static String tagWithPrefix(String tag) {
        // Not shortened here, unlike WorkManager, which cuts long tags.
        return "WM-" + tag;
    }

    public void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public void warning(String tag, String message) {
        Log.w(tag, message);
    }
}
