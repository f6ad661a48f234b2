/*
 * Caches caller lookup results for phone numbers in a SQLite database, with an in-memory record
 * map in front of it and image files under the app's files directory. Every number is first
 * converted with CallOverlayController.toLocalPhoneNumber, and getCachedRecord is the common read
 * path: it checks memory, then the caller_cache row, and remembers any row it finds. The writers
 * (storeResult, saveLookupResult, markSeen, cacheImage) merge incoming data with the current
 * record, write the row and then refresh the memory map; both save methods then call trimCache,
 * which drops the least recently seen rows once the table grows past its limit. saveLookupResult
 * queues a number in pending_lookups when its data version ends up blank, and storeResult removes
 * it again. clearAll bumps a generation counter in preferences before wiping the tables, the
 * memory map and the images, and every method that touches recordCache synchronizes on it.
 */
package app.dalbevex;

import app.overlay.CallOverlayController;
import app.overlay.ByteTruncator;
import app.pending.PendingLookupDao;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import text.StringUtils;
import base.ColumnValue;
import util.MapUtils;
import kotlin.ranges.RangesKt;
import kotlin.text.Charsets;
import kotlin.io.FilesKt;
import kotlin.collections.ArraysKt;
import java.util.Iterator;

public final class DalbeVex {

    /**
     * Time of the last trimCache pass that went on to count rows. It is static, so the six-hour
     * throttle applies to the whole process rather than to each instance.
     */
    public static volatile long lastPruneAt = 0L;
    /**
     * Six hours in milliseconds: 6 × 3,600,000 = 21,600,000.
     */
    private static final long PRUNE_INTERVAL_MS = 6L * 3600_000L;
    /**
     * trimCache does nothing while caller_cache holds at most this many rows. Above it, the table
     * is cut down to TRIM_TO_ROWS, so the gap of 5,000 rows keeps the trim from running on every
     * insert.
     */
    private static final int MAX_ROWS = 50000;
    private static final int TRIM_TO_ROWS = 45000;

    public static volatile DalbeVex instance;

    public final CallerDatabaseHelper database;
    public final Context context;
    public final SharedPreferences prefs;
    /**
     * Memory map from local number to CallerRecord. It is filled by reads and writes and emptied
     * by clearAll and trimCache; every access synchronizes on the map itself.
     */
    public final RecordCache recordCache = new RecordCache(513, 0.75F, true);
    /**
     * Built on the same helper as database, so the pending-table methods below, which reach SQLite
     * through pendingDao.helper, work on the same database file.
     */
    public final PendingLookupDao pendingDao;

    /**
     * Opens or reuses the one process-wide CallerDatabaseHelper through double-checked locking on
     * CallerDatabaseHelper.lock. Only the thread that creates the helper enables write-ahead
     * logging on it.
     */
    public DalbeVex(Context context) {
        this.context = context;
        CallOverlayController lock = CallerDatabaseHelper.lock;
        CallerDatabaseHelper helper = CallerDatabaseHelper.instance;
        // The first unsynchronized read avoids taking the lock once the helper exists. The second
        // read inside the lock stops two threads that both saw null from each building a helper.
        if (helper == null) {
            synchronized (lock) {
                helper = CallerDatabaseHelper.instance;
                if (helper == null) {
                    // The application context is used so that the shared static helper does not
                    // hold on to the context passed in.
                    helper = new CallerDatabaseHelper(context.getApplicationContext(), "weltatra_caller_cache.db", null, 5);
                    helper.setWriteAheadLoggingEnabled(true);
                    CallerDatabaseHelper.instance = helper;
                }
            }
        }
        this.database = helper;
        this.pendingDao = new PendingLookupDao(7, database);
        // Separate preferences file for the internal generation token
        this.prefs = context.getSharedPreferences("weltatra_caller_cache_internal", Context.MODE_PRIVATE);
    }

    // === Generation token for clearAll atomicity ===

    public long getGeneration() {
        // Starts at 0 when the key has never been written. Only clearAll changes it.
        return prefs.getLong("generation", 0L);
    }

    /**
     * clearAll is the only shown method that bumps the generation, so true means no clearAll has
     * run since expectedGeneration was read.
     */
    public boolean isGeneration(long expectedGeneration) {
        return getGeneration() == expectedGeneration;
    }

    /**
     * Clear the entire cache.
     * Increments generation first, then wipes all data in a transaction.
     */
    public void clearAll() {
        // Step 1: Increment generation with synchronous commit
        long newGeneration = getGeneration() + 1;
        // commit() writes synchronously, so the new generation is on disk before any row is
        // removed. A reader comparing generations sees the change no later than the data
        // disappears.
        prefs.edit().putLong("generation", newGeneration).commit();

        // Step 2: Wipe data in a single transaction
        SQLiteDatabase db = database.getWritableDatabase();
        // All three deletes sit in one transaction, so a failure rolls back every table together
        // rather than leaving the cache, history and pending queue out of step.
        db.beginTransaction();
        try {
            db.delete("caller_cache", null, null);
            db.delete("caller_overlay_history", null, null);
            db.delete("pending_lookups", null, null);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        // Step 3: Clear memory cache
        synchronized (recordCache) {
            // The memory map is cleared after the tables, so a read in between can at worst
            // re-cache a row that is about to go. Rows already deleted cannot come back from disk.
            recordCache.clear();
        }

        // Step 4: Delete cached images; failures are ignored
        File imageDir = new File(context.getFilesDir(), "caller_cache_images");
        // The image directory is walked top-down and every entry gets a delete attempt. The
        // results of those deletes are not used to decide anything.
        if (imageDir.exists()) {
            Iterator<File> iterator = FilesKt.walkTopDown(imageDir).iterator();
            boolean allDeleted = true;
            while (iterator.hasNext()) {
                File file = (File) iterator.next();
                allDeleted = (file.delete() || !file.exists()) && allDeleted;
            }
        }
    }

    /**
     * Returns null for a number that cannot be converted and for a number with no row. Misses are
     * not remembered, so each one queries the database again.
     */
    public CallerRecord getCachedRecord(String phone) {
        String normalized = CallOverlayController.toLocalPhoneNumber(phone);
        if (normalized == null) return null;

        // The lock is released before the query, so slow disk reads do not block other threads
        // using the memory map.
        synchronized (recordCache) {
            CallerRecord cached = recordCache.get(normalized);
            if (cached != null) return cached;
        }

        // The column order of this SELECT is the index order that readEntry reads, so the two must
        // change together.
        SQLiteDatabase db = database.getReadableDatabase();
        String sql = "SELECT phone, name, entity_type, is_vip, is_registered, is_hidden, is_found,\n" +
                "       data_version, image_version, image_url, image_path, cached_image_version,\n" +
                "       last_verified_at, last_seen_at, times_seen, updated_at, is_celebrity,\n" +
                "       is_official_contact, official_contact_role, celebrity_name, celebrity_trust_text,\n" +
                "       category_name, location_name, address\n" +
                "FROM caller_cache\n" +
                "WHERE phone = ?\n" +
                "LIMIT 1";
        String[] selectionArgs = {normalized};
        CallerRecord record = null;
        Cursor cursor = db.rawQuery(sql, selectionArgs);
        try {
            if (cursor.moveToFirst()) {
                record = readEntry(cursor);
            }
        } finally {
            cursor.close();
        }

        // A record is cached only after the cursor is closed. Another thread may have put a newer
        // record for the number in the meantime, and this put replaces it.
        if (record != null) {
            synchronized (recordCache) {
                recordCache.put(normalized, record);
            }
        }
        return record;
    }

    /**
     * Writes a full lookup result for a number, falling back to the raw phone string when it
     * cannot be converted. A hidden result is stored with its name and details blanked, entity
     * type "person" and all flags false.
     */
    public CallerRecord storeResult(CallerLookupResult lookupResult) {
        String phone = lookupResult.phone;
        String normalized = CallOverlayController.toLocalPhoneNumber(phone);
        if (normalized != null) phone = normalized;
        long now = System.currentTimeMillis();
        boolean hidden = lookupResult.isHidden;

        // The current record supplies the image path, the cached image version and the seen
        // counters, which a lookup result does not carry.
        CallerRecord current = getCachedRecord(phone);
        String imagePath = current != null ? current.imagePath : "";
        if (imagePath == null) imagePath = "";
        String cachedImageVersion = current != null ? current.cachedImageVersion : "";
        if (cachedImageVersion == null) cachedImageVersion = "";

        // Delete image if hidden, or if version or URL is blank
        boolean needsImageDeletion = hidden || StringUtils.isBlank(lookupResult.imageVersion) || StringUtils.isBlank(lookupResult.imageUrl);
        // The stored image file is removed when the result is hidden, or when its image version or
        // URL is blank. For example, a visible result with imageUrl "" still clears imagePath and
        // cachedImageVersion to "".
        if (needsImageDeletion) {
            deleteCachedImage(imagePath);
            imagePath = "";
            cachedImageVersion = "";
        }

        // Each text field is trimmed before it is stored, and a hidden result replaces it with "".
        String displayName = hidden ? "" : StringUtils.trim(lookupResult.displayName).toString();
        String entityType = hidden ? "person" : CallOverlayController.parseCategory(lookupResult.entityType);
        boolean isVip = hidden ? false : lookupResult.isVip;
        boolean isRegistered = hidden ? false : lookupResult.isRegistered;
        boolean isFound = hidden ? false : lookupResult.isFound;
        String dataVersion = lookupResult.dataVersion;
        String imageUrl = hidden ? "" : lookupResult.imageUrl;
        String imageVersion = hidden ? "" : lookupResult.imageVersion;
        // A first sighting starts at now with a count of 1. An existing record keeps its counters
        // unchanged, so storing a result never counts as a sighting.
        long lastSeenAt = current != null ? current.lastSeenAt : now;
        int timesSeen = current != null ? current.timesSeen : 1;
        boolean isCelebrity = hidden ? false : lookupResult.isCelebrity;
        boolean isOfficialContact = hidden ? false : lookupResult.isOfficialContact;
        String officialRole = hidden ? "" : StringUtils.trim(lookupResult.officialContactRole).toString();
        String celebName = hidden ? "" : StringUtils.trim(lookupResult.celebrityName).toString();
        String celebTrust = hidden ? "" : StringUtils.trim(lookupResult.celebrityTrustText).toString();
        String categoryName = hidden ? "" : StringUtils.trim(lookupResult.categoryName).toString();
        String locationName = hidden ? "" : StringUtils.trim(lookupResult.locationName).toString();
        String address = hidden ? "" : StringUtils.trim(lookupResult.address).toString();

        CallerRecord result = new CallerRecord(
                phone,
                displayName,
                entityType,
                isVip,
                isRegistered,
                hidden,
                isFound,
                dataVersion,
                imageVersion,
                imageUrl,
                imagePath,
                cachedImageVersion,
                now,
                lastSeenAt,
                timesSeen,
                now,
                isCelebrity,
                isOfficialContact,
                officialRole,
                celebName,
                celebTrust,
                categoryName,
                locationName,
                address
        );

        // Once the row is written the number counts as looked up, so it is dropped from
        // pending_lookups. The trim runs last so the new row is already in place.
        insertRecord(result);
        removePending(phone);
        trimCache();
        return result;
    }

    /**
     * Saves a lookup result after merging it with the current record. It returns null, and writes
     * nothing, when the number cannot be converted. Unlike storeResult, it counts the save as a
     * sighting and keeps stored versions when the incoming ones are blank.
     */
    public CallerRecord saveLookupResult(
            String phone,
            String displayName,
            String entityType,
            boolean isVip,
            boolean isCelebrity,
            boolean isOfficialContact,
            String officialContactRole,
            String celebrityName,
            String celebrityTrustText,
            boolean isRegistered,
            String imageUrl,
            String categoryName,
            String locationName,
            String address,
            String dataVersion,
            String imageVersion,
            boolean isHidden
    ) {
        String localNumber = CallOverlayController.toLocalPhoneNumber(phone);
        if (localNumber == null) {
            return null;
        }

        long now = System.currentTimeMillis();
        // The current record is read before anything is written, so its image path, versions and
        // timesSeen feed the new record.
        CallerRecord current = getCachedRecord(localNumber);
        String imagePath = current != null ? current.imagePath : null;
        if (imagePath == null) imagePath = "";
        String cachedImageVersion = current != null ? current.cachedImageVersion : null;
        if (cachedImageVersion == null) cachedImageVersion = "";
        // The image file is deleted only for hidden results here; a blank image URL leaves the
        // stored file in place.
        if (isHidden) {
            deleteCachedImage(imagePath);
            imagePath = "";
            cachedImageVersion = "";
        }

        String resolvedDataVersion = StringUtils.trim(dataVersion).toString();
        String resolvedImageVersion = StringUtils.trim(imageVersion).toString();
        // A blank incoming data version keeps the stored one instead of overwriting it.
        String finalDataVersion = !StringUtils.isBlank(resolvedDataVersion) ? resolvedDataVersion : (current != null ? current.dataVersion : null);
        if (finalDataVersion == null) {
            finalDataVersion = "";
        }
        // A hidden result always gets an empty image version. Otherwise a blank incoming version
        // falls back to the stored one, and then to "".
        String finalImageVersion = !isHidden
                ? (StringUtils.isBlank(resolvedImageVersion) ? (current != null ? current.imageVersion : null) : resolvedImageVersion)
                : "";
        if (finalImageVersion == null) {
            finalImageVersion = "";
        }

        // isFound is true only for a visible result whose trimmed name is not blank and differs
        // from the number itself; a name of " 0501234567 " for 0501234567 gives false.
        // lastVerifiedAt becomes now only when a non-blank data version arrived, otherwise 0.
        // timesSeen is the current count plus 1, or 1 for a new number.
        CallerRecord next = new CallerRecord(
                localNumber,
                isHidden ? "" : StringUtils.trim(displayName).toString(),
                isHidden ? "person" : CallOverlayController.parseCategory(entityType),
                isHidden ? false : isVip,
                isHidden ? false : isRegistered,
                isHidden,
                !isHidden && !StringUtils.isBlank(StringUtils.trim(displayName).toString()) && !StringUtils.trim(displayName).toString().equals(localNumber),
                finalDataVersion,
                finalImageVersion,
                isHidden ? "" : StringUtils.trim(imageUrl).toString(),
                imagePath,
                cachedImageVersion,
                !StringUtils.isBlank(resolvedDataVersion) ? now : 0L,
                now,
                (current != null ? current.timesSeen : 0) + 1,
                now,
                isHidden ? false : isCelebrity,
                isHidden ? false : isOfficialContact,
                isHidden ? "" : StringUtils.trim(officialContactRole).toString(),
                isHidden ? "" : StringUtils.trim(celebrityName).toString(),
                isHidden ? "" : StringUtils.trim(celebrityTrustText).toString(),
                isHidden ? "" : StringUtils.trim(categoryName).toString(),
                isHidden ? "" : StringUtils.trim(locationName).toString(),
                isHidden ? "" : StringUtils.trim(address).toString()
        );

        insertRecord(next);
        // With no data version, old or new, the number is queued for a later lookup. Existing
        // queue rows get their times_seen raised through upsertPendingLookup.
        if (StringUtils.isBlank(finalDataVersion)) {
            upsertPendingLookup(localNumber, now);
        }
        trimCache();
        return next;
    }

    /**
     * Counts one sighting of an already cached number. It returns null, and writes nothing, when
     * the number cannot be converted or has no record.
     */
    public CallerRecord markSeen(String phone) {
        String normalized = CallOverlayController.toLocalPhoneNumber(phone);
        if (normalized == null) return null;
        long now = System.currentTimeMillis();

        CallerRecord current = getCachedRecord(normalized);
        if (current == null) return null;

        // Only last_seen_at and times_seen are updated, so the rest of the row is untouched. The
        // new count is worked out from the record that was read; two concurrent calls on the same
        // count both write count + 1.
        ContentValues values = new ContentValues();
        values.put("last_seen_at", now);
        values.put("times_seen", current.timesSeen + 1);
        database.getWritableDatabase().update("caller_cache", values, "phone = ?", new String[]{normalized});
        // The memory copy is rebuilt through CallerRecord.copyWith with the new time and count, so
        // the map agrees with the row without reading it again.
        CallerRecord updated = CallerRecord.copyWith(
                current,
                null,
                null,
                null,
                null,
                0L,
                now,
                current.timesSeen + 1,
                0L,
                0xFF9FFF
        );
        synchronized (recordCache) {
            recordCache.put(normalized, updated);
        }
        return updated;
    }

    /**
     * Adds 1 to attempt_count for each listed number that has a pending row; unknown numbers
     * change nothing. An empty list returns before any database access.
     */
    public void incrementAttempts(ArrayList<String> phones) {
        if (phones.isEmpty()) {
            return;
        }
        // The pending-table methods go through pendingDao.helper, cast to CallerDatabaseHelper.
        SQLiteDatabase db = ((CallerDatabaseHelper) pendingDao.helper).getWritableDatabase();
        db.beginTransaction();
        try {
            // One compiled statement is reused for every number inside a single transaction, and
            // its bindings are cleared before each one. The strings are bound as given, so they
            // must already be in stored local form to match a row.
            try (SQLiteStatement statement = db.compileStatement("UPDATE pending_lookups SET attempt_count = attempt_count + 1 WHERE phone = ?")) {
                for (String phone : phones) {
                    statement.clearBindings();
                    statement.bindString(1, phone);
                    statement.executeUpdateDelete();
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Numbers that cannot be converted are ignored, so a miss is silent.
     */
    public void removePending(String phone) {
        String normalized = CallOverlayController.toLocalPhoneNumber(phone);
        if (normalized != null) {
            ((CallerDatabaseHelper) pendingDao.helper).getWritableDatabase()
                    .delete("pending_lookups", "phone = ?", new String[]{normalized});
        }
    }

    /**
     * Stores a contact's image on disk and points the cached row at it.
     * Returns the new file path, or null if nothing was stored.
     */
    public String cacheImage(byte[] bytes, String phone, String imageVersion) throws NoSuchAlgorithmException {
        // Returns the absolute path of the written file, or null when nothing was stored or any
        // step after opening the file failed.
        String normalized = CallOverlayController.toLocalPhoneNumber(phone);
        // Returns null without touching disk for an unconvertible number, a blank image version
        // or an empty byte array.
        if (normalized == null || StringUtils.isBlank(imageVersion) || bytes.length == 0) return null;

        // Failing to create the image directory returns null before the current record is read.
        File directory = new File(context.getFilesDir(), "caller_cache_images");
        if (!directory.exists() && !directory.mkdirs()) return null;

        // Remember the current image so it can be replaced
        CallerRecord directCurrent = getCachedRecord(normalized);
        // A missing or null old path becomes "", which the replacement check below skips.
        String directOldPath = directCurrent != null ? directCurrent.imagePath : "";
        if (directOldPath == null) directOldPath = "";

        // The file name is the number's SHA-256 digest, rendered by joinToString with a
        // ByteTruncator(12) transform, then "_", the first 16 characters of the image version and
        // ".img". The same number and version therefore always map to the same path.
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        byte[] hashed = digest.digest(normalized.getBytes(Charsets.UTF_8));
        String shortHash = ArraysKt.joinToString(hashed, "", "", "", -1, "...", new ByteTruncator(12));
        String shortVersion = StringUtils.take(16, imageVersion);
        String newFileName = shortHash + "_" + shortVersion + ".img";
        File newFile = new File(directory, newFileName);

        // The new file is written before the old one is deleted, so a failed write leaves the
        // previous image in place. The old path is skipped when it equals the new one, because
        // that file has just been overwritten with the new bytes.
        try {
            // Step 1: Write new image to disk
            try (FileOutputStream outputStream = new FileOutputStream(newFile)) {
                outputStream.write(bytes);
            }

            // Step 2: Delete old image once the new one is written
            if (!StringUtils.isBlank(directOldPath) && !directOldPath.equals(newFile.getAbsolutePath())) {
                deleteCachedImage(directOldPath);
            }

            // Step 3: Update database
            long now = System.currentTimeMillis();
            ContentValues values = new ContentValues();
            values.put("image_path", newFile.getAbsolutePath());
            values.put("cached_image_version", imageVersion);
            values.put("updated_at", now);
            database.getWritableDatabase().update("caller_cache", values, "phone = ?", new String[]{normalized});

            // Step 4: Update memory cache
            synchronized (recordCache) {
                // Only an entry already in memory is patched. Otherwise the next getCachedRecord
                // reads the updated row from the database.
                CallerRecord cached = recordCache.get(normalized);
                if (cached != null) {
                    recordCache.put(normalized, CallerRecord.copyWith(
                            cached,
                            null,
                            null,
                            newFile.getAbsolutePath(),
                            imageVersion,
                            0L,
                            0L,
                            0,
                            now,
                            0xFF73FF
                    ));
                }
            }

            return newFile.getAbsolutePath();
        } catch (Exception e) {
            // Clean up the new file on any failure
            try { newFile.delete(); } catch (Exception ignored) {}
        }
        // Reached only after an exception; the new file has been removed by then.
        return null;
    }

    /**
     * Static shortcut that queues the number with the current time as its sighting.
     */
    public static void recordPendingNow(DalbeVex cache, String phone) {
        cache.upsertPendingLookup(phone, System.currentTimeMillis());
    }

    /**
     * Creates or updates one pending_lookups row. A new number gets first and last seen at seenAt,
     * times_seen 1 and attempt_count 0. An existing row keeps first_seen_at and attempt_count, so
     * times_seen 3 becomes 4 and last_seen_at becomes seenAt.
     */
    public void upsertPendingLookup(String phone, long seenAt) {
        String normalized = CallOverlayController.toLocalPhoneNumber(phone);
        if (normalized == null) {
            return;
        }
        SQLiteDatabase db = ((CallerDatabaseHelper) pendingDao.helper).getWritableDatabase();
        db.beginTransaction();
        try {
            // The read and the following insert or update run in the same transaction, so they
            // commit or roll back together.
            Cursor cursor = db.rawQuery("SELECT times_seen FROM pending_lookups WHERE phone = ? LIMIT 1",
                    new String[]{normalized});
            try {
                if (cursor.moveToFirst()) {
                    int timesSeen = cursor.getInt(0);
                    ContentValues values = new ContentValues();
                    values.put("last_seen_at", seenAt);
                    values.put("times_seen", timesSeen + 1);
                    db.update("pending_lookups", values, "phone = ?", new String[]{normalized});
                } else {
                    ContentValues values = new ContentValues();
                    values.put("phone", normalized);
                    values.put("first_seen_at", seenAt);
                    values.put("last_seen_at", seenAt);
                    values.put("times_seen", 1);
                    values.put("attempt_count", 0);
                    // insertOrThrow raises an error instead of returning -1, so a failed insert
                    // ends the transaction without marking it successful.
                    db.insertOrThrow("pending_lookups", null, values);
                }
            } finally {
                cursor.close();
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Records that the overlay showed this number: a new row starts with first and last seen at
     * now, an existing one moves last_seen_at forward; times_seen counts each showing. Does
     * nothing when the number cannot be converted.
     */
    public void recordOverlayShown(String phone) {
        String normalized = CallOverlayController.toLocalPhoneNumber(phone);
        if (normalized == null) {
            return;
        }
        long now = System.currentTimeMillis();
        SQLiteDatabase db = database.getWritableDatabase();
        db.beginTransaction();
        try {
            // The row is inserted with times_seen 0 and only if missing, then incremented without
            // condition. A new number therefore ends at 1, and an existing one goes up by one,
            // without a separate existence check.
            db.execSQL("INSERT OR IGNORE INTO caller_overlay_history (phone, first_seen_at, last_seen_at, times_seen) VALUES (?, ?, ?, 0)",
                    new Object[]{normalized, now, now});
            db.execSQL("UPDATE caller_overlay_history SET last_seen_at = ?, times_seen = times_seen + 1 WHERE phone = ?",
                    new Object[]{now, normalized});
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Returns the most recently shown numbers as maps of column name to value, newest first.
     */
    public static ArrayList<Object> getOverlayHistory(DalbeVex cache) throws IOException {
        ArrayList<Object> results = new ArrayList<>();
        SQLiteDatabase db = cache.database.getReadableDatabase();
        // The LEFT JOIN keeps history rows whose number has no cache row; COALESCE then supplies
        // "", "person" or 0 instead of null.
        String sql = "SELECT h.phone, COALESCE(c.name, ''), COALESCE(c.entity_type, 'person'),\n" +
                "       COALESCE(c.is_vip, 0), COALESCE(c.is_registered, 0),\n" +
                "       COALESCE(c.is_found, 0), h.first_seen_at, h.last_seen_at, h.times_seen,\n" +
                "       COALESCE(c.category_name, ''), COALESCE(c.location_name, ''),\n" +
                "       COALESCE(c.address, '')\n" +
                "FROM caller_overlay_history h\n" +
                "LEFT JOIN caller_cache c ON c.phone = h.phone\n" +
                "ORDER BY h.last_seen_at DESC\n" +
                "LIMIT ?";
        // coerceIn(200, 1, 500) always gives 200, so at most 200 rows are returned.
        int safeLimit = RangesKt.coerceIn(200, 1, 500);
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(safeLimit)});
        try {
            while (cursor.moveToNext()) {
                // The cursor indexes follow the SELECT order above, and a stored 1 becomes true
                // for the flag columns.
                ColumnValue[] entry = new ColumnValue[]{
                        new ColumnValue("phone", cursor.getString(0)),
                        new ColumnValue("name", cursor.getString(1)),
                        new ColumnValue("entity_type", cursor.getString(2)),
                        new ColumnValue("is_vip", cursor.getInt(3) == 1),
                        new ColumnValue("is_registered", cursor.getInt(4) == 1),
                        new ColumnValue("is_found", cursor.getInt(5) == 1),
                        new ColumnValue("first_seen_at", cursor.getLong(6)),
                        new ColumnValue("last_seen_at", cursor.getLong(7)),
                        new ColumnValue("times_seen", cursor.getInt(8)),
                        new ColumnValue("category_name", cursor.getString(9)),
                        new ColumnValue("location_name", cursor.getString(10)),
                        new ColumnValue("address", cursor.getString(11))
                };
                results.add(MapUtils.mapOf(entry));
            }
        } finally {
            cursor.close();
        }
        return results;
    }

    /**
     * Builds a CallerRecord from the current cursor row, using the column order of the SELECT in
     * getCachedRecord. A flag column reads as true only when it stores exactly 1.
     */
    public static CallerRecord readEntry(Cursor cursor) {
        return new CallerRecord(
                cursor.getString(0),
                cursor.getString(1),
                cursor.getString(2),
                cursor.getInt(3) == 1,
                cursor.getInt(4) == 1,
                cursor.getInt(5) == 1,
                cursor.getInt(6) == 1,
                cursor.getString(7),
                cursor.getString(8),
                cursor.getString(9),
                cursor.getString(10),
                cursor.getString(11),
                cursor.getLong(12),
                cursor.getLong(13),
                cursor.getInt(14),
                cursor.getLong(15),
                cursor.getInt(16) == 1,
                cursor.getInt(17) == 1,
                cursor.getString(18),
                cursor.getString(19),
                cursor.getString(20),
                cursor.getString(21),
                cursor.getString(22),
                cursor.getString(23)
        );
    }

    /**
     * Deletes the least recently seen rows and their image files when caller_cache is over
     * MAX_ROWS, at most once per PRUNE_INTERVAL_MS per process.
     */
    public void trimCache() {
        long now = System.currentTimeMillis();
        // The timestamp is checked and set under the class lock before counting. A second call
        // within six hours returns at once, even if the first pass found nothing to trim.
        synchronized (DalbeVex.class) {
            if (now - lastPruneAt < PRUNE_INTERVAL_MS) return;
            lastPruneAt = now;
        }
        SQLiteDatabase db = database.getWritableDatabase();
        long totalRows;
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM caller_cache", null);
        try {
            totalRows = cursor.moveToFirst() ? cursor.getInt(0) : 0L;
        } finally {
            cursor.close();
        }
        if (totalRows <= MAX_ROWS) return;

        // Example: 50,300 rows gives 50,300 − 45,000 = 5,300 rows to remove.
        int deleteCount = (int) (totalRows - TRIM_TO_ROWS);
        ArrayList<String> imagesToDelete = new ArrayList<>();
        // Image paths are read before the delete, because afterwards the rows that named them are
        // gone; null and blank paths are skipped.
        Cursor imageCursor = db.rawQuery(
                "SELECT image_path FROM caller_cache ORDER BY last_seen_at ASC LIMIT ?",
                new String[]{String.valueOf(deleteCount)}
        );
        try {
            while (imageCursor.moveToNext()) {
                String path = imageCursor.getString(0);
                if (path != null) {
                    String value = StringUtils.isBlank(path) ? null : path;
                    if (value != null) {
                        imagesToDelete.add(value);
                    }
                }
            }
        } finally {
            imageCursor.close();
        }

        // deleteCount is an int worked out here, so it is put straight into the SQL text. The
        // oldest rows by last_seen_at are chosen in the same order as the image query above.
        db.execSQL("DELETE FROM caller_cache WHERE phone IN (SELECT phone FROM caller_cache ORDER BY last_seen_at ASC LIMIT " + deleteCount + ")");
        for (String path : imagesToDelete) {
            deleteCachedImage(path);
        }

        // Which records were evicted is not tracked, so the whole memory map is cleared rather
        // than each removed number.
        synchronized (recordCache) {
            recordCache.clear();
        }
    }

    /**
     * Deletes one image file, ignoring blank paths and any exception.
     */
    public void deleteCachedImage(String path) {
        if (!StringUtils.isBlank(path)) {
            try {
                File file = new File(path);
                // Both paths are made canonical so that ".." parts and symbolic links are resolved
                // before the check. Adding the separator means a sibling directory whose name
                // merely begins with the same text does not pass.
                File cacheDir = new File(context.getFilesDir(), "caller_cache_images").getCanonicalFile();
                File canonical = file.getCanonicalFile();
                // Only delete files inside the image cache directory
                if (canonical.getPath().startsWith(cacheDir.getPath() + File.separator)) {
                    canonical.delete();
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Writes every column of the record. With CONFLICT_REPLACE a conflicting row is removed and
     * this one inserted, so no stale column survives.
     */
    public void insertRecord(CallerRecord record) {
        ContentValues values = new ContentValues();
        values.put("phone", record.phone);
        values.put("name", record.displayName);
        values.put("entity_type", record.entityType);
        values.put("is_vip", record.isVip ? 1 : 0);
        values.put("is_registered", record.isRegistered ? 1 : 0);
        values.put("is_hidden", record.isHidden ? 1 : 0);
        values.put("is_found", record.isFound ? 1 : 0);
        values.put("data_version", record.dataVersion);
        values.put("image_version", record.imageVersion);
        values.put("image_url", record.imageUrl);
        values.put("image_path", record.imagePath);
        values.put("cached_image_version", record.cachedImageVersion);
        values.put("last_verified_at", record.lastVerifiedAt);
        values.put("last_seen_at", record.lastSeenAt);
        values.put("times_seen", record.timesSeen);
        values.put("updated_at", record.updatedAt);
        values.put("is_celebrity", record.isCelebrity ? 1 : 0);
        values.put("is_official_contact", record.isOfficialContact ? 1 : 0);
        values.put("official_contact_role", record.officialContactRole);
        values.put("celebrity_name", record.celebrityName);
        values.put("celebrity_trust_text", record.celebrityTrustText);
        values.put("category_name", record.categoryName);
        values.put("location_name", record.locationName);
        values.put("address", record.address);
        database.getWritableDatabase().insertWithOnConflict("caller_cache", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        // The memory map is updated only after the database write returns, under the record's own
        // phone value.
        synchronized (recordCache) {
            recordCache.put(record.phone, record);
        }
    }

    /** Every number waiting in pending_lookups, for the pending-lookup work. */
    public ArrayList<PendingLookupEntity> listPendingLookups() {
        // Rows come back in no stated order, since the query has no ORDER BY.
        ArrayList<PendingLookupEntity> entries = new ArrayList<>();
        Cursor cursor = ((CallerDatabaseHelper) pendingDao.helper).getReadableDatabase().rawQuery(
                "SELECT phone, first_seen_at, last_seen_at, times_seen, attempt_count FROM pending_lookups", null);
        try {
            while (cursor.moveToNext()) {
                entries.add(new PendingLookupEntity(cursor.getString(0), cursor.getLong(1), cursor.getLong(2), cursor.getInt(3), cursor.getInt(4)));
            }
        } finally {
            cursor.close();
        }
        return entries;
    }

    /** Every cached number with its data and image versions, for the refresh work. */
    public ArrayList<CallerRefreshRequest> listRefreshRequests() {
        ArrayList<CallerRefreshRequest> requests = new ArrayList<>();
        // Reads every cached row; a null data or image version is passed on as null.
        Cursor cursor = database.getReadableDatabase().rawQuery("SELECT phone, data_version, image_version FROM caller_cache", null);
        try {
            while (cursor.moveToNext()) {
                requests.add(new CallerRefreshRequest(cursor.getString(0), cursor.getString(1), cursor.getString(2)));
            }
        } finally {
            cursor.close();
        }
        return requests;
    }

    public static final CallOverlayController phoneLock = new CallOverlayController(15);
}
