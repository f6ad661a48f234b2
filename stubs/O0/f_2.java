// Stand-in for the work scheduler's constraint tracker: c is its lock, d its listeners, d() stops
// tracking (each tracker says how).
package O0;

import java.util.LinkedHashSet;
import java.util.Set;

public abstract class f_2 {
    public final Object c = new Object();
    public final Set d = new LinkedHashSet();

    public abstract void d();
}
