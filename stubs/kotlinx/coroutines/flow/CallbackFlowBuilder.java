// Stand-in for the coroutine callback flow: the producer block it runs, its context, buffer
// capacity and overflow policy.
package kotlinx.coroutines.flow;

import kotlin.coroutines.CoroutineContext;
import androidx.work.impl.constraints.NetworkConstraintProducer;
import kotlinx.coroutines.channels.BufferOverflow;

public final class CallbackFlowBuilder implements Flow {
    public final NetworkConstraintProducer block;
    public final CoroutineContext context;
    public final int capacity;
    public final BufferOverflow onBufferOverflow;

    public CallbackFlowBuilder(NetworkConstraintProducer block, CoroutineContext context, int capacity, BufferOverflow onBufferOverflow) {
        this.block = block;
        this.context = context;
        this.capacity = capacity;
        this.onBufferOverflow = onBufferOverflow;
    }
}
