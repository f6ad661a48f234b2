/*
 * Declares the SQLite schema of the local caller cache and its upgrade rule, with SQLiteOpenHelper
 * calling onCreate on first open and onUpgrade when the stored version is lower. Each of the three
 * tables has one row per number because phone is the primary key. caller_overlay_history and
 * pending_lookups share the seen-time columns, and pending_lookups also counts attempts.
 */
package app.dalbevex;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.overlay.CallOverlayController;

/**
 * The caller cache database (version 5): caller_cache, caller_overlay_history and
 * pending_lookups, each keyed by the local phone number. One instance per process, published
 * through instance and created under lock.
 */
public final class CallerDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Created with kind 15; its monitor is the object that creation of the shared instance
     * synchronizes on.
     */
    public static final CallOverlayController lock = new CallOverlayController(15);
    public static volatile CallerDatabaseHelper instance;

    public CallerDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Flags are stored as INTEGER 0 or 1, and counters and times default to 0, so inserts may
        // leave them out.
        db.execSQL("CREATE TABLE caller_cache (phone TEXT PRIMARY KEY NOT NULL, name TEXT, entity_type TEXT, "
                + "is_vip INTEGER NOT NULL DEFAULT 0, is_registered INTEGER NOT NULL DEFAULT 0, "
                + "is_hidden INTEGER NOT NULL DEFAULT 0, is_found INTEGER NOT NULL DEFAULT 0, "
                + "data_version TEXT, image_version TEXT, image_url TEXT, image_path TEXT, "
                + "cached_image_version TEXT, last_verified_at INTEGER NOT NULL DEFAULT 0, "
                + "last_seen_at INTEGER NOT NULL DEFAULT 0, times_seen INTEGER NOT NULL DEFAULT 0, "
                + "updated_at INTEGER NOT NULL DEFAULT 0, is_celebrity INTEGER NOT NULL DEFAULT 0, "
                + "is_official_contact INTEGER NOT NULL DEFAULT 0, official_contact_role TEXT, "
                + "celebrity_name TEXT, celebrity_trust_text TEXT, category_name TEXT, "
                + "location_name TEXT, address TEXT)");
        db.execSQL("CREATE TABLE caller_overlay_history (phone TEXT PRIMARY KEY NOT NULL, "
                + "first_seen_at INTEGER NOT NULL, last_seen_at INTEGER NOT NULL, times_seen INTEGER NOT NULL DEFAULT 0)");
        db.execSQL("CREATE TABLE pending_lookups (phone TEXT PRIMARY KEY NOT NULL, "
                + "first_seen_at INTEGER NOT NULL, last_seen_at INTEGER NOT NULL, "
                + "times_seen INTEGER NOT NULL DEFAULT 0, attempt_count INTEGER NOT NULL DEFAULT 0)");
    }

    /**
     * The tables hold only a cache of server data, so an older schema is dropped and rebuilt.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The tables are dropped before onCreate because CREATE TABLE fails on a table that
        // already exists; any cached rows are lost on every upgrade.
        db.execSQL("DROP TABLE IF EXISTS caller_cache");
        db.execSQL("DROP TABLE IF EXISTS caller_overlay_history");
        db.execSQL("DROP TABLE IF EXISTS pending_lookups");
        onCreate(db);
    }
}
