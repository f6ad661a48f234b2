/*
 * Keeps a per-owner SQLite table of callers who are not in the device contacts and reads it back
 * as maps. importCallLog rebuilds the rows from the system call log. getContactPhoneNumbers
 * supplies the normalized contact numbers, used both to skip and to delete rows, and getUserPhone
 * names the owner that scopes every query and write. findUnknownCall and importCallLog call
 * checkCallPermissions before touching either provider. queryUnknownCalls leaves out rows whose
 * last call is not after hidden_until.
 */
package app.dalbevex;

import util.MapUtils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.CallLog;
import android.provider.ContactsContract;

import app.call.PhoneNumbers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import runtime.Intrinsics;
import text.StringUtils;
import base.ColumnValue;
import kotlin.io.CloseableKt;

public final class UnknownCallDatabase extends SQLiteOpenHelper {
    public static final int UNSET = 0;
    public final Context context;

    /**
     * Opens unknown_call_history.db at schema version 1; the same context reaches the preferences,
     * the permission checks and both content providers.
     */
    public UnknownCallDatabase(Context context) {
        super(context, "unknown_call_history.db", (SQLiteDatabase.CursorFactory) null, 1);
        this.context = context;
    }

    /**
     * Returns null when the number is already a contact or when no visible row of the current
     * owner has that phone; otherwise it returns the first matching map. The phone is compared
     * exactly, so it must be in the same normalized form the rows were stored with.
     */
    public final Map findUnknownCall(String phone) {
        checkCallPermissions();
        if (getContactPhoneNumbers().contains(phone)) {
            return null;
        }
        Object match = null;
        for (Object call : queryUnknownCalls(getUserPhone())) {
            if (Intrinsics.areEqual(((Map) call).get("phone"), phone)) {
                match = call;
                break;
            }
        }
        return (Map) match;
    }

    public final String getUserPhone() {
        // Falls back to "device" when no user phone is stored, so all rows written then are kept
        // under the owner "device".
        String userPhone = this.context.getSharedPreferences("FlutterSharedPreferences", 0).getString("flutter.user_phone", "device");
        return userPhone == null ? "" : userPhone;
    }

    public final void checkCallPermissions() {
        Context context = this.context;
        // A result of 0 is PackageManager.PERMISSION_GRANTED; both READ_CALL_LOG and READ_CONTACTS
        // must be granted, otherwise SecurityException "call_history_permission" is thrown.
        if (context.checkSelfPermission("android.permission.READ_CALL_LOG") == 0 && context.checkSelfPermission("android.permission.READ_CONTACTS") == 0) {
            return;
        }
        throw new SecurityException("call_history_permission");
    }

    @Override // android.database.sqlite.SQLiteOpenHelper
    public final void onCreate(SQLiteDatabase database) {
        Intrinsics.checkNotNullParameter("db", database);
        // PRIMARY KEY (owner, phone) allows one row per number per owner, which is what lets
        // importCallLog update or insert by those two columns. The lookup columns default to empty
        // or 0, so an imported row starts unchecked and not hidden.
        database.execSQL("CREATE TABLE unknown_calls (\n    owner TEXT NOT NULL, phone TEXT NOT NULL,\n    last_call_at INTEGER NOT NULL, call_type INTEGER NOT NULL,\n    call_count INTEGER NOT NULL DEFAULT 1,\n    name TEXT NOT NULL DEFAULT '', is_registered INTEGER NOT NULL DEFAULT 0,\n    image_url TEXT NOT NULL DEFAULT '', overlay_token TEXT NOT NULL DEFAULT '',\n    checked_at INTEGER NOT NULL DEFAULT 0, hidden_until INTEGER NOT NULL DEFAULT 0,\n    PRIMARY KEY (owner, phone)\n)");
    }

    /**
     * Only version 1 exists, so SQLiteOpenHelper has no older schema to upgrade from.
     */
    @Override
    public final void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        Intrinsics.checkNotNullParameter("db", database);
    }

    public final ArrayList queryUnknownCalls(String owner) {
        ArrayList calls = new ArrayList();
        // Hiding works through last_call_at > hidden_until: with hidden_until 1000, a row whose
        // last call was at 900 is left out, and once a later import sets last_call_at to 1200 it
        // shows again, because imports keep hidden_until. The default of 0 hides nothing that has
        // a positive call time.
        Cursor cursor = this.getReadableDatabase().rawQuery("SELECT * FROM unknown_calls WHERE owner = ? AND last_call_at > hidden_until ORDER BY last_call_at DESC", new String[]{owner});
        try {
            while (cursor.moveToNext()) {
                String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
                if (name == null) {
                    name = "";
                }
                // registered needs is_registered == 1 and a name that is not blank. found
                // uses that same name check alone.
                boolean registered = cursor.getLong(cursor.getColumnIndexOrThrow("is_registered")) == 1L && !StringUtils.isBlank(name);
                String phone = cursor.getString(cursor.getColumnIndexOrThrow("phone"));
                if (phone == null) {
                    phone = "";
                }
                // Numeric columns go into the map boxed as Long, including call_type and
                // checked_at.
                Object lastCallAt = cursor.getLong(cursor.getColumnIndexOrThrow("last_call_at"));
                Object callType = cursor.getLong(cursor.getColumnIndexOrThrow("call_type"));
                Object callCount = cursor.getLong(cursor.getColumnIndexOrThrow("call_count"));
                // Image and overlay token are only exposed for registered callers
                String imageUrl;
                if (!registered || (imageUrl = cursor.getString(cursor.getColumnIndexOrThrow("image_url"))) == null) {
                    imageUrl = "";
                }
                String overlayToken = "";
                if (registered) {
                    String token = cursor.getString(cursor.getColumnIndexOrThrow("overlay_token"));
                    if (token != null) {
                        overlayToken = token;
                    }
                }
                // checked_at and found are exposed for every row, and found is true for any
                // non-blank name even when is_registered is 0.
                calls.add(MapUtils.mapOf(new ColumnValue[]{new ColumnValue("phone", phone), new ColumnValue("last_call_at", lastCallAt), new ColumnValue("call_type", callType), new ColumnValue("call_count", callCount), new ColumnValue("name", name), new ColumnValue("found", Boolean.valueOf(!StringUtils.isBlank(name))), new ColumnValue("is_registered", Boolean.valueOf(registered)), new ColumnValue("image_url", imageUrl), new ColumnValue("overlay_token", overlayToken), new ColumnValue("checked_at", cursor.getLong(cursor.getColumnIndexOrThrow("checked_at")))}));
            }
        } catch (Throwable e) {
            try {
                throw e;
            } finally {
                CloseableKt.closeFinally(cursor, e);
            }
        }
        cursor.close();
        return calls;
    }

    public final HashSet getContactPhoneNumbers() {
        HashSet numbers = new HashSet();
        // Reads only the number column, data1, of every phone row in the contacts provider; a null
        // cursor is turned into IllegalStateException.
        Cursor cursor = this.context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[]{"data1"}, null, null, null);
        if (cursor == null) {
            throw new IllegalStateException("Contacts provider unavailable");
        } else {
            try {
                while (cursor.moveToNext()) {
                    String number = cursor.getString(0);
                    if (number == null) {
                        number = "";
                    }
                    // Null numbers become "" first. Numbers for which PhoneNumbers.normalize returns null
                    // are left out of the set.
                    String normalized = PhoneNumbers.normalize(number);
                    if (normalized != null) {
                        numbers.add(normalized);
                    }
                }
            } catch (Throwable e) {
                try {
                    throw e;
                } finally {
                    CloseableKt.closeFinally(cursor, e);
                }
            }
            cursor.close();
            return numbers;
        }
    }

    /**
     * Brings the call log into unknown_calls: each number that is not in contacts gets one row per
     * owner and phone with its last call's time and type and its number of calls. Name, lookup
     * fields and hidden_until of an existing row are kept; the owner's rows of numbers now in
     * contacts are removed.
     */
    public final void importCallLog() {
        checkCallPermissions();
        // The same contact set filters the call log entries below and drives the deletions inside
        // the transaction.
        HashSet contacts = getContactPhoneNumbers();
        // Every row written or deleted here belongs to this owner; rows of other owners are left
        // untouched.
        String owner = getUserPhone();
        HashMap<String, ContentValues> rows = new HashMap<>();
        // Newest first, so the first entry of a number holds its last call.
        try (Cursor cursor = this.context.getContentResolver().query(CallLog.Calls.CONTENT_URI, new String[]{"number", "date", "type"}, null, null, "date DESC")) {
            // A null cursor from the call log provider simply yields no rows, and the contact
            // deletions below still run.
            while (cursor != null && cursor.moveToNext()) {
                String number = cursor.getString(0);
                String phone = PhoneNumbers.normalize(number != null ? number : "");
                if (phone == null || contacts.contains(phone)) {
                    continue;
                }
                // Entries that normalize to the same phone are merged into one row. For example,
                // calls dated 300, 200 and 100 arrive in that order: the first creates the row
                // with last_call_at 300 and that call's type, and call_count ends at 3.
                ContentValues row = rows.get(phone);
                if (row == null) {
                    row = new ContentValues();
                    row.put("owner", owner);
                    row.put("phone", phone);
                    row.put("last_call_at", cursor.getLong(1));
                    row.put("call_type", cursor.getInt(2));
                    row.put("call_count", 0);
                    rows.put(phone, row);
                }
                row.put("call_count", row.getAsInteger("call_count") + 1);
            }
        }
        SQLiteDatabase database = getWritableDatabase();
        // Updates, inserts and deletes commit together: endTransaction rolls everything back
        // unless setTransactionSuccessful was reached, for example when one statement throws.
        database.beginTransaction();
        try {
            for (ContentValues row : rows.values()) {
                // update returns the number of changed rows; 0 means no row exists for this owner
                // and phone, so the full row is inserted. On update, call_count is replaced by the
                // log's current total rather than added to the stored count.
                if (database.update("unknown_calls", row, "owner = ? AND phone = ?", new String[]{owner, row.getAsString("phone")}) == 0) {
                    database.insert("unknown_calls", null, row);
                }
            }
            // Runs one delete per contact number, whether or not a row exists, which removes
            // numbers that have since become contacts.
            for (Object phone : contacts) {
                database.delete("unknown_calls", "owner = ? AND phone = ?", new String[]{owner, (String) phone});
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }
}
