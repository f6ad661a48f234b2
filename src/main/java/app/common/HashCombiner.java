/*
 * Pure static helpers that each return (acc + hash) * multiplier, so chaining them over fields
 * builds a hash; for example, combine(0, "a", 31) = 97 * 31 = 3007.
 */
package app.common;

import java.util.Objects;

/**
 * Steps of the field-by-field hashCode and toString of the app's value classes.
 */
public final class HashCombiner {
    private HashCombiner() {
    }

    /** (acc + hash of value) * multiplier; a null value hashes to 0. */
    public static int combine(int acc, String value, int multiplier) {
        return (acc + Objects.hashCode(value)) * multiplier;
    }

    /** (acc + Integer.hashCode(value)) * multiplier. */
    public static int combineInt(int value, int acc, int multiplier) {
        // The argument order differs from combine: value comes first, then acc.
        return (acc + Integer.hashCode(value)) * multiplier;
    }

    /** Appends value and suffix and returns the built text. */
    public static String finish(StringBuilder builder, String value, String suffix) {
        return builder.append(value).append(suffix).toString();
    }
}
