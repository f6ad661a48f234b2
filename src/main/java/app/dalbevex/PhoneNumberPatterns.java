/*
 * Holds a single regex for 9[1-5] numbers with an optional 218, 00218 or 0 prefix.
 */
package app.dalbevex;

import app.text.RegexPattern;

// Phone number regex
public abstract class PhoneNumberPatterns {
    public static final RegexPattern PHONE_PATTERN = new RegexPattern("^(?:218|00218|0)?9[1-5]\\d{7}$");
}
