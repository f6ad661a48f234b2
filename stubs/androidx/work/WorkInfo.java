// Stand-in for the work scheduler's work info, for its State; WorkTypeConverters.stateToInt stores
// a state as its ordinal.
package androidx.work;

public final class WorkInfo {
    public enum State {
        ENQUEUED, RUNNING, SUCCEEDED, FAILED, BLOCKED, CANCELLED
    }
}
