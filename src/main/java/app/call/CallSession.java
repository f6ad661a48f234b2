/*
 * Holds the one current call session behind a single monitor: the number, its source, and whether
 * it is active, confirmed and answered. Both start and reset bump sessionId. Any id captured
 * earlier then stops matching, so checks such as isConfirmedFor and markAnswered have no effect
 * for stale callers.
 */
package app.call;

import runtime.Intrinsics;

public final class CallSession {

    /**
     * -1 means no session is confirmed; any other value is the id of the confirmed session.
     */
    public long confirmedSession = -1L;
    public boolean answered;
    public boolean active;
    public long sessionId;
    public String phone = "";
    public String source = "";

    public final synchronized CallerOverlaySnapshot snapshot() {
        return new CallerOverlaySnapshot(this.sessionId, this.phone, this.active, this.source);
    }

    public final synchronized boolean isActiveFor(String phoneNumber, long sessionId) {
        Intrinsics.checkNotNullParameter("phone", phoneNumber);
        if (this.active && this.sessionId == sessionId) {
            return this.phone.equals(phoneNumber);
        } else {
            return false;
        }
    }

    /**
     * Returns true only when the session is active, the id and phone match, and confirmedSession
     * equals that id. A null phoneNumber gives false through equals.
     */
    public final synchronized boolean isConfirmedFor(String phoneNumber, long sessionId) {
        if (this.active) {
            if (this.sessionId == sessionId && this.phone.equals(phoneNumber)) {
                return this.confirmedSession == sessionId;
            }
            return false;
        }
        return false;
    }

    public final synchronized boolean isTelephonyFor(String phoneNumber) {
        if (this.active) {
            if (this.phone.equals(phoneNumber)) {
                return this.source.equals("telephony");
            }
            return false;
        }
        return false;
    }

    /**
     * Example: with sessionId 4, start returns 5 and clears any confirmation and answered flag
     * left by the previous session.
     */
    public final synchronized long start(String phoneNumber, String source) {
        long newSessionId = this.sessionId + 1;
        this.sessionId = newSessionId;
        this.phone = phoneNumber;
        this.source = source;
        this.active = true;
        this.confirmedSession = -1;
        this.answered = false;
        return newSessionId;
    }

    public final synchronized void markAnswered(long sessionId) {
        if (this.active && this.sessionId == sessionId) {
            this.answered = true;
        }
    }

    /**
     * Returns false and leaves sessionId unchanged when the session is already idle, meaning not
     * active and with an empty phone. Otherwise it bumps the id and clears the state. source is
     * kept.
     */
    public final synchronized boolean reset() {
        boolean shouldReset;
        if (this.active || this.phone.length() != 0) {
            shouldReset = true;
        } else {
            shouldReset = false;
        }
        if (shouldReset) {
            this.sessionId++;
            this.phone = "";
            this.active = false;
            this.confirmedSession = -1;
            this.answered = false;
        }
        return shouldReset;
    }
}
