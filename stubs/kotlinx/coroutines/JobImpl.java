// Small working replacement of a launched coroutine job: cancel (cause may be null) marks it
// cancelled.
package kotlinx.coroutines;

import java.util.concurrent.CancellationException;

public final class JobImpl implements Job {
    public volatile boolean isCancelled;

    @Override
    public void cancel(CancellationException cause) {
        isCancelled = true;
    }
}
