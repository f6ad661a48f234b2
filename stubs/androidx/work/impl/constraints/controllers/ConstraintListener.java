// Stand-in for the work scheduler's constraint listener (a tracker's listeners are of this type).
package androidx.work.impl.constraints.controllers;

/**
 * WorkManager's interface declares onConstraintChanged; this one declares nothing.
 */
public interface ConstraintListener {
}
