/*
 * Turns raw phone input into a ten-digit local mobile number, or rejects it, by checking it
 * against three regular expressions.
 */
package app.call;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import runtime.Intrinsics;
import text.StringUtils;
import app.text.RegexPattern;

public abstract class PhoneNumbers {

    public static final RegexPattern allowedCharsPattern = new RegexPattern("^[+0-9\\s()\\-]+$");
    public static final RegexPattern libyaMobilePattern = new RegexPattern("^(?:0|(?:\\+218|00218|218))?(9[1-5][0-9]{7})$");
    public static final RegexPattern localMobilePattern = new RegexPattern("^09[1-5][0-9]{7}$");

    // Returns the number in local 09XXXXXXXX form, or null if it is not a valid mobile number.
    public static final String normalize(String raw) {
        Intrinsics.checkNotNullParameter("raw", raw);

        String trimmed = StringUtils.trim(raw).toString();

        if (trimmed.length() == 0 || !allowedCharsPattern.matches(trimmed)) {
            return null;
        }

        // The separators are whitespace, parentheses and hyphens. After they are removed, only +
        // and digits remain.
        Pattern separatorPattern = Pattern.compile("[\\s()\\-]+");
        Intrinsics.checkNotNullExpressionValue("compile(...)", separatorPattern);
        String compact = separatorPattern.matcher(trimmed).replaceAll("");
        Intrinsics.checkNotNullExpressionValue("replaceAll(...)", compact);

        Matcher matcher = libyaMobilePattern.pattern.matcher(compact);
        Intrinsics.checkNotNullExpressionValue("matcher(...)", matcher);

        if (!matcher.matches()) {
            return null;
        }

        // Example: "+218 91-234 5678" compacts to "+218912345678", group 1 is "912345678", and the
        // result is "0912345678". "0962345678" fails because the digit after the 9 must be 1 to 5.
        String local = "0" + matcher.group(1);
        return localMobilePattern.matches(local) ? local : null;
    }
}
