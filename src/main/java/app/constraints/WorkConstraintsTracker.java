package app.constraints;

import runtime.Intrinsics;

public abstract class WorkConstraintsTracker {

    /**
     * Log tag used by the network constraint callbacks, built once when the class loads.
     */
    public static final String TAG;

    static {
        String tagWithPrefix = I0.s_2.g("WorkConstraintsTracker");
        Intrinsics.checkNotNullExpressionValue("tagWithPrefix(...)", tagWithPrefix);
        TAG = tagWithPrefix;
    }
}
