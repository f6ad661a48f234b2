/*
 * Calls a caller-lookup HTTP API and turns its JSON replies into CallerLookupResult values.
 * loadCredentials reads an auth token and an installation id from the FlutterSharedPreferences
 * file. lookupCaller (GET, one number) and lookupBatch (POST, many items) send these as Bearer and
 * X-Device-UID headers, block on OkHttp's execute(), and pass each profile object to
 * parseLookupResult. A 401 from either endpoint runs invalidateSession, which persists the flag
 * that hasValidSession reads. fetchImageBytes downloads image bytes from an https URL without
 * credentials, and failures inside the request blocks come back as null rather than as exceptions.
 */
package app.dalbevex;

import android.content.Context;
import android.content.SharedPreferences;

import com.weltatra.weltatra.PhoneCallReceiver;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.call.CallSession;
import app.data.ColumnValue;
import app.overlay.CallOverlayController;
import text.StringPrefixes;
import text.StringUtils;
import runtime.Intrinsics;
import kotlin.io.CloseableKt;

public abstract class CallerLookupClient {
    /**
     * Content type for the batch request body; the declared UTF-8 charset makes OkHttp encode the
     * JSON string as UTF-8.
     */
    public static final MediaType JSON_MEDIA_TYPE = MediaType.Companion.get("application/json; charset=utf-8");

    /**
     * Reads both values from the FlutterSharedPreferences file in private mode (0) and trims them.
     * Returns null unless both are non-blank, so a whitespace-only token or a missing uid counts
     * as logged out; each network method here checks this first and sends nothing when it is null.
     */
    public static ColumnValue loadCredentials(Context context) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("FlutterSharedPreferences", 0);
        String token = prefs.getString("flutter.auth_token", "");
        String deviceUid = "";
        // Null results fall back to empty, so the single isBlank test below covers absent, empty
        // and whitespace-only values alike.
        String trimmedToken = token == null ? null : StringUtils.trim(token).toString();
        if (trimmedToken == null) {
            trimmedToken = "";
        }
        String uid = prefs.getString("flutter.installation_uid", "");
        String trimmedUid = uid == null ? null : StringUtils.trim(uid).toString();
        if (trimmedUid != null) {
            deviceUid = trimmedUid;
        }
        if (StringUtils.isBlank(trimmedToken) || StringUtils.isBlank(deviceUid)) {
            return null;
        }
        return new ColumnValue(trimmedToken, deviceUid);
    }

    /**
     * Returns one LookupResult per object entry in the reply's results array; an absent array
     * gives an empty list. Returns null when credentials are missing, on 401 (after invalidating
     * the session), on any other non-2xx status, on a blank body, when success is not true, or on
     * any exception while executing or parsing. The declared JSONException can escape only from
     * building the request body, which happens before the try.
     */
    public static ArrayList lookupBatch(Context context, String mode, JSONArray items) throws JSONException {
        ColumnValue credentials = loadCredentials(context);
        if (credentials == null) {
            return null;
        }
        JSONObject body = new JSONObject().put("mode", mode).put("device_uid", credentials.installationUid).put("items", items);
        // The base URL is taken from the lookup.api.base_url system property, with a built-in
        // default; the installation id is sent both in the body as device_uid and as the
        // X-Device-UID header.
        Request request = new Request.Builder().url(System.getProperty("lookup.api.base_url", "https://callerid.example") + "/api/caller_lookup_batch.php").header("Accept", "application/json").header("Authorization", "Bearer " + credentials.authToken).header("X-Device-UID", (String) credentials.installationUid).post(RequestBody.Companion.create(body.toString(), JSON_MEDIA_TYPE)).build();
        try {
            // The short-timeout client is used here, and execute() blocks the calling thread until
            // a reply arrives or the call times out.
            Response response = HttpClients.shortTimeoutClient.newCall(request).execute();
            // primaryError records any exception thrown in the block, so closeFinally can close
            // the response while that exception stays the one propagated, with a close failure
            // attached to it as suppressed.
            Throwable primaryError = null;
            try {
                // 401 is tested before the generic isSuccessful check, so a rejected token marks
                // the session invalid instead of being treated as an ordinary failure.
                if (response.code() == 401) {
                    invalidateSession(context);
                    return null;
                } else if (!response.isSuccessful()) {
                    return null;
                } else {
                    ResponseBody responseBody = response.body();
                    String responseText = responseBody == null ? null : responseBody.string();
                    if (responseText == null) {
                        responseText = "";
                    }
                    if (StringUtils.isBlank(responseText)) {
                        return null;
                    }
                    JSONObject root = new JSONObject(responseText);
                    // The server must set success to true explicitly; a missing flag counts as
                    // failure.
                    if (!root.optBoolean("success", false)) {
                        return null;
                    }
                    JSONArray results = root.optJSONArray("results");
                    if (results == null) {
                        results = new JSONArray();
                    }
                    ArrayList lookupResults = new ArrayList(results.length());
                    int i = 0;
                    int count = results.length();
                    while (i < count) {
                        // optJSONObject gives null for an entry that is not an object; such
                        // entries are skipped, so the list can be shorter than results.
                        JSONObject obj = results.optJSONObject(i);
                        if (obj != null) {
                            JSONObject data = obj.optJSONObject("data");
                            String phone = obj.optString("phone", "");
                            Intrinsics.checkNotNullExpressionValue("optString(...)", phone);
                            // Without an explicit changed flag, an entry counts as changed exactly
                            // when it carries a data object.
                            boolean changed = obj.optBoolean("changed", data != null);
                            // The entry-level field wins, then the same field inside data, then
                            // empty; for example, an entry without data_version whose
                            // data.data_version is "v7" yields "v7", and one with neither yields
                            // "".
                            String dataVersion = obj.optString("data_version", data == null ? null : data.optString("data_version", "") != null ? data.optString("data_version", "") : "");
                            if (dataVersion == null) {
                                dataVersion = "";
                            }
                            Intrinsics.checkNotNullExpressionValue("optString(...)", dataVersion);
                            String imageVersion = obj.optString("image_version", data == null ? null : data.optString("image_version", "") != null ? data.optString("image_version", "") : "");
                            if (imageVersion == null) {
                                imageVersion = "";
                            }
                            Intrinsics.checkNotNullExpressionValue("optString(...)", imageVersion);
                            // A profile is parsed only when data is present; otherwise the
                            // LookupResult carries null and just the phone, flag and versions.
                            lookupResults.add(new LookupResult(phone, changed, dataVersion, imageVersion, data != null ? parseLookupResult(data) : null));
                        }
                        i++;
                    }
                    return lookupResults;
                }
            } catch (Throwable error) {
                primaryError = error;
                throw error;
            } finally {
                CloseableKt.closeFinally(response, primaryError);
            }
        } catch (Exception ignored) {
            // Any IO, HTTP or JSON error, including one rethrown from the inner block, ends here
            // as null.
            return null;
        }
    }

    /**
     * Returns null for a URL whose scheme is not https (checked case-insensitively), a non-2xx
     * status, a missing body, an empty or oversized body, or any exception.
     */
    public static byte[] fetchImageBytes(String imageUrl) {
        Intrinsics.checkNotNullParameter("url", imageUrl);
        if (!StringPrefixes.startsWith(imageUrl, "https://", true)) {
            return null;
        }
        Request request = new Request.Builder().url(imageUrl).header("Accept", "image/*").get().build();
        try {
            // Image downloads use the medium-timeout client and carry no auth headers.
            Response response = HttpClients.mediumTimeoutClient.newCall(request).execute();
            Throwable primaryError = null;
            try {
                if (!response.isSuccessful()) {
                    return null;
                }
                ResponseBody responseBody = response.body();
                if (responseBody == null) {
                    return null;
                }
                // Images larger than 5 MB are rejected
                if (responseBody.contentLength() > 5242880L) {
                    return null;
                }
                byte[] bytes = responseBody.bytes();
                // contentLength() is -1 when the server declares no length, so the earlier test
                // lets such bodies through; this check on the bytes actually read (5242880 = 5 ×
                // 1024 × 1024) catches them and also rejects an empty body.
                if (bytes.length == 0 || bytes.length > 5242880) {
                    return null;
                }
                return bytes;
            } catch (Throwable error) {
                primaryError = error;
                throw error;
            } finally {
                CloseableKt.closeFinally(response, primaryError);
            }
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * True only when both credentials load and the invalidated flag is unset; this class never
     * clears the flag, so after a 401 this stays false even while the credentials remain stored.
     */
    public static boolean hasValidSession(Context context) {
        Intrinsics.checkNotNullParameter("context", context);
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("FlutterSharedPreferences", 0);
        return loadCredentials(context) != null && !prefs.getBoolean("flutter.caller_overlay_session_invalidated", false);
    }

    /**
     * apply() writes to disk asynchronously but updates the in-memory preferences at once, so a
     * later hasValidSession call in the same process already sees the flag; the overlay's call
     * state is reset afterwards.
     */
    public static void invalidateSession(Context context) {
        Intrinsics.checkNotNullParameter("context", context);
        context.getApplicationContext().getSharedPreferences("FlutterSharedPreferences", 0).edit().putBoolean("flutter.caller_overlay_session_invalidated", true).apply();
        CallSession callSession = PhoneCallReceiver.callConfig;
        CallOverlayController.resetCallState();
    }

    /**
     * Accepts several alternative key names per field, where the first present key wins
     * (profile_image, then image, then image_url for the image), and trims most strings with "" as
     * the final default. The display name comes from CallerNames.resolveDisplayName, given
     * primary_name, name, display_name, the first all_names entry and the phone.
     */
    public static CallerLookupResult parseLookupResult(JSONObject data) {
        String rawPhone = data.optString("phone", data.optString("phone_display", ""));
        Intrinsics.checkNotNullExpressionValue("optString(...)", rawPhone);
        String phone = StringUtils.trim(rawPhone).toString();
        String typeStr = data.optString("entity_type", "person");
        String type = typeStr == null ? null : StringUtils.trim(typeStr).toString();
        String lowerType = type == null ? null : type.toLowerCase(Locale.ROOT);
        if (lowerType != null) {
            Intrinsics.checkNotNullExpressionValue("toLowerCase(...)", lowerType);
        }
        // Normalised case-insensitively after trimming: " Business" becomes business, while a
        // missing or unknown value such as "shop" becomes person.
        String entityType = Intrinsics.areEqual(lowerType, "professional") ? "professional" : Intrinsics.areEqual(lowerType, "business") ? "business" : "person";
        JSONArray allNames = data.optJSONArray("all_names");
        // Only the first all_names entry is used; a missing array or a non-object first entry
        // gives "".
        JSONObject firstNameEntry = allNames != null ? allNames.optJSONObject(0) : null;
        String firstListedName = firstNameEntry != null ? firstNameEntry.optString("name", "") : null;
        if (firstListedName == null) {
            firstListedName = "";
        }
        String displayName = CallerNames.resolveDisplayName(entityType, data.optString("primary_name", ""), data.optString("name", ""), data.optString("display_name", ""), firstListedName, phone);
        String url = data.optString("profile_image", data.optString("image", data.optString("image_url", "")));
        Intrinsics.checkNotNullExpressionValue("optString(...)", url);
        String imageUrl = StringUtils.trim(url).toString();
        boolean isVip = data.optBoolean("is_vip", false);
        // is_registered falls back to profile_available, and then to false.
        boolean isRegistered = data.optBoolean("is_registered", data.optBoolean("profile_available", false));
        boolean isHidden = data.optBoolean("is_hidden", false);
        // Without an explicit found flag, a caller counts as found when the resolved name is
        // non-blank and differs from the phone; a name equal to the phone itself gives false.
        boolean isFound = data.optBoolean("found", !StringUtils.isBlank(displayName) && !displayName.equals(phone));
        String rawDataVersion = data.optString("data_version", "");
        Intrinsics.checkNotNullExpressionValue("optString(...)", rawDataVersion);
        String dataVersion = StringUtils.trim(rawDataVersion).toString();
        String rawImageVersion = data.optString("image_version", "");
        Intrinsics.checkNotNullExpressionValue("optString(...)", rawImageVersion);
        String imageVersion = StringUtils.trim(rawImageVersion).toString();
        String rawOverlayToken = data.optString("overlay_profile_token", "");
        Intrinsics.checkNotNullExpressionValue("optString(...)", rawOverlayToken);
        String overlayToken = StringUtils.trim(rawOverlayToken).toString();
        boolean isCelebrity = data.optBoolean("is_celebrity", false);
        boolean isOfficialContact = data.optBoolean("is_official_contact", false);
        String rawRole = data.optString("official_contact_role", "");
        Intrinsics.checkNotNullExpressionValue("optString(...)", rawRole);
        String officialContactRole = StringUtils.trim(rawRole).toString();
        String rawCelebrityName = data.optString("celebrity_name", "");
        Intrinsics.checkNotNullExpressionValue("optString(...)", rawCelebrityName);
        String celebrityName = StringUtils.trim(rawCelebrityName).toString();
        String rawTrustText = data.optString("celebrity_trust_text", "");
        Intrinsics.checkNotNullExpressionValue("optString(...)", rawTrustText);
        String celebrityTrustText = StringUtils.trim(rawTrustText).toString();
        String categoryStr = data.optString("category_name", data.optString("directory_category", ""));
        Intrinsics.checkNotNullExpressionValue("optString(...)", categoryStr);
        String categoryName = StringUtils.trim(categoryStr).toString();
        String cityStr = data.optString("location_name", data.optString("directory_location", data.optString("city", "")));
        Intrinsics.checkNotNullExpressionValue("optString(...)", cityStr);
        String locationName = StringUtils.trim(cityStr).toString();
        String addressStr = data.optString("address", data.optString("directory_address", ""));
        Intrinsics.checkNotNullExpressionValue("optString(...)", addressStr);
        String address = StringUtils.trim(addressStr).toString();
        return new CallerLookupResult(phone, displayName, entityType, isVip, isRegistered, isHidden,
                isFound, dataVersion, imageVersion, imageUrl, overlayToken, isCelebrity, isOfficialContact, officialContactRole, celebrityName, celebrityTrustText, categoryName, locationName, address);
    }

    /**
     * The number is first passed through CallOverlayController.toLocalPhoneNumber, and a null
     * there returns null with no request sent. Credential, 401 and success handling match
     * lookupBatch, but this call uses the base client and sends Cache-Control: no-cache, no-store.
     */
    public static CallerLookupResult lookupCaller(Context context, String phone) {
        ColumnValue credentials = loadCredentials(context);
        if (credentials == null) {
            return null;
        }
        String localPhone = CallOverlayController.toLocalPhoneNumber(phone);
        if (localPhone == null) {
            return null;
        }
        String encodedPhone;
        try {
            // Java guarantees UTF-8 support, so the catch exists only to satisfy the checked
            // exception and rethrows it unchecked.
            encodedPhone = URLEncoder.encode(localPhone, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw sneakyThrow(e);
        }
        String url = System.getProperty("lookup.api.base_url", "https://callerid.example") + "/api/caller_lookup.php?phone=" + encodedPhone;
        Request request = new Request.Builder().url(url).header("Accept", "application/json").header("Authorization", "Bearer " + credentials.authToken).header("X-Device-UID", (String) credentials.installationUid).header("Cache-Control", "no-cache, no-store").get().build();
        try {
            Response response = HttpClients.baseHttpClient.newCall(request).execute();
            Throwable primaryError = null;
            try {
                if (response.code() == 401) {
                    invalidateSession(context);
                    return null;
                } else if (!response.isSuccessful()) {
                    return null;
                } else {
                    ResponseBody body = response.body();
                    String responseText = body == null ? null : body.string();
                    if (responseText == null) {
                        responseText = "";
                    }
                    if (StringUtils.isBlank(responseText)) {
                        return null;
                    }
                    JSONObject root = new JSONObject(responseText);
                    if (!root.optBoolean("success", false)) {
                        return null;
                    }
                    // The profile may sit under data or directly at the root; a reply without a
                    // data object is parsed from the root itself.
                    JSONObject source = root.optJSONObject("data");
                    return parseLookupResult(source != null ? source : root);
                }
            } catch (Throwable error) {
                primaryError = error;
                throw error;
            } finally {
                CloseableKt.closeFinally(response, primaryError);
            }
        } catch (Exception ignored) {
            return null;
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original exception propagates unchanged;
        // the RuntimeException return type lets callers write throw sneakyThrow(e), so the
        // compiler treats that branch as ending.
        throw (T) thrown;
    }
}
