// Stand-in for the work scheduler's policy for work already queued under a unique name.
package I0;

public enum j_2 {
    /** Unfinished work under the name stays and the new request is dropped. */
    KEEP
}
