// Small working replacement of the work scheduler's one-time work request and its builder.
package androidx.work;

import androidx.work.impl.model.WorkSpec;

public final class OneTimeWorkRequest extends WorkRequest {
    public OneTimeWorkRequest(WorkSpec workSpec) {
        super(workSpec);
    }

    public static final class Builder extends WorkRequest.Builder {
        public Builder(Class workerClass) {
            super(workerClass);
        }

        @Override
        public Object build() {
            return new OneTimeWorkRequest(workSpec);
        }
    }
}
