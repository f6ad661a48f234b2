/*
 * Wraps one Boolean, Number or String and converts it on request. Strings turn into numbers
 * through LazilyParsedNumber and into booleans through parseBoolean. equals and hashCode compare
 * integral numbers by long value and other numbers by double value, so differently boxed numbers
 * can be equal.
 */
package com.google.gson;

import com.google.gson.internal.LazilyParsedNumber;

import java.io.Serializable;
import java.math.BigInteger;

/**
 * A JSON primitive value: a Boolean, a Number or a String.
 */
public final class JsonPrimitive extends JsonElement {
  /**
   * Holds only a Boolean, a Number or a String, and never null, because each constructor rejects
   * null before assigning it.
   */
  public final Serializable value;

  /**
   * Create a primitive containing a boolean value.
   *
   * @param bool the value to create the primitive with.
   */
  public JsonPrimitive(Boolean bool) {
    bool.getClass(); // rejects null
    value = bool;
  }

  /**
   * Create a primitive containing a {@link Number}.
   *
   * @param number the value to create the primitive with.
   */
  public JsonPrimitive(Number number) {
    number.getClass(); // rejects null
    value = number;
  }

  /**
   * Create a primitive containing a String value.
   *
   * @param string the value to create the primitive with.
   */
  public JsonPrimitive(String string) {
    string.getClass(); // rejects null
    value = string;
  }

  /** Returns whether the primitive holds an integral number. */
  public static boolean isIntegral(JsonPrimitive primitive) {
    // Only the boxed integer types and BigInteger count, so Double 2.0, BigDecimal and a number
    // held as a string are all non-integral.
    if (primitive.value instanceof Number) {
      Number number = (Number) primitive.value;
      return number instanceof BigInteger
          || number instanceof Long || number instanceof Integer
          || number instanceof Short || number instanceof Byte;
    }
    return false;
  }

  /** Returns the value as a boolean; other values are parsed from their string form. */
  @Override
  public boolean getAsBoolean() {
    if (value instanceof Boolean) {
      return (Boolean) value;
    }
    // Only "true", in any letter case, parses to true, so the number 1 or the string "yes" reads
    // as false.
    return Boolean.parseBoolean(getAsString());
  }

  /** Returns the value as a string. */
  @Override
  public String getAsString() {
    // getAsNumber hands a stored Number back unchanged, so this is the number's own toString, for
    // example "5" for Integer 5 and "5.0" for Double 5.0.
    if (value instanceof Number) {
      return getAsNumber().toString();
    } else if (value instanceof Boolean) {
      return ((Boolean) value).toString();
    } else {
      // Reached only for the String case, since the constructors store nothing else.
      return (String) value;
    }
  }

  /** Returns the value as a number; a string is parsed lazily. */
  public Number getAsNumber() {
    // A numeric-looking string is not checked here, so any parse failure surfaces only when a
    // value is taken from the returned number.
    return value instanceof String
        ? new LazilyParsedNumber((String) value)
        : (Number) value;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    // The class is final, so comparing classes matches only other JsonPrimitive instances.
    if (obj == null || getClass() != obj.getClass()) {
      return false;
    }
    JsonPrimitive other = (JsonPrimitive) obj;
    // The constructors reject null, so this branch and the one in hashCode hold only if value is
    // set some other way.
    if (value == null) {
      return other.value == null;
    }
    if (isIntegral(this) && isIntegral(other)) {
      // Integral types compare by long value, so Integer 5 equals Long 5L.
      return getAsNumber().longValue() == other.getAsNumber().longValue();
    }
    if (value instanceof Number && other.value instanceof Number) {
      // Mixed kinds compare as doubles, so Integer 1 equals Double 1.0.
      double a = getAsNumber().doubleValue();
      // two NaN values count as equal
      double b = other.getAsNumber().doubleValue();
      return a == b || (Double.isNaN(a) && Double.isNaN(b));
    }
    // Booleans and strings compare by value; the string "1" never equals the number 1.
    return value.equals(other.value);
  }

  @Override
  public int hashCode() {
    if (value == null) {
      return 31;
    }
    // The long is folded by XOR of its high and low halves, so Integer 5 and Long 5L both hash to
    // 5, which keeps them consistent with equals.
    if (isIntegral(this)) {
      long value = getAsNumber().longValue();
      return (int) (value ^ (value >>> 32));
    }
    if (value instanceof Number) {
      // doubleToLongBits maps every NaN to one bit pattern, so NaNs that equals treats as equal
      // also hash alike.
      long value = Double.doubleToLongBits(getAsNumber().doubleValue());
      return (int) (value ^ (value >>> 32));
    }
    // Booleans and strings use their own hashCode, matching the value.equals comparison in equals.
    return value.hashCode();
  }
}
