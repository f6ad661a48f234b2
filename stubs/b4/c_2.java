// Stand-in for the coroutine callback flow: the producer block it runs, its context, buffer
// capacity and overflow policy.
package b4;

import kotlin.coroutines.CoroutineContext;

public final class c_2 implements g_2 {
    public final M0.h_2 block;
    public final CoroutineContext context;
    public final int capacity;
    public final a4.a_2 onBufferOverflow;

    public c_2(M0.h_2 block, CoroutineContext context, int capacity, a4.a_2 onBufferOverflow) {
        this.block = block;
        this.context = context;
        this.capacity = capacity;
        this.onBufferOverflow = onBufferOverflow;
    }
}
