/*
 * Checks `MainActivity` as the bridge between the UI and native code. `playUi` answers the three
 * outgoing channels and `call` sends methods into the "native" channel. Tel, overlay and payment
 * intents are kept in static pending fields and sent again until the UI answers success.
 * Permission and role requests stay open until a simulated activity result arrives, and then
 * answer from the actual grant state. History, cache, work and unknown-call methods are checked
 * against `FakeProvider`'s lists and WorkManager's tables. `reset` clears every static before each
 * test because statics survive between tests in the same run.
 */
package com.weltatra.weltatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.role.RoleManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;

import app.dalbevex.CallerDatabaseHelper;
import app.dalbevex.CallerRecord;
import app.dalbevex.CallerRefreshScheduler;
import app.dalbevex.DalbeVex;
import lookupapi.LookupApiServer;
import result.MethodResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import androidx.work.WorkInfo;
import androidx.work.impl.WorkManagerImpl;

/** MainActivity as the host of the UI: the test plays the UI through the engine stand-in's channels. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Lower-case hex used as the tail of payment references; accepted links are passed on with the
     * whole reference upper-cased.
     */
    static final String HEX = "0123456789abcdef0123456789abcdef";
    /**
     * The one link base that passes every payment-link rule; only the reference value is appended.
     */
    static final String LINK = "https://pay-return.example/pay/app-return?reference=";

    /** One UI answer: what the app replied to a method call. */
    static final class Reply implements MethodResult {
        final List<String> log = new ArrayList<>();
        Object value;

        public void success(Object result) {
            log.add("success");
            value = result;
        }

        public void error(String code, String message, Object details) {
            log.add("error:" + code);
        }

        public void notImplemented() {
            log.add("notImplemented");
        }
    }

    /** Call log and contacts providers, both served from the lists below. */
    public static final class FakeProvider extends ContentProvider {
        /**
         * Each row must follow the column order of the app's call-log projection. These tests fill
         * rows as number, time, type.
         */
        static final List<Object[]> calls = new ArrayList<>();
        /**
         * Served as a single column for every query not on the call_log authority. Numbers are
         * stored as written, so the app must normalize them itself to match.
         */
        static final List<String> contacts = new ArrayList<>();
        /**
         * Records every insert in order. A phone_v2 row also adds its number to `contacts`, so a
         * saved caller drops off the next unknown-calls query.
         */
        static final List<ContentValues> inserted = new ArrayList<>();

        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // One class is created under two authorities, and the authority of the query URI picks
            // which static list answers.
            if (uri.getAuthority().equals("call_log")) {
                for (Object[] call : calls) {
                    cursor.addRow(call);
                }
            } else {
                for (String phone : contacts) {
                    cursor.addRow(new Object[]{phone});
                }
            }
            return cursor;
        }

        public Uri insert(Uri uri, ContentValues values) {
            inserted.add(values);
            if ("vnd.android.cursor.item/phone_v2".equals(values.getAsString("mimetype"))) {
                contacts.add(values.getAsString("data1"));
            }
            // Each insert gets an id equal to the running count, so the third insert returns a URI
            // ending in 3.
            return Uri.withAppendedPath(uri, String.valueOf(inserted.size()));
        }

        public String getType(Uri uri) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * `seen` and `seenArgs` are appended together, so the same index gives a method and its
     * arguments.
     */
    final List<String> seen = new ArrayList<>();
    final List<Object> seenArgs = new ArrayList<>();
    /**
     * Chooses the UI's reply: "success", "error", or anything else for not-implemented.
     */
    String uiAnswer = "success";

    @Before
    public void reset() {
        // Pending actions and the cache and database singletons are static. Without clearing them,
        // one test's leftovers would be sent or read by the next.
        MainActivity.pendingTelAction = null;
        MainActivity.pendingOverlayAction = null;
        MainActivity.pendingPaymentLink = null;
        DalbeVex.instance = null;
        CallerDatabaseHelper.instance = null;
        FakeProvider.calls.clear();
        FakeProvider.contacts.clear();
        FakeProvider.inserted.clear();
    }

    static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    static Intent view(String uri) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    }

    static MainActivity start(Intent intent) {
        // `setup()` runs create, start and resume, so the launching intent is already handled when
        // the activity is returned.
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** Registers the UI's handlers on the three channels the app dispatches to. */
    void playUi(MainActivity activity) {
        for (String name : new String[]{"tel_action", "overlay_action", "payment_app_link"}) {
            // Replaces the handler on this activity's engine only, so every activity started in a
            // test needs its own `playUi` call.
            activity.engine.dartExecutor.channels.get("com.weltatra.weltatra/" + name).uiHandler = (method, args, result) -> {
                seen.add(method);
                seenArgs.add(args);
                if (uiAnswer.equals("success")) {
                    result.success(null);
                } else if (uiAnswer.equals("error")) {
                    result.error("ui_busy", null, null);
                } else {
                    result.notImplemented();
                }
            };
        }
    }

    /** A UI call on the native channel; background work is awaited and its reply delivered. */
    static Reply call(MainActivity activity, String method, Object... keysAndValues) throws Exception {
        HashMap<String, Object> args = new HashMap<>();
        // Arguments come in key-value pairs, and the count must be even, or the value read for the
        // last key throws.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            args.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        Reply reply = new Reply();
        activity.engine.dartExecutor.channels.get("com.weltatra.weltatra/native").invokeFromUi(method, args, reply);
        // Waiting on an empty background task and then idling the main looper lets work the method
        // handed off, and the reply it posts back, finish before `reply` is read.
        activity.backgroundExecutor.submit(() -> { }).get();
        shadowOf(Looper.getMainLooper()).idle();
        return reply;
    }

    /** The system's answer to the activity's last request; returns its request code. */
    static int answerRequest(MainActivity activity, int resultCode) {
        // A request must already have been started, because the shadow's next request is read
        // without a null check.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(request.intent, resultCode, null);
        return request.requestCode;
    }

    @Test
    public void startIntentWaitsForTheUiUntilItAnswersSuccess() throws Exception {
        // Both VIEW and DIAL tel links resolve to `MainActivity` and `TelLookupActivity`, so a
        // user can choose either one from the chooser.
        for (Intent link : new Intent[]{view("tel:0912345678"), new Intent(Intent.ACTION_DIAL, Uri.parse("tel:+218923456789"))}) {
            List<String> names = new ArrayList<>();
            for (ResolveInfo info : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(link, 0)) {
                names.add(info.activityInfo.name);
            }
            Collections.sort(names);
            assertEquals("[com.weltatra.weltatra.MainActivity, com.weltatra.weltatra.TelLookupActivity]", names.toString());
        }
        MainActivity plain = start(launcher());
        playUi(plain);
        // A launcher start leaves nothing pending, so dispatching answers success without calling
        // the UI.
        assertEquals("[success]", call(plain, "dispatchPendingActions").log.toString());
        assertTrue(seen.isEmpty());

        MainActivity activity = start(view("tel:+218 91-234-5678"));
        playUi(activity);
        // "error" and "notImplemented" both leave the tel action pending, so it is sent three
        // times and cleared only by the final success.
        for (String answer : new String[]{"error", "notImplemented", "success"}) {
            assertNotNull(answer, MainActivity.pendingTelAction);
            uiAnswer = answer;
            call(activity, "dispatchPendingActions");
        }
        assertNull(MainActivity.pendingTelAction);
        assertEquals(3, seen.size());
        assertEquals("telAction", seen.get(2));
        // The "+218 91-234-5678" link reaches the UI as "0912345678", with the prefix rewritten
        // and the separators removed.
        assertEquals("0912345678", ((Map) seenArgs.get(2)).get("phone"));
    }

    @Test
    public void newIntentsAreCapturedAndDispatched() {
        MainActivity activity = start(launcher());
        playUi(activity);
        activity.onNewIntent(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:021-333-4444")));
        activity.onNewIntent(new Intent().putExtra("weltatra_overlay_action", "  ").putExtra("weltatra_overlay_phone", "0912345678"));
        // Neither intent reaches the UI: the 021 dial number and the blank overlay action are both
        // dropped.
        assertTrue(seen.isEmpty());

        uiAnswer = "error";
        activity.onNewIntent(new Intent().putExtra("weltatra_overlay_action", " profile ")
                .putExtra("weltatra_overlay_phone", "0912345678 ").putExtra("weltatra_overlay_registered", true));
        assertNotNull(MainActivity.pendingOverlayAction);
        Map overlay = (Map) seenArgs.get(0);
        assertEquals("[overlayAction]", seen.toString());
        // Action and phone are trimmed. The missing token prints as nothing between two spaces, so
        // it is sent as an empty string rather than null.
        assertEquals("profile 0912345678  true", overlay.get("action") + " " + overlay.get("phone") + " "
                + overlay.get("overlay_token") + " " + overlay.get("is_registered"));

        uiAnswer = "success";
        // The UI now answers success, and the stored overlay action is retried before the new tel
        // action. That gives the order shown in `seen`.
        activity.onNewIntent(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:0923456789")));
        activity.onNewIntent(view(LINK + "weltatra-20240101-" + HEX));
        assertNull(MainActivity.pendingOverlayAction);
        assertNull(MainActivity.pendingTelAction);
        assertNull(MainActivity.pendingPaymentLink);
        assertEquals("[overlayAction, overlayAction, telAction, paymentAppLink]", seen.toString());
        assertEquals("0923456789", ((Map) seenArgs.get(2)).get("phone"));
        // The payment reference is sent as a plain string, upper-cased, not as a map.
        assertEquals("WELTATRA-20240101-" + HEX.toUpperCase(), seenArgs.get(3));
    }

    @Test
    public void paymentLinksMustPassEveryRule() {
        MainActivity activity = start(launcher());
        String reference = "?reference=weltatra-20240101-" + HEX;
        // Each link breaks one rule in turn: an http scheme, another host, an extra path segment,
        // a non-default port, user info, a short middle segment, and a wrong prefix.
        String[] failing = {
                "http://pay-return.example/pay/app-return" + reference,
                "https://pay-return.example.org/pay/app-return" + reference,
                "https://pay-return.example/pay/app-return/x" + reference,
                "https://pay-return.example:8443/pay/app-return" + reference,
                "https://user@pay-return.example/pay/app-return" + reference,
                LINK + "weltatra-2024-" + HEX,
                LINK + "other-20240101-" + HEX};
        for (String link : failing) {
            activity.onNewIntent(view(link));
            assertNull(link, MainActivity.pendingPaymentLink);
        }
        // An explicit :443 is accepted, and the leading encoded space in the reference is trimmed
        // before the lower-case prefix is matched and upper-cased.
        activity.onNewIntent(view("https://pay-return.example:443/pay/app-return?reference=%20weltatra-20240101-" + HEX));
        assertEquals("WELTATRA-20240101-" + HEX.toUpperCase(), MainActivity.pendingPaymentLink);
    }

    @Test
    public void permissionAndRoleRequestsAnswerFromTheGrant() throws Exception {
        MainActivity activity = start(launcher());
        Reply role = call(activity, "requestCallScreeningRole");
        // The role request uses code 1001. When it is cancelled while the role is not held, the
        // answer is false.
        assertEquals(1001, answerRequest(activity, Activity.RESULT_CANCELED));
        assertEquals(Boolean.FALSE, role.value);
        role = call(activity, "requestCallScreeningRole");
        // The role is added before the result arrives, so the reply reads true once that result is
        // delivered.
        shadowOf(activity.getSystemService(RoleManager.class)).addHeldRole(RoleManager.ROLE_CALL_SCREENING);
        assertEquals(1001, answerRequest(activity, Activity.RESULT_OK));
        assertEquals("[success]", role.log.toString());
        assertEquals(Boolean.TRUE, role.value);

        // Each request needs two permissions: READ_CALL_LOG alone is not enough for any of them.
        shadowOf(activity.getApplication()).grantPermissions("android.permission.READ_CALL_LOG");
        String[][] requests = {{"requestCallHistoryPermission", "1002"}, {"requestContactsPermission", "1003"},
                {"requestPhoneStatePermission", "1005"}};
        for (Boolean granted : new Boolean[]{false, true}) {
            if (granted) {
                shadowOf(activity.getApplication()).grantPermissions("android.permission.READ_CONTACTS",
                        "android.permission.WRITE_CONTACTS", "android.permission.READ_PHONE_STATE");
            }
            for (String[] request : requests) {
                Reply reply = call(activity, request[0]);
                // Nothing is answered while the system dialog is open; the reply arrives only with
                // the activity result.
                assertTrue(reply.log.isEmpty());
                assertEquals(Integer.parseInt(request[1]), answerRequest(activity, Activity.RESULT_OK));
                // Each answer follows the grant state and not the result code: RESULT_OK in the
                // first round still gives false, because only READ_CALL_LOG is held.
                assertEquals(request[0], granted, reply.value);
            }
        }
    }

    @Test
    public void callNumberPlacesTheCallOrAnswersThePendingRequest() throws Exception {
        ActivityController<MainActivity> other = Robolectric.buildActivity(MainActivity.class, launcher()).setup();
        Reply cancelled = call(other.get(), "callNumber", "phone", "0912345678");
        other.destroy();
        // Destroying the activity while its call request is still open answers that request with
        // "cancelled".
        assertEquals("cancelled", cancelled.value);

        MainActivity activity = start(launcher());
        ShadowActivity shadow = shadowOf(activity);
        Reply denied = call(activity, "callNumber", "phone", "0912345678");
        assertTrue(denied.log.isEmpty());
        // Without CALL_PHONE, request 1004 is opened. A RESULT_OK while the permission is missing
        // gives "permission_denied".
        assertEquals(1004, answerRequest(activity, Activity.RESULT_OK));
        assertEquals("permission_denied", denied.value);

        Reply granted = call(activity, "callNumber", "phone", "+218 91 234 5678");
        // The grant is added while the request is still open, so the result places the call with
        // the number normalized to tel:0912345678.
        shadowOf(activity.getApplication()).grantPermissions("android.permission.CALL_PHONE");
        assertEquals(1004, answerRequest(activity, Activity.RESULT_OK));
        assertEquals("[success]", granted.log.toString());
        assertEquals("calling", granted.value);
        Intent placed = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, placed.getAction());
        assertEquals("tel:0912345678", placed.getData().toString());
        // With the permission already held, the call is placed at once without opening a new
        // request.
        assertEquals("calling", call(activity, "callNumber", "phone", "0923456789").value);
        assertEquals("tel:0923456789", shadow.getNextStartedActivity().getData().toString());
    }

    @Test
    public void historyAndCacheMethods() throws Exception {
        signIn();
        MainActivity activity = start(launcher());
        DalbeVex cache = DalbeVex.phoneLock.getInstance(activity);
        cache.recordOverlayShown("0912345678");
        cache.insertRecord(record("0912345678", "", "", ""));
        List rows = (List) call(activity, "getCallerOverlayHistory").value;
        assertEquals(1, rows.size());
        assertEquals("0912345678", ((Map) rows.get(0)).get("phone"));
        // Each history row carries the cached name for its number.
        assertEquals("Ahmed Salem", ((Map) rows.get(0)).get("name"));
        assertEquals(Boolean.TRUE, call(activity, "clearCallerOverlayHistory").value);
        assertTrue(((List) call(activity, "getCallerOverlayHistory").value).isEmpty());
        // Clearing the history leaves the cached record in place.
        assertNotNull(cache.getCachedRecord("0912345678"));

        CallerRefreshScheduler.enqueuePendingLookup(activity);
        String names = "weltatra_caller_refresh_now=%1$s weltatra_caller_refresh_periodic=%1$s weltatra_pending_caller_lookup=%1$s ";
        // All three named works exist and sit at state 0, which is ENQUEUED's ordinal.
        assertEquals(String.format(names, 0), works(activity));
        assertEquals(Boolean.TRUE, call(activity, "clearCallerCache").value);
        assertNull(cache.getCachedRecord("0912345678"));
        // Clearing the cache removes the record and cancels every one of the three named works.
        assertEquals(String.format(names, WorkInfo.State.CANCELLED.ordinal()), works(activity));

        cache.database.getWritableDatabase().execSQL("DROP TABLE caller_overlay_history");
        // With the history table dropped, each method answers with its own error code instead of
        // throwing.
        assertEquals("[error:history_error]", call(activity, "getCallerOverlayHistory").log.toString());
        assertEquals("[error:history_clear_error]", call(activity, "clearCallerOverlayHistory").log.toString());
        assertEquals("[error:clear_cache_error]", call(activity, "clearCallerCache").log.toString());
    }

    static void signIn() {
        RuntimeEnvironment.getApplication().getSharedPreferences("FlutterSharedPreferences", 0).edit()
                .putString("flutter.auth_token", "token-1").putString("flutter.installation_uid", "uid-1").commit();
    }

    /** Each named work with its state. */
    static String works(MainActivity activity) {
        StringBuilder text = new StringBuilder();
        try (Cursor cursor = WorkManagerImpl.getInstance(activity).workDatabase.db.rawQuery(
                "SELECT n.name, s.state FROM workname n JOIN workspec s ON s.id = n.work_spec_id ORDER BY n.name", null)) {
            while (cursor.moveToNext()) {
                text.append(cursor.getString(0)).append('=').append(cursor.getInt(1)).append(' ');
            }
        }
        return text.toString();
    }

    /** A registered, visible cached caller whose photo file is of the current image version. */
    static CallerRecord record(String phone, String imageUrl, String imagePath, String imageVersion) {
        return new CallerRecord(phone, "Ahmed Salem", "person", false, true, false, true, "d1", imageVersion, imageUrl,
                imagePath, imageVersion, 1L, 1L, 1, 1L, false, false, "", "", "", "", "", "");
    }

    void grantCallHistory(MainActivity activity) {
        shadowOf(activity.getApplication()).grantPermissions("android.permission.READ_CALL_LOG",
                "android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS");
        // Creates the fake under the call log and contacts authorities, so both are served from
        // the same static lists.
        Robolectric.buildContentProvider(FakeProvider.class).create("call_log");
        Robolectric.buildContentProvider(FakeProvider.class).create("com.android.contacts");
    }

    @Test
    public void unknownCallsAreListedFromTheCallLogAndRefreshed() throws Exception {
        MainActivity activity = start(launcher());
        // Without call-log permission the method errors before any provider is queried.
        assertEquals("[error:call_history_permission]", call(activity, "getUnknownCalls").log.toString());
        grantCallHistory(activity);
        // "092-345-6789" in contacts removes 0923456789, and the 021 number is not listed. "+218
        // 91 234 5678" and "0912345678" merge into one row with the newest time (3000), that
        // call's type (3) and a count of 2.
        FakeProvider.contacts.add("092-345-6789");
        FakeProvider.calls.add(new Object[]{"+218 91 234 5678", 3000L, 3});
        FakeProvider.calls.add(new Object[]{"0923456789", 2500L, 1});
        FakeProvider.calls.add(new Object[]{"021-333-4444", 2000L, 1});
        FakeProvider.calls.add(new Object[]{"0912345678", 1000L, 2});
        // The second round returns the same single row, so repeating the query neither adds nor
        // changes entries.
        for (int round = 0; round < 2; round++) {
            List rows = (List) call(activity, "getUnknownCalls").value;
            assertEquals(1, rows.size());
            Map row = (Map) rows.get(0);
            assertEquals("0912345678", row.get("phone"));
            assertEquals(3000L, row.get("last_call_at"));
            assertEquals(3L, row.get("call_type"));
            assertEquals(2L, row.get("call_count"));
            assertEquals(Boolean.FALSE, row.get("found"));
        }

        // The checks run in order: a malformed number, then a number already in contacts, then a
        // missing sign-in.
        assertEquals("[error:call_history_phone]", call(activity, "refreshUnknownCall", "phone", "12ab").log.toString());
        assertEquals("[error:call_history_not_unknown]", call(activity, "refreshUnknownCall", "phone", "0923456789").log.toString());
        assertEquals("[error:call_history_auth]", call(activity, "refreshUnknownCall", "phone", "0912345678").log.toString());

        LookupApiServer server = LookupApiServer.start("stubs/lookupapi/callers.json", "token-1", "uid-1");
        signIn();
        // An unreachable base URL makes the signed-in refresh fail with a lookup error. The
        // `finally` block restores the server URL for the next call.
        System.setProperty("lookup.api.base_url", "https://127.0.0.1:1");
        try {
            assertEquals("[error:call_history_lookup]", call(activity, "refreshUnknownCall", "phone", "0912345678").log.toString());
        } finally {
            System.setProperty("lookup.api.base_url", server.baseUrl);
        }
        try {
            // The leading space and dashes are normalized away before the lookup, and the image
            // URL is built from the server's base URL.
            Map refreshed = (Map) call(activity, "refreshUnknownCall", "phone", " 091-234-5678").value;
            assertEquals("Ahmed Salem", refreshed.get("name"));
            assertEquals(Boolean.TRUE, refreshed.get("is_registered"));
            assertEquals("ot-ahmed", refreshed.get("overlay_token"));
            assertEquals(server.baseUrl + "/images/ahmed.png", refreshed.get("image_url"));
            // The refreshed name also appears in the unknown-calls list afterwards.
            assertEquals("Ahmed Salem", ((Map) ((List) call(activity, "getUnknownCalls").value).get(0)).get("name"));
        } finally {
            server.stop();
        }

        // Saved as a contact, the number leaves the list; the others stay as they were.
        FakeProvider.calls.add(new Object[]{"0915550000", 500L, 1});
        assertEquals(2, ((List) call(activity, "getUnknownCalls").value).size());
        // Saving inserts a phone row, which `FakeProvider` adds to `contacts`, so 0912345678
        // leaves the list while 0915550000 keeps its time and count.
        call(activity, "saveUnknownCallContact", "phone", "0912345678", "name", "Ahmed Salem", "image_url", "", "with_photo", false);
        List rows = (List) call(activity, "getUnknownCalls").value;
        assertEquals(1, rows.size());
        assertEquals("0915550000", ((Map) rows.get(0)).get("phone"));
        assertEquals(500L, ((Map) rows.get(0)).get("last_call_at"));
        assertEquals(1L, ((Map) rows.get(0)).get("call_count"));
    }

    @Test
    public void savingAnUnknownCallerAddsTheContactWithItsCachedPhoto() throws Exception {
        MainActivity activity = start(launcher());
        grantCallHistory(activity);
        FakeProvider.contacts.add("0923456789");
        // Unreachable, so the photo can only come from the cached file.
        String url = "https://127.0.0.1:1/images/ahmed.png";
        File photo = new File(activity.getFilesDir(), "ahmed.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A 600×300 PNG is written as the cached photo file for the record.
            Bitmap.createBitmap(600, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        DalbeVex.phoneLock.getInstance(activity).insertRecord(record("0912345678", url, photo.getPath(), "i1"));

        // The number is already a contact, so saving succeeds without inserting anything.
        Reply existing = call(activity, "saveUnknownCallContact", "phone", "0923456789", "name", "Noor", "image_url", "", "with_photo", false);
        assertEquals("[success]", existing.log.toString());
        assertTrue(FakeProvider.inserted.isEmpty());

        Reply saved = call(activity, "saveUnknownCallContact", "phone", "0912345678", "name", "Ahmed Salem", "image_url", url, "with_photo", true);
        assertEquals("[success]", saved.log.toString());
        // Four inserts are made: the name is at index 1, the phone at index 2 and the photo at
        // index 3.
        assertEquals(4, FakeProvider.inserted.size());
        assertEquals("Ahmed Salem", FakeProvider.inserted.get(1).getAsString("data1"));
        assertEquals("0912345678", FakeProvider.inserted.get(2).getAsString("data1"));
        byte[] jpeg = FakeProvider.inserted.get(3).getAsByteArray("data15");
        // The photo bytes start with the JPEG marker FF D8, so the cached PNG is re-encoded.
        assertEquals(0xFF, jpeg[0] & 0xFF);
        assertEquals(0xD8, jpeg[1] & 0xFF);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, bounds);
        // The 600×300 source comes out as a 256×256 photo.
        assertEquals(256, bounds.outWidth);
        assertEquals(256, bounds.outHeight);
        // The saved name is kept in prefs under "flutter.name_" plus the number, and only for the
        // caller actually inserted.
        assertEquals("Ahmed Salem", activity.getSharedPreferences("FlutterSharedPreferences", 0).getString("flutter.name_0912345678", null));
        assertNull(activity.getSharedPreferences("FlutterSharedPreferences", 0).getString("flutter.name_0923456789", null));
    }
}
