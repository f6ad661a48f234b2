/*
 * Runs the whole app once inside a single JUnit test and prints what a user would see. The output
 * covers every message the app sends to the UI, the app's answer to dispatchPendingActions, and
 * the texts and buttons of any overlay window. The test owns a LookupApiServer for its whole run
 * and stops it in finally, even when a step throws. After the activity start and an optional
 * screened call, it drains PhoneCallReceiver's two executors and the main looper several times, so
 * that work passed between them settles before the overlay windows are read.
 */
package com.weltatra.weltatra;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.telecom.Call;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import lookupapi.LookupApiServer;

import messaging.Dispatcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.CallDetailsBuilder;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import result.MethodResult;

/**
 * Starts the app with Robolectric as its Android host (README: "Start"). Plays the host's and the
 * UI's part only: the lookup API replacement, a stored session, the activity start, one call.
 * -Dintent=URI starts MainActivity with a VIEW intent (tel: or payment link) instead of the
 * launcher intent; -Dcall=NUMBER delivers a call through CallScreeningService, -Doutgoing=true
 * makes it outgoing.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        // The token and uid given here match the ones written to the preferences below.
        LookupApiServer api = LookupApiServer.start("stubs/lookupapi/callers.json", "start-token", "start-uid");
        try {
            Application app = RuntimeEnvironment.getApplication();
            // commit writes synchronously, so the session is stored before MainActivity starts.
            app.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE).edit()
                    .putString("flutter.auth_token", "start-token")
                    .putString("flutter.installation_uid", "start-uid")
                    .commit();
            // Grants the overlay permission through Robolectric's settings shadow, so code that
            // checks Settings.canDrawOverlays may add overlay windows.
            ShadowSettings.setCanDrawOverlays(true);

            String uri = System.getProperty("intent", "");
            Intent intent = uri.isEmpty()
                    ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                    : new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            // setup drives create, start, resume and visible, so configureFlutterEngine has built
            // the channels by the time they are read below.
            MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
            // Replaces every channel's uiHandler before anything is invoked, so each call the app
            // makes to the UI is printed and answered with success(true).
            for (Dispatcher channel : activity.engine.dartExecutor.channels.values()) {
                channel.uiHandler = (method, arguments, result) -> {
                    System.out.println("UI received " + method + ": " + arguments);
                    result.success(true);
                };
            }
            // Answer prints the app's reply, its error or notImplemented.
            activity.engine.dartExecutor.channels.get("com.weltatra.weltatra/native")
                    .invokeFromUi("dispatchPendingActions", null, new Answer());

            String number = System.getProperty("call", "");
            if (!number.isEmpty()) {
                // Boolean.getBoolean reads the system property, so only -Doutgoing=true, in any
                // case, makes the call outgoing; an absent or other value gives an incoming call.
                int direction = Boolean.getBoolean("outgoing") ? Call.Details.DIRECTION_OUTGOING : Call.Details.DIRECTION_INCOMING;
                // setupService creates the service and runs its onCreate before the call details
                // reach onScreenCall.
                Robolectric.setupService(CallScreeningService.class).onScreenCall(CallDetailsBuilder.newBuilder()
                        .setCallDirection(direction).setHandle(Uri.parse("tel:" + number)).build());
            }
            // Each round submits an empty task to both executors and waits for it to run, then
            // runs whatever the main looper holds. Repeating six times lets tasks that post to the
            // looper, and looper messages that submit new tasks, finish in turn. A get that waits
            // longer than 20 seconds throws TimeoutException and fails the test.
            for (int round = 0; round < 6; round++) {
                PhoneCallReceiver.callExecutor.submit(() -> { }).get(20, TimeUnit.SECONDS);
                PhoneCallReceiver.backgroundExecutor.submit(() -> { }).get(20, TimeUnit.SECONDS);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // Robolectric's window-manager shadow keeps every view added through WindowManager, so
            // this loop sees the windows the app added; only TYPE_APPLICATION_OVERLAY ones are
            // printed.
            for (View window : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
                if (((WindowManager.LayoutParams) window.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY) {
                    System.out.println("Overlay window:");
                    print(window);
                }
            }
        } finally {
            api.stop();
        }
    }

    /** Prints the shown texts and buttons of a view tree. */
    private static void print(View view) {
        // A view that is invisible or gone is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A TextView with text prints that text, marked as a button when it is a Button. Otherwise
        // a clickable view with a content description prints the description.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println((view instanceof Button ? "  [button] " : "  ") + ((TextView) view).getText());
        } else if (view.isClickable() && view.getContentDescription() != null) {
            System.out.println("  [button] " + view.getContentDescription());
        }
        // Recurses depth-first in child order, so the output follows the layout's order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** The UI's answer handler for its own calls into the app. */
    private static final class Answer implements MethodResult {
        public void success(Object value) {
            System.out.println("App answered: " + value);
        }

        public void error(String code, String message, Object details) {
            System.out.println("App answered error " + code + ": " + message);
        }

        public void notImplemented() {
            System.out.println("App answered: not implemented");
        }
    }
}
