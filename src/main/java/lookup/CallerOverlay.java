/*
 * Turns a raw phone string into an immediate outgoing call from the held activity and reports the
 * outcome as a status string.
 */
package lookup;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import app.call.PhoneNumbers;

/**
 * Places the direct call (request 1004) once CALL_PHONE is granted.
 */
public final class CallerOverlay {
    public final Activity activity;

    public CallerOverlay(Activity activity) {
        this.activity = activity;
    }

    /**
     * Calls the normalized number and returns the status for the waiting callback: "calling", or
     * "invalid_phone" when the number does not normalize.
     */
    public final Object resolve(String phone) {
        String number = PhoneNumbers.normalize(phone);
        // A null from normalize means the input was rejected, so no intent is sent.
        if (number == null) {
            return "invalid_phone";
        }
        // ACTION_CALL dials without a confirmation screen, and without CALL_PHONE startActivity
        // throws SecurityException, which propagates to the caller.
        this.activity.startActivity(new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", number, null)));
        return "calling";
    }
}
