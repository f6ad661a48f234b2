// Stand-in for the coroutine producer scope (the channel a flow producer sends to).
package a4;

public interface t_2 {
}
