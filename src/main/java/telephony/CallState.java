/*
 * Declares four call states; declaration order fixes each constant's ordinal.
 */
package telephony;

public enum CallState {
    /**
     * Declared first, so its ordinal is zero.
     */
    NOTHING,

    CALL_INCOMING,
    CALL_STARTED,
    CALL_ENDED;

    private CallState() {

    }
}
