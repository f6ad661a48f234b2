// Stand-in for the coroutine job: e cancels it.
package Y3;

import java.util.concurrent.CancellationException;

public interface b0_2 {
    void e(CancellationException cause);
}
