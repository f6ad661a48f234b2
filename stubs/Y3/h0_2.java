// Small working replacement of a launched coroutine job: e cancels it (cause may be null).
package Y3;

import java.util.concurrent.CancellationException;

public final class h0_2 implements b0_2 {
    public volatile boolean isCancelled;

    @Override
    public void e(CancellationException cause) {
        isCancelled = true;
    }
}
