package com.google.gson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.math.BigInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonPrimitiveTest {
    private static void assertEqualWithHash(o_2 first, o_2 second) {
        assertEquals(first, second);
        assertEquals(first.hashCode(), second.hashCode());
    }

    @Test
    public void equalityAndHashFollowTheValueKind() {
        // integral numbers compare by long value, whatever their type
        assertEqualWithHash(new o_2(5), new o_2(5L));
        assertEqualWithHash(new o_2(BigInteger.valueOf(-7)), new o_2((short) -7));
        assertEquals(5, new o_2(5L).hashCode());
        assertNotEquals(new o_2(Long.MAX_VALUE), new o_2(Long.MAX_VALUE - 1));
        // mixed kinds compare as doubles; NaN equals NaN
        assertEquals(new o_2(1), new o_2(1.0));
        assertNotEquals(new o_2(2), new o_2(2.5));
        assertEqualWithHash(new o_2(Double.NaN), new o_2(Float.NaN));
        assertEqualWithHash(new o_2(0.25), new o_2(0.25f));
        // strings and booleans compare by value and never equal a number
        assertEqualWithHash(new o_2("abc"), new o_2("abc"));
        assertEquals("abc".hashCode(), new o_2("abc").hashCode());
        assertNotEquals(new o_2("1"), new o_2(1));
        assertEqualWithHash(new o_2(true), new o_2(Boolean.TRUE));
        assertNotEquals(new o_2(true), new o_2("true"));
        assertNotEquals(new o_2(false), new o_2(true));
        assertFalse(new o_2(1).equals(null));
        assertFalse(new o_2(1).equals(1));
    }

    @Test
    public void conversionsAndNullRejection() {
        assertTrue(new o_2("TRUE").a());
        assertFalse(new o_2(1).a());
        assertFalse(new o_2("yes").a());
        assertEquals("3", new o_2(3).c());
        assertEquals("false", new o_2(false).c());
        assertEquals(42L, new o_2("42").d().longValue());
        assertEquals(1.5, new o_2("1.5").d().doubleValue(), 0);
        assertTrue(o_2.e(new o_2(BigInteger.TEN)));
        assertFalse(o_2.e(new o_2(1.0)));
        assertFalse(o_2.e(new o_2("1")));
        assertThrows(NullPointerException.class, () -> new o_2((String) null));
        assertThrows(NullPointerException.class, () -> new o_2((Number) null));
        assertThrows(NullPointerException.class, () -> new o_2((Boolean) null));
    }

    @Test
    public void nullSafeForwardsBothWays() {
        Object[] seen = new Object[3];
        Object readValue = new Object();
        TypeAdapter adapter = new TypeAdapter() {
            @Override
            public void write(json.CacheDatabase out, Object value) {
                seen[0] = out;
                seen[1] = value;
            }

            @Override
            public Object read(json.CallState in) {
                seen[2] = in;
                return readValue;
            }
        };
        json.CacheDatabase writer = new json.CacheDatabase();
        json.CallState reader = new json.CallState();
        TypeAdapter safe = adapter.nullSafe();
        safe.write(writer, "value");
        assertSame(writer, seen[0]);
        assertEquals("value", seen[1]);
        assertSame(readValue, safe.read(reader));
        assertSame(reader, seen[2]);
    }
}
