// Stand-in for the coroutine channel's buffer-overflow policy.
package a4;

public enum a_2 {
    SUSPEND
}
