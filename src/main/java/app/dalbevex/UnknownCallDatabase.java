package app.dalbevex;

import C3.x_2;

import I0.E_2;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.ContactsContract;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;

/**
 * SQLite store of calls from unknown numbers, one row per (owner, phone). Reads require call-log
 * and contacts permission.
 */
public final class UnknownCallDatabase extends SQLiteOpenHelper {
    public static final int UNSET = 0;
    public final Context context;

    public UnknownCallDatabase(Context context) {
        // Schema version 1. onUpgrade does nothing, so a version bump alone leaves the table as it
        // was.
        super(context, "unknown_call_history.db", (SQLiteDatabase.CursorFactory) null, 1);
        this.context = context;
    }

    /**
     * Returns null for numbers saved in contacts. Otherwise it returns the visible row for this
     * owner and phone, or null. The primary key allows at most one row per pair.
     */
    public final Map findUnknownCall(String phone) throws IOException {
        // Throws SecurityException before touching contacts or the database.
        checkCallPermissions();
        if (getContactPhoneNumbers().contains(phone)) {
            return null;
        }
        Object match = null;
        for (Object call : queryUnknownCalls(getUserPhone())) {
            if (P3.h_2.a(((Map) call).get("phone"), phone)) {
                match = call;
                break;
            }
        }
        return (Map) match;
    }

    public final String getUserPhone() {
        // A missing user phone reads as "device", and a stored null reads as "".
        String userPhone = this.context.getSharedPreferences("FlutterSharedPreferences", 0).getString("flutter.user_phone", "device");
        return userPhone == null ? "" : userPhone;
    }

    public final void checkCallPermissions() {
        Context context = this.context;
        if (context.checkSelfPermission("android.permission.READ_CALL_LOG") == 0 && context.checkSelfPermission("android.permission.READ_CONTACTS") == 0) {
            return;
        }
        throw new SecurityException("call_history_permission");
    }

    @Override // android.database.sqlite.SQLiteOpenHelper
    public final void onCreate(SQLiteDatabase database) {
        P3.h_2.e("db", database);
        database.execSQL("CREATE TABLE unknown_calls (\n    owner TEXT NOT NULL, phone TEXT NOT NULL,\n    last_call_at INTEGER NOT NULL, call_type INTEGER NOT NULL,\n    call_count INTEGER NOT NULL DEFAULT 1,\n    name TEXT NOT NULL DEFAULT '', is_registered INTEGER NOT NULL DEFAULT 0,\n    image_url TEXT NOT NULL DEFAULT '', overlay_token TEXT NOT NULL DEFAULT '',\n    checked_at INTEGER NOT NULL DEFAULT 0, hidden_until INTEGER NOT NULL DEFAULT 0,\n    PRIMARY KEY (owner, phone)\n)");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        P3.h_2.e("db", database);
    }

    public final ArrayList queryUnknownCalls(String owner) throws IOException {
        ArrayList calls = new ArrayList();
        // Rows with last_call_at <= hidden_until are excluded. A call hidden until time T
        // reappears only once a call later than T is recorded. Newest calls come first.
        Cursor cursor = this.getReadableDatabase().rawQuery("SELECT * FROM unknown_calls WHERE owner = ? AND last_call_at > hidden_until ORDER BY last_call_at DESC", new String[]{owner});
        try {
            while (cursor.moveToNext()) {
                String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
                if (name == null) {
                    name = "";
                }
                // registered needs is_registered == 1 and a name that passes the s0 check. found
                // uses that same name check alone.
                boolean registered = cursor.getLong(cursor.getColumnIndexOrThrow("is_registered")) == 1L && !W3.f_2.s0(name);
                String phone = cursor.getString(cursor.getColumnIndexOrThrow("phone"));
                if (phone == null) {
                    phone = "";
                }
                Object lastCallAt = cursor.getLong(cursor.getColumnIndexOrThrow("last_call_at"));
                Object callType = cursor.getLong(cursor.getColumnIndexOrThrow("call_type"));
                Object callCount = cursor.getLong(cursor.getColumnIndexOrThrow("call_count"));
                // Image and overlay token are only exposed for registered callers
                String imageUrl;
                // image_url and overlay_token are returned as "" unless the row is registered.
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
                calls.add(x_2.e0(new B3.g_2[]{new B3.g_2("phone", phone), new B3.g_2("last_call_at", lastCallAt), new B3.g_2("call_type", callType), new B3.g_2("call_count", callCount), new B3.g_2("name", name), new B3.g_2("found", Boolean.valueOf(!W3.f_2.s0(name))), new B3.g_2("is_registered", Boolean.valueOf(registered)), new B3.g_2("image_url", imageUrl), new B3.g_2("overlay_token", overlayToken), new B3.g_2("checked_at", cursor.getLong(cursor.getColumnIndexOrThrow("checked_at")))}));
            }
        } catch (Throwable e) {
            try {
                throw e;
            } finally {
                android.support.v4.media.session.a_2.j(cursor, e);
            }
        }
        cursor.close();
        return calls;
    }

    public final HashSet getContactPhoneNumbers() throws IOException {
        HashSet numbers = new HashSet();
        // Every phone in the contacts provider is read, and a null cursor throws
        // IllegalStateException.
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
                    // Null numbers become "" first. Numbers for which E_2.b returns null are left
                    // out of the set.
                    String normalized = E_2.b(number);
                    if (normalized != null) {
                        numbers.add(normalized);
                    }
                }
            } catch (Throwable e) {
                try {
                    throw e;
                } finally {
                    android.support.v4.media.session.a_2.j(cursor, e);
                }
            }
            cursor.close();
            return numbers;
        }
    }
}
