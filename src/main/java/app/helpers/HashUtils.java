/*
 * Stateless static helpers for chaining hash steps and building text. Boolean.hashCode is 1231 for
 * true and 1237 for false, so hashOf(0, true, 31) = 38161.
 */
package app.helpers;

/**
 * Steps of the field-by-field hashCode and toString of the app's value classes.
 */
public final class HashUtils {
    private HashUtils() {
    }

    /** (acc + Boolean.hashCode(value)) * multiplier. */
    public static int hashOf(int acc, boolean value, int multiplier) {
        return (acc + Boolean.hashCode(value)) * multiplier;
    }

    /** A builder holding the five parts in order. */
    public static StringBuilder startBuilder(String s1, String s2, String s3, String s4, String s5) {
        return new StringBuilder(s1).append(s2).append(s3).append(s4).append(s5);
    }

    /** Appends the four parts in order. */
    public static void appendPairs(StringBuilder builder, String s1, String s2, String s3, String s4) {
        builder.append(s1).append(s2).append(s3).append(s4);
    }

    /** prefix, value and suffix joined. */
    public static String buildMessage(String prefix, int value, String suffix) {
        // The int is appended in decimal; for example, ("n=", 3, ";") gives "n=3;".
        return prefix + value + suffix;
    }
}
