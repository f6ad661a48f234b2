/*
 * Exercises the call overlay end to end under Robolectric, entering a call through the screening
 * service, the phone-state broadcast, the registered telephony listener or a tel link. After each
 * entry the test waits for the call executor and the main looper (through `settle`) before it
 * reads the banner's views and window list, the caller cache, the `caller_overlay_history` and
 * `pending_lookups` tables and the shared preferences. Call state lives in static fields of
 * `PhoneCallReceiver` and `CallOverlayController`, so assertions read those fields directly
 * instead of going through the UI. `app`, `api` and `prefs` come from `OverlayTestBase`, and
 * stopping `api` is how a test makes remote lookups fail.
 */
package com.weltatra.weltatra;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.telecom.Call;
import android.telephony.TelephonyManager;
import android.view.View;

import app.call.CallStateListener;
import app.dalbevex.CallerLookupResult;
import app.dalbevex.DalbeVex;
import app.overlay.CallOverlayController;
import app.overlay.OverlayTestBase;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.CallDetailsBuilder;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CallOverlayJobsTest extends OverlayTestBase {
    /**
     * Compared verbatim with the name view when a tel-link lookup fails, so any change to the
     * app's failure text must be copied here.
     */
    private static final String FAILED = "تعذر البحث. حاول مجددًا";

    /**
     * Runs a freshly set-up screening service on a single call and returns it, so the caller can
     * read the response the service sent through its shadow.
     */
    private CallScreeningService screen(int direction, String handle) {
        CallScreeningService service = Robolectric.setupService(CallScreeningService.class);
        service.onScreenCall(CallDetailsBuilder.newBuilder().setCallDirection(direction).setHandle(Uri.parse(handle)).build());
        return service;
    }

    /**
     * Sends the RINGING broadcast straight to a new receiver, skipping the screening service, with
     * the number given exactly as the system would pass it.
     */
    private void ring(String number) {
        new PhoneCallReceiver().onReceive(app, new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
    }

    /**
     * Only `create()` is run, so `isFinishing()` checked right after shows the activity ends
     * itself during creation, whatever it decides.
     */
    private TelLookupActivity openLink(String action, String uri) {
        return Robolectric.buildActivity(TelLookupActivity.class, new Intent(action, Uri.parse(uri))).create().get();
    }

    @Test
    public void incomingKnownCallerIsLookedUpShownCachedAndRecorded() throws Exception {
        // Held between the contacts check and the remote lookup.
        CountDownLatch[] beforeContacts = holdLookups();
        // The handle uses the +218 form, but the cache and history are later read under
        // 0923456789, so the app rewrites "+218923456789" to "0923456789" before storing anything.
        CallScreeningService service = screen(Call.Details.DIRECTION_INCOMING, "tel:+218923456789");
        // Screening always allows the call; the overlay work runs beside the response and never
        // blocks the call.
        assertFalse(shadowOf(service).getLastRespondToCallInput().get().getCallResponse().getDisallowCall());
        // The second hold is taken only after the first job is parked. Releasing
        // `beforeContacts[1]` lets the job continue, and awaiting `beforeLookup[0]` proves it has
        // reached the next gate before the placeholder is asserted.
        CountDownLatch[] beforeLookup = holdLookups();
        beforeContacts[1].countDown();
        beforeLookup[0].await(20, TimeUnit.SECONDS);
        // The banner is drawn by work posted to the main thread, so the looper must be idled
        // before the placeholder and the window can be seen.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(CallOverlayController.PLACEHOLDER, shownName());
        assertTrue(windows().contains(PhoneCallReceiver.bannerRoot));

        // Once the held lookup is released, `settle` lets its result be stored and drawn,
        // replacing the placeholder.
        beforeLookup[1].countDown();
        settle();
        assertEquals("Al Noor Pharmacy", shownName());
        assertEquals("Pharmacy", text(CallOverlayController.badgeView));
        assertEquals("Benghazi، Gamal Abdel Nasser Street 12", text(CallOverlayController.placeView));
        assertTrue(CallOverlayController.glowLayout.vip);
        // The glow angle is sampled before and after 100 ms of looper time. Any change proves the
        // VIP animation is scheduled on the main looper and not just set once.
        float angle = CallOverlayController.glowLayout.angle;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertNotEquals(angle, CallOverlayController.glowLayout.angle, 0f);
        assertEquals(View.VISIBLE, PhoneCallReceiver.profileImageView.getVisibility());
        assertEquals(View.GONE, PhoneCallReceiver.avatarPlaceholder.getVisibility());
        DalbeVex cache = DalbeVex.phoneLock.getInstance(app);
        // The record is stored under the local form of the number, matching the rewrite of the
        // screened +218 handle.
        assertEquals("Al Noor Pharmacy", cache.getCachedRecord("0923456789").displayName);
        assertEquals("0923456789", ((Map) DalbeVex.getOverlayHistory(cache).get(0)).get("phone"));
        // The first overlay for this number creates its history row with a count of 1.
        assertEquals(1, count("SELECT times_seen FROM caller_overlay_history WHERE phone = ?", "0923456789"));

        // Hung up, called again: cached record and lookup both answer before the overlay is drawn.
        CallOverlayController.dispatchTelephonyState();
        screen(Call.Details.DIRECTION_INCOMING, "tel:0923456789");
        // Each wait returns only after the empty task has run on `callExecutor`, which gives the
        // second call's cache read and lookup time to finish before `settle`.
        PhoneCallReceiver.callExecutor.submit(() -> { }).get(20, TimeUnit.SECONDS);
        PhoneCallReceiver.callExecutor.submit(() -> { }).get(20, TimeUnit.SECONDS);
        settle();
        // The repeat call raises `times_seen` on the existing row to 2 instead of adding a second
        // row.
        assertEquals(2, count("SELECT times_seen FROM caller_overlay_history WHERE phone = ?", "0923456789"));
    }

    @Test
    public void ringingOffhookAndIdleThroughTheRegisteredListener() throws Exception {
        ring("0912345678");
        settle();
        assertEquals("Ahmed Salem", shownName());
        assertFalse(CallOverlayController.glowLayout.vip);
        ShadowTelephonyManager telephony = shadowOf(app.getSystemService(TelephonyManager.class));
        // Ringing registered the app's own listener with `TelephonyManager`, which is what the
        // later state changes drive.
        assertTrue(telephony.getListener() instanceof CallStateListener);
        long session = PhoneCallReceiver.callConfig.sessionId;
        // The listener's ringing for the same call is the same session.
        telephony.setCallState(TelephonyManager.CALL_STATE_RINGING, "+218912345678");
        assertEquals(session, PhoneCallReceiver.callConfig.sessionId);

        app.getSystemService(AudioManager.class).setMode(AudioManager.MODE_IN_CALL);
        telephony.setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "0912345678");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(TelephonyManager.EXTRA_STATE_OFFHOOK, PhoneCallReceiver.lastNumber);
        // After OFFHOOK in call audio mode, the banner stays in the window list and
        // `confirmedSession` still reads -1.
        assertEquals(-1L, PhoneCallReceiver.callConfig.confirmedSession);
        assertTrue(windows().contains(PhoneCallReceiver.bannerRoot));

        telephony.setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        shadowOf(Looper.getMainLooper()).idle();
        // IDLE ends the session, drops the banner root and removes every overlay window.
        assertFalse(PhoneCallReceiver.callConfig.active);
        assertNull(PhoneCallReceiver.bannerRoot);
        assertTrue(windows().isEmpty());
    }

    @Test
    public void firstIdleAfterRegisteringIsSkipped() throws Exception {
        CallOverlayController.onNumberSelected(app, "0915550000");
        // `consumeFlag(1)` is called after the number is selected and before the listener is
        // built, so the first-IDLE check below starts from this state.
        PhoneCallReceiver.stateTracker.consumeFlag(1);
        CallStateListener listener = new CallStateListener(app);
        // The first IDLE a new listener receives is skipped, so the overlay opened by
        // `onNumberSelected` stays active.
        listener.onCallStateChanged(TelephonyManager.CALL_STATE_IDLE, "");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PhoneCallReceiver.callConfig.active);
        // Only the second IDLE closes the overlay and its window.
        listener.onCallStateChanged(TelephonyManager.CALL_STATE_IDLE, "");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(PhoneCallReceiver.callConfig.active);
        assertTrue(windows().isEmpty());
    }

    @Test
    public void unknownCallerDropsTheCachedNameAndAFailedLookupLeavesThePlaceholder() throws Exception {
        // Seeds the cache with an old name for a number the lookup server does not know, so the
        // test can watch that record be replaced.
        DalbeVex.phoneLock.getInstance(app).storeResult(new CallerLookupResult("0951234567", "Old Name", "person",
                false, false, false, true, "d0", "", "", "", false, false, "", "", "", "", "", ""));
        ring("0951234567");
        settle();
        // With no match, the raw number is shown instead of the cached name, the type becomes
        // unknown and the cached record is marked not found.
        assertEquals("0951234567", shownName());
        assertEquals("unknown", PhoneCallReceiver.contactType);
        assertFalse(DalbeVex.phoneLock.getInstance(app).getCachedRecord("0951234567").isFound);

        CallOverlayController.dispatchTelephonyState();
        // With the API stopped, the lookup for an incoming call fails. The banner keeps the
        // placeholder and, unlike the outgoing case, nothing is queued in `pending_lookups`.
        api.stop();
        ring("0923456789");
        settle();
        assertEquals(CallOverlayController.PLACEHOLDER, shownName());
        assertEquals(0, count("SELECT COUNT(*) FROM pending_lookups"));
    }

    /** The contacts provider: knows one number and records what it was asked. */
    public static class Contacts extends ContentProvider {
        /**
         * Holds the last path segment of the latest query, which is the number the app asked the
         * contacts provider about.
         */
        static String asked;

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            asked = uri.getLastPathSegment();
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id"});
            // Only this one number returns a row, so the app's contacts check matches it and
            // nothing else.
            if (asked.equals("0915550000")) cursor.addRow(new Object[]{1});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String where, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
    }

    @Test
    public void callerInContactsIsStillLookedUp() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        ring("+218915550000");
        settle();
        assertEquals("0915550000", Contacts.asked);
        assertEquals("Dr. Laila Haddad", shownName());
        // The trust line joins a fixed label and the caller's note with " - ".
        assertEquals("جهة رسمية - Family doctor", text(CallOverlayController.trustView));
    }

    @Test
    public void emptyHandleIsAllowedAndIgnored() throws Exception {
        // "tel:" has an empty number. The call is still allowed, but no overlay session starts and
        // no window is added.
        CallScreeningService service = screen(Call.Details.DIRECTION_INCOMING, "tel:");
        settle();
        assertFalse(shadowOf(service).getLastRespondToCallInput().get().getCallResponse().getDisallowCall());
        assertFalse(PhoneCallReceiver.callConfig.active);
        assertTrue(windows().isEmpty());
    }

    @Test
    public void outgoingOverlayGoesAfterFiveSecondsAndAFailedLookupIsQueued() throws Exception {
        // For an outgoing call with the API stopped, the banner still shows and the failed lookup
        // is queued exactly once for a later retry.
        api.stop();
        screen(Call.Details.DIRECTION_OUTGOING, "tel:0912345678");
        settle();
        assertTrue(windows().contains(PhoneCallReceiver.bannerRoot));
        assertEquals(1, count("SELECT COUNT(*) FROM pending_lookups WHERE phone = ?", "0912345678"));
        // After 4900 ms the overlay is still active, and 200 ms later it is gone, so the outgoing
        // banner closes at about the five-second mark.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertTrue(PhoneCallReceiver.callConfig.active);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertFalse(PhoneCallReceiver.callConfig.active);
        assertTrue(windows().isEmpty());
    }

    @Test
    public void telLinkShowsTheLookupOrAsksFirstAndAlwaysFinishes() throws Exception {
        // The spaced +218 link is accepted and its lookup runs under source "tel_lookup". The
        // activity finishes immediately either way.
        assertTrue(openLink(Intent.ACTION_VIEW, "tel:+218 91 234 5678").isFinishing());
        assertEquals("tel_lookup", PhoneCallReceiver.callConfig.snapshot().source);
        settle();
        assertEquals("Ahmed Salem", shownName());
        long session = PhoneCallReceiver.callConfig.sessionId;

        // A number too short to accept and an ACTION_SENDTO link are both dropped silently: the
        // session id is unchanged and no toast appears.
        assertTrue(openLink(Intent.ACTION_VIEW, "tel:12345").isFinishing());
        assertTrue(openLink(Intent.ACTION_SENDTO, "tel:0912345678").isFinishing());
        assertEquals(session, PhoneCallReceiver.callConfig.sessionId);
        assertEquals(0, ShadowToast.shownToastCount());

        // Without overlay permission, and then without an auth token, the link is refused with a
        // toast that says why. The session is still untouched and the activity still finishes.
        ShadowSettings.setCanDrawOverlays(false);
        assertTrue(openLink(Intent.ACTION_DIAL, "tel:0923456789").isFinishing());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("إذن النافذة العائمة"));
        prefs.edit().remove("flutter.auth_token").commit();
        assertTrue(openLink(Intent.ACTION_DIAL, "tel:0923456789").isFinishing());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("سجّل الدخول"));
        assertEquals(session, PhoneCallReceiver.callConfig.sessionId);
    }

    @Test
    public void telLinkLookupFailureShowsTheFailureText() throws Exception {
        api.stop();
        openLink(Intent.ACTION_VIEW, "tel:0923456789");
        settle();
        // Unlike the incoming-call case, a failed tel-link lookup replaces the placeholder with
        // the failure text.
        assertEquals(FAILED, shownName());
        assertEquals("unknown", PhoneCallReceiver.contactType);
    }

    @Test
    public void unauthorizedLookupTearsTheOverlayDownAndLaterCallsAreRefused() throws Exception {
        // A token the lookup server refuses makes the app save an invalidation flag in prefs and
        // take down the overlay mid-call.
        prefs.edit().putString("flutter.auth_token", "revoked").commit();
        ring("0912345678");
        settle();
        assertTrue(prefs.getBoolean("flutter.caller_overlay_session_invalidated", false));
        assertNull(PhoneCallReceiver.bannerRoot);
        assertTrue(windows().isEmpty());
        assertFalse(PhoneCallReceiver.callActive);

        // Resetting the call config alone does not re-enable the overlay, because the saved
        // invalidation flag still refuses the next ring.
        PhoneCallReceiver.callConfig.reset();
        ring("0923456789");
        settle();
        assertFalse(PhoneCallReceiver.callConfig.active);
        assertTrue(windows().isEmpty());
    }
}
