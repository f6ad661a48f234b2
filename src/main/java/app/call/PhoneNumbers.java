package app.call;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import P3.Intrinsics;

/**
 * Normalizes mobile numbers written with or without the 218 country prefix.
 */
public abstract class PhoneNumbers {

    public static final W3.e_2 allowedCharsPattern = new W3.e_2("^[+0-9\\s()\\-]+$");
    public static final W3.e_2 libyaMobilePattern = new W3.e_2("^(?:0|(?:\\+218|00218|218))?(9[1-5][0-9]{7})$");
    public static final W3.e_2 localMobilePattern = new W3.e_2("^09[1-5][0-9]{7}$");

    // Returns the number in local 09XXXXXXXX form, or null if it is not a valid mobile number.
    public static final String normalize(String raw) {
        Intrinsics.e("raw", raw);

        String lineSeparator = W3.f_2.D0(raw).toString();

        // Only digits, "+", whitespace, parentheses and hyphens are accepted. Any other character
        // rejects the whole input.
        if (lineSeparator.length() == 0 || !allowedCharsPattern.a(lineSeparator)) {
            return null;
        }

        Pattern patCompact = Pattern.compile("[\\s()\\-]+");
        Intrinsics.d("compile(...)", patCompact);
        // Separators are stripped before matching. For example, "+218 (91) 234-5678" becomes
        // "+218912345678".
        String replaceAll = patCompact.matcher(lineSeparator).replaceAll("");
        Intrinsics.d("replaceAll(...)", replaceAll);

        Matcher matcher = libyaMobilePattern.g.matcher(replaceAll);
        Intrinsics.d("matcher(...)", matcher);

        A0.c_2 match = null;
        if (matcher.matches()) {
            match = new A0.c_2(matcher, replaceAll);
        }
        if (match == null) {
            return null;
        }

        W3.d_2 groups = (W3.d_2) match.i;
        if (groups == null) {
            groups = new W3.d_2(match);
            match.i = groups;
        }

        Intrinsics.b(groups);
        // The captured nine digits get a leading 0. For example, "00218912345678" gives
        // "0912345678".
        String s = "0" + groups.get(1);
        return localMobilePattern.a(s) ? s : null;
    }
}
