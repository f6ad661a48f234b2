/*
 * Null-tolerant case-insensitive equality, literal text replacement and prefix tests over String.
 */
package text;

/**
 * Prefix tests, case-insensitive comparison and plain text replacement.
 */
public final class StringPrefixes {
    private StringPrefixes() {
    }

    /** True when both are null or equal ignoring case. */
    public static boolean equalsSafe(String a, String b) {
        // When a is non-null and b is null, equalsIgnoreCase returns false.
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    /** s with every occurrence of oldValue replaced by newValue. */
    public static String replaceText(String s, String oldValue, String newValue) {
        // Replacement is literal, not a regex, and an empty oldValue inserts newValue around every
        // character.
        return s.replace(oldValue, newValue);
    }

    /** True when s starts with prefix, optionally ignoring case. */
    public static boolean startsWith(String s, String prefix, boolean ignoreCase) {
        // When prefix is longer than s, regionMatches returns false rather than throwing.
        return ignoreCase ? s.regionMatches(true, 0, prefix, 0, prefix.length()) : s.startsWith(prefix);
    }
}
