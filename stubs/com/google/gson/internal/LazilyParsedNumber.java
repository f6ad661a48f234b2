// Stand-in for Gson's LazilyParsedNumber: a number kept as its string and parsed when a value is taken.
package com.google.gson.internal;

import java.math.BigDecimal;

/**
 * Lacks Gson's toString, which returns the kept string; here Object's is used.
 */
public final class LazilyParsedNumber extends Number {
    public final String value;

    public LazilyParsedNumber(String value) {
        this.value = value;
    }

    @Override
    public int intValue() {
        return (int) longValue();
    }

    @Override
    public long longValue() {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return new BigDecimal(value).longValue();
        }
    }

    @Override
    public float floatValue() {
        return Float.parseFloat(value);
    }

    @Override
    public double doubleValue() {
        return Double.parseDouble(value);
    }
}
