/*
 * Static guards that fail fast with NullPointerException, plus equality that tolerates null on
 * either side.
 */
package runtime;

/**
 * Null checks and null-safe equality used by the app's classes.
 */
public final class Intrinsics {
    /**
     * Private, so the class only holds static helpers.
     */
    private Intrinsics() {
    }

    /** True when both are null or a.equals(b). */
    public static boolean areEqual(Object a, Object b) {
        // Only a is dereferenced: areEqual(null, null) is true, areEqual(null, "x") is false, and
        // areEqual("x", null) falls through to "x".equals(null), which is false.
        return a == null ? b == null : a.equals(b);
    }

    /** Throws NullPointerException when the named parameter is null. */
    public static void checkNotNullParameter(String name, Object value) {
        if (value == null) {
            throw new NullPointerException("Parameter specified as non-null is null: parameter " + name);
        }
    }

    /** Throws NullPointerException when the value of the given expression is null. */
    public static void checkNotNullExpressionValue(String expression, Object value) {
        if (value == null) {
            throw new NullPointerException(expression + " must not be null");
        }
    }
}
