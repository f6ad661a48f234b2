/*
 * Remembers non-zero states: any non-zero call sets the flag and returns false, and a zero call
 * returns the flag and clears it.
 */
package app.call;

public final class PendingFlag {
    public boolean pending;

    public final boolean consumeFlag(int tracked) {
        if (tracked != 0) {
            this.pending = true;
            return false;
        }
        boolean result = this.pending;
        this.pending = false;
        return result;
    }
}
