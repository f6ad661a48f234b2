/*
 * Checks JsonPrimitive's equality, hash codes and conversions, plus the forwarding done by
 * TypeAdapter.nullSafe. assertEqualWithHash requires equal values to have equal hash codes too.
 * Integral numbers compare by long value, mixed numbers compare as doubles, and strings and
 * booleans compare by value. Constructors must reject null.
 */
package com.google.gson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.math.BigInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonPrimitiveTest {
    private static void assertEqualWithHash(JsonPrimitive first, JsonPrimitive second) {
        assertEquals(first, second);
        assertEquals(first.hashCode(), second.hashCode());
    }

    @Test
    public void equalityAndHashFollowTheValueKind() {
        // integral numbers compare by long value, whatever their type
        assertEqualWithHash(new JsonPrimitive(5), new JsonPrimitive(5L));
        assertEqualWithHash(new JsonPrimitive(BigInteger.valueOf(-7)), new JsonPrimitive((short) -7));
        // An integral 5 hashes to 5.
        assertEquals(5, new JsonPrimitive(5L).hashCode());
        // As doubles these two would both round to 9.223372036854776E18, so only comparing by long
        // keeps them apart.
        assertNotEquals(new JsonPrimitive(Long.MAX_VALUE), new JsonPrimitive(Long.MAX_VALUE - 1));
        // mixed kinds compare as doubles; NaN equals NaN
        assertEquals(new JsonPrimitive(1), new JsonPrimitive(1.0));
        assertNotEquals(new JsonPrimitive(2), new JsonPrimitive(2.5));
        assertEqualWithHash(new JsonPrimitive(Double.NaN), new JsonPrimitive(Float.NaN));
        // 0.25 is exact as a float, so the float and the double are equal.
        assertEqualWithHash(new JsonPrimitive(0.25), new JsonPrimitive(0.25f));
        // strings and booleans compare by value and never equal a number
        assertEqualWithHash(new JsonPrimitive("abc"), new JsonPrimitive("abc"));
        assertEquals("abc".hashCode(), new JsonPrimitive("abc").hashCode());
        // A string never equals a number, even one with the same text.
        assertNotEquals(new JsonPrimitive("1"), new JsonPrimitive(1));
        assertEqualWithHash(new JsonPrimitive(true), new JsonPrimitive(Boolean.TRUE));
        assertNotEquals(new JsonPrimitive(true), new JsonPrimitive("true"));
        assertNotEquals(new JsonPrimitive(false), new JsonPrimitive(true));
        assertFalse(new JsonPrimitive(1).equals(null));
        // equals is false for a plain Integer, not just for null.
        assertFalse(new JsonPrimitive(1).equals(1));
    }

    @Test
    public void conversionsAndNullRejection() {
        // The string is parsed as a boolean regardless of case, while the number 1 and the string
        // yes give false.
        assertTrue(new JsonPrimitive("TRUE").getAsBoolean());
        assertFalse(new JsonPrimitive(1).getAsBoolean());
        assertFalse(new JsonPrimitive("yes").getAsBoolean());
        assertEquals("3", new JsonPrimitive(3).getAsString());
        assertEquals("false", new JsonPrimitive(false).getAsString());
        // A numeric string converts to a Number.
        assertEquals(42L, new JsonPrimitive("42").getAsNumber().longValue());
        assertEquals(1.5, new JsonPrimitive("1.5").getAsNumber().doubleValue(), 0);
        // isIntegral is true only for integer number types: a double 1.0 and the string "1" both
        // fail.
        assertTrue(JsonPrimitive.isIntegral(new JsonPrimitive(BigInteger.TEN)));
        assertFalse(JsonPrimitive.isIntegral(new JsonPrimitive(1.0)));
        assertFalse(JsonPrimitive.isIntegral(new JsonPrimitive("1")));
        // The casts pick each constructor overload, and every one must throw on null.
        assertThrows(NullPointerException.class, () -> new JsonPrimitive((String) null));
        assertThrows(NullPointerException.class, () -> new JsonPrimitive((Number) null));
        assertThrows(NullPointerException.class, () -> new JsonPrimitive((Boolean) null));
    }

    @Test
    public void nullSafeForwardsBothWays() {
        Object[] seen = new Object[3];
        Object readValue = new Object();
        TypeAdapter adapter = new TypeAdapter() {
            @Override
            public void write(JsonWriter out, Object value) {
                seen[0] = out;
                seen[1] = value;
            }

            @Override
            public Object read(JsonReader in) {
                seen[2] = in;
                return readValue;
            }
        };
        JsonWriter writer = new JsonWriter();
        JsonReader reader = new JsonReader();
        // For non-null values the wrapper must pass the same writer, reader and value to the
        // wrapped adapter and return its result unchanged.
        TypeAdapter safe = adapter.nullSafe();
        safe.write(writer, "value");
        assertSame(writer, seen[0]);
        assertEquals("value", seen[1]);
        assertSame(readValue, safe.read(reader));
        assertSame(reader, seen[2]);
    }
}
