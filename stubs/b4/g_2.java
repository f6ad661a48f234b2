// Stand-in for the coroutine flow type.
package b4;

public interface g_2 {
}
