/*
 * Bounded map from number to CallerRecord that evicts by LinkedHashMap's own ordering.
 */
package app.dalbevex;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * In-memory cache of caller records by local number. Built in access order, it keeps the 512 most
 * recently used records and drops the least recently used one beyond that.
 */
public final class RecordCache extends LinkedHashMap<String, CallerRecord> {
    public RecordCache(int initialCapacity, float loadFactor, boolean accessOrder) {
        super(initialCapacity, loadFactor, accessOrder);
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<String, CallerRecord> eldest) {
        // LinkedHashMap calls this after each insert, so adding the 513th distinct key drops the
        // eldest entry. That entry is the least recently used one only when the map was built with
        // accessOrder true.
        return size() > 512;
    }
}
