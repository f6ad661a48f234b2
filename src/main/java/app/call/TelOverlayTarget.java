/*
 * Lists the four targets a TelOverlayDecision can point to.
 */
package app.call;

public enum TelOverlayTarget {
    OVERLAY,
    LOGIN_REQUIRED,
    PERMISSION_REQUIRED,
    IGNORE;

    TelOverlayTarget() {}
}
