/*
 * Holds the WorkManager-prefixed log tag, built once at class load, that the constraint callbacks
 * use for debug output.
 */
package app.constraints;

import runtime.Intrinsics;
import androidx.work.Logger;

public abstract class WorkConstraintsTracker {

    public static final String TAG;

    static {
        String tagWithPrefix = Logger.tagWithPrefix("WorkConstraintsTracker");
        Intrinsics.checkNotNullExpressionValue("tagWithPrefix(...)", tagWithPrefix);
        TAG = tagWithPrefix;
    }
}
