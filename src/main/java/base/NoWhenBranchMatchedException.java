/*
 * An unchecked exception with no message and no cause.
 */
package base;

/**
 * Thrown when a value matches none of the cases a decision expects.
 */
public class NoWhenBranchMatchedException extends RuntimeException {
    public NoWhenBranchMatchedException() {
    }
}
