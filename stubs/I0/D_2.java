// Stand-in for the work scheduler's work state; a.a_2.R stores it as its ordinal.
package I0;

public enum D_2 {
    ENQUEUED, RUNNING, SUCCEEDED, FAILED, BLOCKED, CANCELLED
}
