package com.google.gson;

import com.google.gson.internal.LazilyParsedNumber;

import java.io.Serializable;
import java.math.BigInteger;

/**
 * A JSON primitive value: a Boolean, a Number or a String.
 */
public final class o_2 extends JsonElement {
  /**
   * Holds only a Boolean, a Number or a String, and never null, because each constructor rejects
   * null before assigning it.
   */
  public final Serializable g;

  /**
   * Create a primitive containing a boolean value.
   *
   * @param bool the value to create the primitive with.
   */
  public o_2(Boolean bool) {
    bool.getClass(); // rejects null
    g = bool;
  }

  /**
   * Create a primitive containing a {@link Number}.
   *
   * @param number the value to create the primitive with.
   */
  public o_2(Number number) {
    number.getClass(); // rejects null
    g = number;
  }

  /**
   * Create a primitive containing a String value.
   *
   * @param string the value to create the primitive with.
   */
  public o_2(String string) {
    string.getClass(); // rejects null
    g = string;
  }

  /** Returns whether the primitive holds an integral number. */
  public static boolean e(o_2 primitive) {
    if (primitive.g instanceof Number) {
      Number number = (Number) primitive.g;
      return number instanceof BigInteger
          || number instanceof Long || number instanceof Integer
          || number instanceof Short || number instanceof Byte;
    }
    return false;
  }

  /** Returns the value as a boolean; other values are parsed from their string form. */
  @Override
  public boolean a() {
    if (g instanceof Boolean) {
      return (Boolean) g;
    }
    // Only "true", in any letter case, parses to true, so the number 1 or the string "yes" reads
    // as false.
    return Boolean.parseBoolean(c());
  }

  /** Returns the value as a string. */
  @Override
  public String c() {
    if (g instanceof Number) {
      return d().toString();
    } else if (g instanceof Boolean) {
      return ((Boolean) g).toString();
    } else {
      return (String) g;
    }
  }

  /** Returns the value as a number; a string is parsed lazily. */
  public Number d() {
    // A numeric-looking string is not checked here, so any parse failure surfaces only when a
    // value is taken from the returned number.
    return g instanceof String
        ? new LazilyParsedNumber((String) g)
        : (Number) g;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null || getClass() != obj.getClass()) {
      return false;
    }
    o_2 other = (o_2) obj;
    if (g == null) {
      return other.g == null;
    }
    if (e(this) && e(other)) {
      // Integral types compare by long value, so Integer 5 equals Long 5L.
      return d().longValue() == other.d().longValue();
    }
    if (g instanceof Number && other.g instanceof Number) {
      // Mixed kinds compare as doubles, so Integer 1 equals Double 1.0.
      double a = d().doubleValue();
      // two NaN values count as equal
      double b = other.d().doubleValue();
      return a == b || (Double.isNaN(a) && Double.isNaN(b));
    }
    // Booleans and strings compare by value; the string "1" never equals the number 1.
    return g.equals(other.g);
  }

  @Override
  public int hashCode() {
    if (g == null) {
      return 31;
    }
    if (e(this)) {
      long value = d().longValue();
      return (int) (value ^ (value >>> 32));
    }
    if (g instanceof Number) {
      // doubleToLongBits maps every NaN to one bit pattern, so NaNs that equals treats as equal
      // also hash alike.
      long value = Double.doubleToLongBits(d().doubleValue());
      return (int) (value ^ (value >>> 32));
    }
    return g.hashCode();
  }
}
