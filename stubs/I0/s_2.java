// Small working replacement of the work scheduler's logger, writing to android.util.Log.
package I0;

import android.util.Log;

public class s_2 {
    private static final s_2 instance = new s_2();

    public static s_2 e() {
        return instance;
    }

    /** The tag with the scheduler's prefix. */
    public static String g(String tag) {
        return "WM-" + tag;
    }

    public void a(String tag, String message) {
        Log.d(tag, message);
    }

    public void h(String tag, String message) {
        Log.w(tag, message);
    }
}
