// Stand-in for the coroutine channel's buffer-overflow policy.
package kotlinx.coroutines.channels;

/**
 * kotlinx.coroutines also has DROP_OLDEST and DROP_LATEST.
 */
public enum BufferOverflow {
    SUSPEND
}
