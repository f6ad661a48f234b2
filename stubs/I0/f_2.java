// Small working replacement of the work scheduler's work data: a map of named values; b is the
// empty one. n4.a_2.W turns it into bytes.
package I0;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class f_2 {
    public static final f_2 b = new f_2(Collections.emptyMap());

    public final HashMap<String, Object> values;

    public f_2(Map<String, Object> values) {
        this.values = new HashMap<>(values);
    }
}
