// Stand-in for the database invalidation tracker: observerMap maps observers to their
// wrappers (ObserverWrapper), guarded by observerMapLock.
package androidx.room;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public final class InvalidationTracker {
    public final Map observerMap = new LinkedHashMap();
    public final ReentrantLock observerMapLock = new ReentrantLock();
}
