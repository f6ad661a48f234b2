// Small working replacement of a coroutine producer channel: trySend queues an element without
// waiting and tells whether it was taken.
package kotlinx.coroutines.channels;

import java.util.concurrent.ConcurrentLinkedQueue;

public final class ProducerCoroutine implements ProducerScope {
    public final ConcurrentLinkedQueue<Object> sent = new ConcurrentLinkedQueue<>();

    public Object trySend(Object element) {
        // Never full; kotlinx's trySend returns a ChannelResult.
        return Boolean.valueOf(sent.offer(element));
    }
}
