// Stand-in for the work scheduler's conversion of a work state to the int stored in workspec.state.
package androidx.work.impl.model;

import androidx.work.WorkInfo;

public final class WorkTypeConverters {
    public static int stateToInt(WorkInfo.State state) {
        return state.ordinal();
    }
}
