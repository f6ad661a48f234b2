// Small working replacement of the work scheduler's periodic work request and its builder; the
// caller writes the interval and flex durations into the builder's work spec itself.
package androidx.work;

import androidx.work.impl.model.WorkSpec;

public final class PeriodicWorkRequest extends WorkRequest {
    public PeriodicWorkRequest(WorkSpec workSpec) {
        super(workSpec);
    }

    public static final class Builder extends WorkRequest.Builder {
        /**
         * Takes no repeat interval, unlike WorkManager's builder, which requires one.
         */
        public Builder(Class workerClass) {
            super(workerClass);
        }

        @Override
        public Object build() {
            return new PeriodicWorkRequest(workSpec);
        }
    }
}
