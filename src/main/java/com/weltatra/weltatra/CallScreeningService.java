/*
 * Screens each call the system routes to this service: an incoming call is allowed straight away,
 * with its notification kept, before anything else runs. The number is then taken from the call
 * handle, falling back to the handle's full text with its prefixes stripped, and a blank result
 * ends the event. A non-blank number goes to the overlay controller as an incoming or outgoing
 * call, chosen by the call direction, and any other direction is only logged.
 */
package com.weltatra.weltatra;

import compat.RoleHelper;

import runtime.Intrinsics;

import app.call.CallSession;

import app.overlay.CallOverlayController;

import text.StringPrefixes;
import text.StringUtils;

import android.net.Uri;
import android.telecom.Call;
import android.util.Log;

public final class CallScreeningService extends android.telecom.CallScreeningService {
    @Override
    public void onScreenCall(Call.Details callDetails) {
        Intrinsics.checkNotNullParameter("callDetails", callDetails);
        Log.d("WeltatraApp", "CALL SCREENING SERVICE TRIGGERED");

        // Direction 0 is the platform's incoming value; the direction is read again below, where 1
        // means outgoing.
        boolean incoming = callDetails.getCallDirection() == 0;
        if (incoming) {
            // Only incoming calls get an explicit response, and it lets the call ring normally
            // with its notification shown.
            respondToCall(
                    callDetails,
                    RoleHelper.configure(
                                    new CallResponse.Builder()
                                            .setDisallowCall(false)
                                            .setRejectCall(false))
                            .setSkipNotification(false)
                            .build());
        }

        Uri handle = callDetails.getHandle();
        String rawNumber = handle != null ? handle.getSchemeSpecificPart() : null;
        if (rawNumber == null) {
            rawNumber = "";
        }

        // When the scheme-specific part is blank, the full handle text is used instead, with tel:
        // and then sip: removed by replaceText.
        if (StringUtils.isBlank(rawNumber) && handle != null) {
            String phoneNumberString = handle.toString();
            Intrinsics.checkNotNullExpressionValue("toString(...)", phoneNumberString);
            String cleaned = StringPrefixes.replaceText(phoneNumberString, "tel:", "");
            rawNumber = StringPrefixes.replaceText(cleaned, "sip:", "");
        }

        Log.d("WeltatraApp", "SCREENING RAW NUMBER = [" + rawNumber + "]");
        Log.d("WeltatraApp", "SCREENING CALL DIRECTION = [" + callDetails.getCallDirection() + "]");

        if (StringUtils.isBlank(rawNumber)) {
            Log.d("WeltatraApp", "SCREENING EMPTY NUMBER - EVENT IGNORED");
            return;
        }

        if (incoming) {
            CallSession callConfig = PhoneCallReceiver.callConfig;
            CallOverlayController.onIncomingCall(getApplicationContext(), rawNumber);
            return;
        }
        if (callDetails.getCallDirection() == 1) {
            CallSession callConfig = PhoneCallReceiver.callConfig;
            CallOverlayController.onOutgoingCall(getApplicationContext(), rawNumber);
            return;
        }
        Log.d("WeltatraApp", "SCREENING UNKNOWN CALL DIRECTION - EVENT IGNORED");
    }
}
