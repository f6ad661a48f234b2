// Small working replacement of the work scheduler's work spec: id, worker class, state, initial
// delay, interval (0 for one-time work), flex and constraints.
package androidx.work.impl.model;

import java.util.Collections;
import androidx.work.Constraints;
import androidx.work.Logger;
import androidx.work.NetworkType;
import androidx.work.WorkInfo;
import androidx.work.impl.utils.NetworkRequestCompat;

public final class WorkSpec {
    public static final String TAG = Logger.tagWithPrefix("WorkSpec");

    public final String id;
    public final String workerClassName;
    public WorkInfo.State state = WorkInfo.State.ENQUEUED;
    public long initialDelay;
    public long intervalDuration;
    public long flexDuration;
    public Constraints constraints = new Constraints(new NetworkRequestCompat(null), NetworkType.NOT_REQUIRED, false, false, false, false, -1L, -1L, Collections.emptySet());

    public WorkSpec(String id, String workerClassName) {
        this.id = id;
        this.workerClassName = workerClassName;
    }
}
