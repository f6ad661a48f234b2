// Stand-in for the coroutine flow type.
package kotlinx.coroutines.flow;

public interface Flow {
}
