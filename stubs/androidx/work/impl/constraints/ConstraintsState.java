// Stand-in for the work scheduler's constraints state, the value a constraint flow sends.
package androidx.work.impl.constraints;

public final class ConstraintsState {
}
