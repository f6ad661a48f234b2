// Stand-in for the coroutine producer scope (the channel a flow producer sends to).
package kotlinx.coroutines.channels;

public interface ProducerScope {
}
