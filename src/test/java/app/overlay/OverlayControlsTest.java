/*
 * Drives the caller overlay's controls under Robolectric, on top of the server, credentials and
 * reset state that OverlayTestBase prepares. Each test shows an overlay for a number with show and
 * presses buttons by their index in CallOverlayController.buttonViews. It then checks the next
 * started activity, the window list, or PhoneCallReceiver's shared views and config. In these
 * tests indexes 0 to 4 open the chat link, the map search, the dialer, the profile and the report.
 */
package app.overlay;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.telecom.TelecomManager;
import android.view.MotionEvent;

import com.weltatra.weltatra.MainActivity;
import com.weltatra.weltatra.PhoneCallReceiver;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OverlayControlsTest extends OverlayTestBase {

    /** A tel: lookup overlay for the number (after the last one is gone), with the server's result. */
    private void show(String number) throws Exception {
        // Running queued main-thread work first lets a pending removal finish before the next
        // number is selected.
        shadowOf(Looper.getMainLooper()).idle();
        CallOverlayController.onNumberSelected(app, number);
        settle();
    }

    private void press(int button) {
        CallOverlayController.buttonViews.get(button).performClick();
    }

    private Intent started() {
        return shadowOf(app).getNextStartedActivity();
    }

    private void touch(int action, float y) {
        long now = SystemClock.uptimeMillis();
        // Builds a single event at x = 1 and the given y and sends it straight to the overlay's
        // root view.
        PhoneCallReceiver.bannerRoot.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1f, y, 0));
    }

    @Test
    public void dragMovesTheWindowVerticallyAndCloseRemovesIt() throws Exception {
        show("0923456789");
        int startY = PhoneCallReceiver.overlayParams.y;
        touch(MotionEvent.ACTION_DOWN, 5f);
        touch(MotionEvent.ACTION_MOVE, 45f);
        touch(MotionEvent.ACTION_UP, 45f);
        // Dragging from y 5 to y 45 must move the window down by 40.
        assertEquals(startY + 40, PhoneCallReceiver.overlayParams.y);

        // Close must end the call config and, once the looper runs, remove the window.
        CallOverlayController.closeView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(PhoneCallReceiver.callConfig.active);
        assertTrue(windows().isEmpty());
    }

    @Test
    public void whatsAppAndMapOpenOutsideTheOverlay() throws Exception {
        show("0923456789");
        press(0);
        // The link drops the leading 0 and adds 218: 0923456789 becomes 218923456789; the overlay
        // then closes.
        assertEquals("https://wa.me/218923456789", started().getDataString());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(windows().isEmpty());

        // The expected query is built from the number's looked-up name, category, location and
        // address, joined with the separators shown.
        String query = Uri.encode("Al Noor Pharmacy، Benghazi، Gamal Abdel Nasser Street 12، ليبيا");
        show("0923456789");
        press(1);
        // With no app handling geo URIs, the map button falls back to a web search URL.
        assertEquals("https://www.google.com/maps/search/?api=1&query=" + query, started().getDataString());
        ComponentName maps = new ComponentName("com.example.maps", "com.example.maps.MapActivity");
        // Registering an activity with a geo filter makes the same press open a geo URI with the
        // same query.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(maps);
        IntentFilter geo = new IntentFilter(Intent.ACTION_VIEW);
        geo.addCategory(Intent.CATEGORY_DEFAULT);
        geo.addDataScheme("geo");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(maps, geo);
        show("0923456789");
        press(1);
        assertEquals("geo:0,0?q=" + query, started().getDataString());
    }

    @Test
    public void dialProfileAndReport() throws Exception {
        // This number is a hidden caller, so the profile button starts nothing.
        show("0947770000");
        press(3);
        assertNull("no profile for a hidden caller", started());

        show("0923456789");
        press(3);
        Intent profile = started();
        assertEquals(MainActivity.class.getName(), profile.getComponent().getClassName());
        // captureOverlayIntent turns the intent into the pendingOverlayAction map read below.
        MainActivity.captureOverlayIntent(profile);
        Map action = MainActivity.pendingOverlayAction;
        assertEquals("profile", action.get("action"));
        assertEquals("0923456789", action.get("phone"));
        assertEquals("ot-noor", action.get("overlay_token"));
        assertEquals(Boolean.TRUE, action.get("is_registered"));
        press(4);
        // The report button sends its action in the weltatra_overlay_action extra.
        assertEquals("report", started().getStringExtra("weltatra_overlay_action"));

        show("0923456789");
        // With a default dialer set, the dial intent is aimed at that package, and the overlay
        // closes afterwards.
        shadowOf(app.getSystemService(TelecomManager.class)).setDefaultDialerPackage("com.example.dialer");
        press(2);
        Intent dial = started();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0923456789", dial.getDataString());
        assertEquals("com.example.dialer", dial.getPackage());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(PhoneCallReceiver.callConfig.active);
        assertTrue(windows().isEmpty());
    }

    @Test
    public void paletteFollowsThePreferenceAndTheNightMode() throws Exception {
        show("0912345678");
        // With no stored theme the light palette is used; a dark preference switches to dark once
        // the looper runs, and system follows the night mode after a configuration change.
        assertEquals(CallOverlayController.LIGHT_PALETTE.titleColor, PhoneCallReceiver.primaryTextView.getCurrentTextColor());
        prefs.edit().putString("flutter.weltatra_theme_mode", "dark").commit();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(CallOverlayController.DARK_PALETTE.titleColor, PhoneCallReceiver.primaryTextView.getCurrentTextColor());
        prefs.edit().putString("flutter.weltatra_theme_mode", "system").commit();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(CallOverlayController.LIGHT_PALETTE.titleColor, PhoneCallReceiver.primaryTextView.getCurrentTextColor());
        RuntimeEnvironment.setQualifiers("+night");
        app.onConfigurationChanged(app.getResources().getConfiguration());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(CallOverlayController.DARK_PALETTE.titleColor, PhoneCallReceiver.primaryTextView.getCurrentTextColor());
    }
}
