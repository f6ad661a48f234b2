/*
 * Whitespace-aware blank tests and trimming, plus bounded take, drop and prefix removal on
 * strings.
 */
package text;

/**
 * String helpers. Whitespace is what Character.isWhitespace or Character.isSpaceChar accepts.
 */
public final class StringUtils {
    private StringUtils() {
    }

    private static boolean isSpace(char c) {
        // isSpaceChar adds Unicode space separators that isWhitespace rejects, such as the
        // no-break space U+00A0.
        return Character.isWhitespace(c) || Character.isSpaceChar(c);
    }

    /** True when s is empty or holds only whitespace. */
    public static boolean isBlank(CharSequence s) {
        // An empty sequence never enters the loop, so it counts as blank.
        for (int i = 0; i < s.length(); i++) {
            if (!isSpace(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /** s without leading and trailing whitespace. */
    public static CharSequence trim(CharSequence s) {
        int start = 0;
        int end = s.length();
        while (start < end && isSpace(s.charAt(start))) {
            start++;
        }
        // The end > start bound stops this loop from rescanning what the first loop consumed; an
        // all-space input leaves start == end and yields an empty sequence.
        while (end > start && isSpace(s.charAt(end - 1))) {
            end--;
        }
        return s.subSequence(start, end);
    }

    /** The first n characters of s (all of s when it is shorter). */
    public static String take(int n, String s) {
        // take(3, "ab") gives "ab", and a negative n makes substring throw.
        return s.substring(0, Math.min(n, s.length()));
    }

    /** s without its first n characters (empty when it is shorter). */
    public static String drop(int n, String s) {
        // drop(5, "abc") gives an empty string.
        return s.substring(Math.min(n, s.length()));
    }

    /** s without the given prefix, or s itself when it does not start with it. */
    public static String removePrefix(String s, String prefix) {
        return s.startsWith(prefix) ? s.substring(prefix.length()) : s;
    }
}
