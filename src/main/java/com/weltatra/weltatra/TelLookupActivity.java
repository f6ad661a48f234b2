/*
 * Resolves a VIEW or DIAL intent carrying a tel number into one of four targets and then closes at
 * once without an exit animation. The number is normalized, and the user's session and overlay
 * permission are checked on every call. A missing number means the intent is ignored, a missing
 * session wins over a missing permission, and only with both does the number go to the overlay
 * controller. onCreate and onNewIntent feed the same handler, so a reused instance treats each new
 * intent the same way.
 */
package com.weltatra.weltatra;

import base.NoWhenBranchMatchedException;

import app.overlay.CallOverlayController;

import app.call.PhoneNumbers;
import app.call.TelOverlayDecision;
import app.call.TelOverlayTarget;
import app.call.CallSession;

import app.dalbevex.CallerLookupClient;

import runtime.Intrinsics;

import text.StringPrefixes;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Toast;

/**
 * Handles a "tel:" link: shows the caller overlay, or asks the user to log in
 * or to grant the overlay permission first, then finishes immediately.
 */
public final class TelLookupActivity extends Activity {
    @Override // android.app.Activity
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleLookupIntent(getIntent());
    }

    @Override // android.app.Activity
    public void onNewIntent(android.content.Intent intent) {
        Intrinsics.checkNotNullParameter("intent", intent);
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the intent being handled.
        setIntent(intent);
        handleLookupIntent(intent);
    }

    public final void handleLookupIntent(android.content.Intent intent) {
        String str;
        Uri data;
        Uri data2;
        String action = intent != null ? intent.getAction() : null;
        String scheme = (intent == null || (data2 = intent.getData()) == null) ? null : data2.getScheme();
        String number = (intent == null || (data = intent.getData()) == null) ? null : data.getSchemeSpecificPart();
        // Both checks run even when the intent carries no usable number.
        boolean authenticated = CallerLookupClient.hasValidSession(this);
        boolean canOverlay = Settings.canDrawOverlays(this);
        if ((Intrinsics.areEqual(action, "android.intent.action.VIEW") || Intrinsics.areEqual(action, "android.intent.action.DIAL")) && StringPrefixes.equalsSafe(scheme, "tel") && number != null) {
            str = PhoneNumbers.normalize(number);
        } else {
            str = null;
        }
        TelOverlayDecision decision;
        if (str == null) {
            decision = new TelOverlayDecision(TelOverlayTarget.IGNORE, null);
        } else {
            // Example: signed in but without overlay permission gives PERMISSION_REQUIRED; not
            // signed in gives LOGIN_REQUIRED whatever the overlay permission.
            TelOverlayTarget target = !authenticated
                    ? TelOverlayTarget.LOGIN_REQUIRED
                    : !canOverlay ? TelOverlayTarget.PERMISSION_REQUIRED : TelOverlayTarget.OVERLAY;
            decision = new TelOverlayDecision(target, str);
        }
        // Branches on the target's ordinal: 0 passes the phone to the overlay controller, 1 and 2
        // show long toasts, 3 does nothing, and any other ordinal throws.
        switch (decision.target.ordinal()) {
            case 0: {
                CallSession callConfig = PhoneCallReceiver.callConfig;
                String str2 = decision.phone;
                // This branch needs the phone; a null phone raises IllegalArgumentException before
                // the overlay controller is called.
                if (str2 == null) {
                    throw new IllegalArgumentException("Required value was null.");
                }
                CallOverlayController.onNumberSelected(getApplicationContext(), str2);
                break;
            }
            case 1:
                Toast.makeText(this, "\u0633\u062c\u0651\u0644 \u0627\u0644\u062f\u062e\u0648\u0644 \u0625\u0644\u0649 \u0627\u0644\u0643\u0627\u0634\u0641 \u0623\u0648\u0644\u0627\u064b \u062b\u0645 \u0627\u0636\u063a\u0637 \u0639\u0644\u0649 \u0627\u0644\u0631\u0642\u0645 \u0645\u062c\u062f\u062f\u064b\u0627.", Toast.LENGTH_LONG).show();
                break;
            case 2:
                Toast.makeText(this, "\u0641\u0639\u0651\u0644 \u0625\u0630\u0646 \u0627\u0644\u0646\u0627\u0641\u0630\u0629 \u0627\u0644\u0639\u0627\u0626\u0645\u0629 \u0645\u0646 \u062f\u0627\u062e\u0644 \u0627\u0644\u0643\u0627\u0634\u0641 \u062b\u0645 \u062d\u0627\u0648\u0644 \u0645\u062c\u062f\u062f\u064b\u0627.", Toast.LENGTH_LONG).show();
                break;
            case 3:
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }
        // Reached on every path that does not throw, so the activity never stays on screen; the
        // zero transitions suppress the closing animation.
        finish();
        overridePendingTransition(0, 0);
    }
}
