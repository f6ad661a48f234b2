// Stand-in for the database invalidation tracker: c maps observers to their wrappers (f0.m_2),
// guarded by the lock d.
package f0;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public final class g_2 {
    public final Map c = new LinkedHashMap();
    public final ReentrantLock d = new ReentrantLock();
}
