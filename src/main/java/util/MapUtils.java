/*
 * Collects ColumnValue name/value pairs into a map that keeps insertion order.
 */
package util;

import base.ColumnValue;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Builds maps from name/value entries.
 */
public final class MapUtils {
    private MapUtils() {
    }

    /** A map holding each entry's name and value, in the given order; later names win. */
    public static HashMap<String, Object> mapOf(ColumnValue... entries) {
        // A LinkedHashMap behind the HashMap type keeps order; a repeated name overwrites the
        // value but keeps its first position, so a=1, b=2, a=3 gives {a=3, b=2}.
        HashMap<String, Object> map = new LinkedHashMap<>();
        for (ColumnValue entry : entries) {
            map.put(entry.name, entry.value);
        }
        return map;
    }
}
