// Small working replacement of a coroutine producer channel: k queues an element without waiting
// and tells whether it was taken.
package a4;

import java.util.concurrent.ConcurrentLinkedQueue;

public final class s_2 implements t_2 {
    public final ConcurrentLinkedQueue<Object> sent = new ConcurrentLinkedQueue<>();

    public Object k(Object element) {
        return Boolean.valueOf(sent.offer(element));
    }
}
