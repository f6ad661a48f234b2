/*
 * Compiles the expression once in the constructor, so a malformed pattern throws
 * PatternSyntaxException there rather than on each match.
 */
package app.text;

import java.util.regex.Pattern;

/**
 * A compiled regular expression.
 */
public final class RegexPattern {
    public final Pattern pattern;

    public RegexPattern(String pattern) {
        this.pattern = Pattern.compile(pattern);
    }

    /** True when the whole input matches. */
    public boolean matches(CharSequence input) {
        // Matcher.matches needs the entire input to match, so pattern "ab" rejects "abc" even
        // though "ab" occurs in it.
        return pattern.matcher(input).matches();
    }
}
