// Small working replacement of the work scheduler's work spec: id, worker class, state, initial
// delay, interval (h, 0 for one-time work), flex (i) and constraints (j).
package Q0;

import java.util.Collections;

public final class o_2 {
    public static final String z = I0.s_2.g("WorkSpec");

    public final String id;
    public final String workerClassName;
    public I0.D_2 state = I0.D_2.ENQUEUED;
    public long initialDelay;
    public long h;
    public long i;
    public I0.e_2 j = new I0.e_2(new R0.e_2(null), I0.t_2.NOT_REQUIRED, false, false, false, false, -1L, -1L, Collections.emptySet());

    public o_2(String id, String workerClassName) {
        this.id = id;
        this.workerClassName = workerClassName;
    }
}
