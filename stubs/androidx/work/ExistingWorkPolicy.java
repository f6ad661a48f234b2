// Stand-in for the work scheduler's policy for work already queued under a unique name.
package androidx.work;

/**
 * WorkManager has further policies; only KEEP exists here.
 */
public enum ExistingWorkPolicy {
    /** Unfinished work under the name stays and the new request is dropped. */
    KEEP
}
