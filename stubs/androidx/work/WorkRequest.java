// Small working replacement of the work scheduler's work request: its work spec, which its Builder
// builds.
package androidx.work;

import java.util.UUID;
import androidx.work.impl.model.WorkSpec;

public abstract class WorkRequest {
    public final WorkSpec workSpec;

    protected WorkRequest(WorkSpec workSpec) {
        this.workSpec = workSpec;
    }

    public abstract static class Builder {
        public final WorkSpec workSpec;

        public Builder(Class workerClass) {
            this.workSpec = new WorkSpec(UUID.randomUUID().toString(), workerClass.getName());
        }

        public Builder setConstraints(Constraints constraints) {
            workSpec.constraints = constraints;
            return this;
        }

        /** Sets the initial delay in seconds. */
        public Builder setInitialDelay(long delaySeconds) {
            // Stored in milliseconds; WorkManager's builder takes a time unit as well.
            workSpec.initialDelay = delaySeconds * 1000L;
            return this;
        }

        public abstract Object build();
    }
}
