/*
 * Tests CallerLookupClient against a local stub server. Single and batch lookups map server
 * records into results and normalize phone numbers, and missing or wrong credentials return null.
 * A 401 reply sets a persistent invalidation flag, and image fetches accept https only.
 */
package app.dalbevex;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

import lookupapi.LookupApiServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CallerLookupClientTest {
    private LookupApiServer api;
    private Context context;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        // The stub serves the fixture file and accepts only this token and device UID; each test
        // gets a fresh server, stopped in tearDown.
        api = LookupApiServer.start("stubs/lookupapi/callers.json", "token-1", "uid-1");
        context = RuntimeEnvironment.getApplication();
        // The FlutterSharedPreferences file, with keys prefixed "flutter.", is where the
        // shared_preferences plugin keeps values, so the client reads what the Flutter side writes
        // there.
        prefs = context.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE);
    }

    @After
    public void tearDown() {
        api.stop();
    }

    private void login(String token, String uid) {
        // commit writes synchronously, so the next lookup sees these credentials.
        prefs.edit().putString("flutter.auth_token", token).putString("flutter.installation_uid", uid).commit();
    }

    private boolean invalidated() {
        return prefs.getBoolean("flutter.caller_overlay_session_invalidated", false);
    }

    @Test
    public void lookupCallerReturnsTheServersRecord() {
        // Surrounding spaces in the token are tolerated and the session still counts as valid.
        login(" token-1 ", "uid-1");
        assertTrue(CallerLookupClient.hasValidSession(context));
        // An international number written with spaces comes back in its local digits-only form.
        CallerLookupResult noor = CallerLookupClient.lookupCaller(context, "+218 92 345 6789");
        assertEquals("0923456789", noor.phone);
        assertEquals("Al Noor Pharmacy", noor.displayName);
        assertEquals("business", noor.entityType);
        assertTrue(noor.isVip && noor.isRegistered && noor.isFound);
        assertFalse(noor.isHidden);
        assertEquals("Pharmacy", noor.categoryName);
        assertEquals("Benghazi", noor.locationName);
        assertEquals("Gamal Abdel Nasser Street 12", noor.address);
        assertEquals("d-noor-3", noor.dataVersion);
        assertEquals("i-noor-2", noor.imageVersion);
        // A relative image path becomes an absolute URL on the server's base.
        assertEquals(api.baseUrl + "/images/noor.png", noor.imageUrl);
        assertEquals("ot-noor", noor.overlayToken);

        CallerLookupResult person = CallerLookupClient.lookupCaller(context, "0912345678");
        assertEquals("Ahmed Salem", person.displayName);
        assertEquals("person", person.entityType);
        assertFalse(person.isVip);
        CallerLookupResult doctor = CallerLookupClient.lookupCaller(context, "0915550000");
        assertEquals("Dr. Laila Haddad", doctor.displayName);
        assertEquals("professional", doctor.entityType);
        assertTrue(doctor.isOfficialContact);
        assertEquals("Family doctor", doctor.officialContactRole);
        // A record flagged hidden still comes back, with isHidden set.
        assertTrue(CallerLookupClient.lookupCaller(context, "0947770000").isHidden);
    }

    @Test
    public void unknownNumberComesBackNotFound() {
        login("token-1", "uid-1");
        CallerLookupResult unknown = CallerLookupClient.lookupCaller(context, "0951234567");
        // A well-formed but unknown number yields a not-found result rather than null, with an
        // empty name and the person type as defaults.
        assertEquals("0951234567", unknown.phone);
        assertFalse(unknown.isFound);
        assertEquals("", unknown.displayName);
        assertEquals("person", unknown.entityType);
        // Input that does not normalize returns null, and neither case touches the invalidation
        // flag.
        assertNull(CallerLookupClient.lookupCaller(context, "12345"));
        assertFalse(invalidated());
    }

    @Test
    public void missingCredentialsGiveNullWithoutARequest() throws Exception {
        // Without a device UID the server would answer 401 and set the flag, so an unset flag
        // shows that no request was sent.
        login("token-1", " ");
        // A blank UID counts as missing for both single and batch calls.
        assertNull(CallerLookupClient.lookupCaller(context, "0923456789"));
        assertNull(CallerLookupClient.lookupBatch(context, "refresh", new JSONArray().put("0923456789")));
        assertFalse(invalidated());
        assertFalse(CallerLookupClient.hasValidSession(context));
    }

    @Test
    public void unauthorizedReplyInvalidatesTheSession() throws Exception {
        // The stub answers 401 to the wrong token.
        login("wrong-token", "uid-1");
        assertTrue(CallerLookupClient.hasValidSession(context));
        assertNull(CallerLookupClient.lookupCaller(context, "0923456789"));
        // The 401 sets the flag, and hasValidSession then reports false.
        assertTrue(invalidated());
        assertFalse(CallerLookupClient.hasValidSession(context));

        prefs.edit().putBoolean("flutter.caller_overlay_session_invalidated", false).commit();
        // The right token with a wrong UID is refused too, and the batch path sets the flag as
        // well.
        login("token-1", "other-uid");
        assertNull(CallerLookupClient.lookupBatch(context, "pending", new JSONArray().put("0923456789")));
        assertTrue(invalidated());
        // Even with valid credentials again, the flag keeps the session refused.
        login("token-1", "uid-1");
        assertFalse(CallerLookupClient.hasValidSession(context));
    }

    @Test
    public void lookupBatchReturnsOneResultPerEntry() throws Exception {
        login("token-1", "uid-1");
        // Three entries: versions that match the server, a stale data version, and an unknown
        // number with empty versions.
        JSONArray items = new JSONArray()
                .put(new JSONObject().put("phone", "0923456789").put("data_version", "d-noor-3").put("image_version", "i-noor-2"))
                .put(new JSONObject().put("phone", "0912345678").put("data_version", "old").put("image_version", "i-ahmed-1"))
                .put(new JSONObject().put("phone", "0951234567").put("data_version", "").put("image_version", ""));
        ArrayList<?> results = CallerLookupClient.lookupBatch(context, "refresh", items);
        assertEquals(3, results.size());
        LookupResult unchanged = (LookupResult) results.get(0);
        assertEquals("0923456789", unchanged.phone);
        // Matching versions give changed false and no data, with the versions echoed back.
        assertFalse(unchanged.changed);
        assertNull(unchanged.data);
        assertEquals("d-noor-3", unchanged.dataVersion);
        assertEquals("i-noor-2", unchanged.imageVersion);
        LookupResult changed = (LookupResult) results.get(1);
        assertTrue(changed.changed);
        // A stale version brings back the server's current versions and the full record.
        assertEquals("d-ahmed-1", changed.dataVersion);
        assertEquals("Ahmed Salem", changed.data.displayName);
        assertEquals(api.baseUrl + "/images/ahmed.png", changed.data.imageUrl);
        LookupResult unknown = (LookupResult) results.get(2);
        assertEquals("0951234567", unknown.phone);
        // An unknown number still gets a result, with its data marked not found.
        assertFalse(unknown.data.isFound);
    }

    @Test
    public void fetchImageBytesUsesHttpsOnly() {
        byte[] png = CallerLookupClient.fetchImageBytes(api.baseUrl + "/images/noor.png");
        // 0x89 followed by "PNG" is the standard PNG file signature.
        assertEquals((byte) 0x89, png[0]);
        assertEquals("PNG", new String(png, 1, 3));
        // The same path over plain http is refused, as is a path the server does not have.
        assertNull(CallerLookupClient.fetchImageBytes(api.baseUrl.replace("https://", "http://") + "/images/noor.png"));
        assertNull(CallerLookupClient.fetchImageBytes(api.baseUrl + "/images/missing.png"));
    }
}
