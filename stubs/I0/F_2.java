// Small working replacement of the work scheduler's request builder: c is the work spec being built.
package I0;

import java.util.UUID;

public abstract class F_2 {
    public final Q0.o_2 c;

    public F_2(Class workerClass) {
        this.c = new Q0.o_2(UUID.randomUUID().toString(), workerClass.getName());
    }

    /** Sets the constraints. */
    public F_2 i(e_2 constraints) {
        c.j = constraints;
        return this;
    }

    /** Sets the initial delay in seconds. */
    public F_2 h(long delaySeconds) {
        c.initialDelay = delaySeconds * 1000L;
        return this;
    }

    /** Builds the request. */
    public abstract Object c();
}
