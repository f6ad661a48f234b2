/*
 * Exercises DalbeVex's caller cache against a real SQLite database under Robolectric. It covers
 * storing lookup results and reading them back, counting sightings, queueing pending lookups,
 * caching images, recording overlay history, clearing and trimming. Every test gets a fresh
 * instance and database because setUp nulls both singletons before calling
 * DalbeVex.phoneLock.getInstance. Stored rows are checked with count, or with fromDatabase, which
 * bypasses the in-memory recordCache. Numbers are passed in several forms (with +218, with spaces,
 * with a leading 0), and the tests expect all of them to reach one normalized row.
 */
package app.dalbevex;

import static org.junit.Assert.*;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DalbeVexTest {
    private Context context;
    private DalbeVex cache;

    @Before
    public void setUp() {
        // The singletons outlive a test; each test gets its own database.
        DalbeVex.instance = null;
        CallerDatabaseHelper.instance = null;
        // Cleared so a prune time left by an earlier test cannot carry into this one.
        DalbeVex.lastPruneAt = 0L;
        context = RuntimeEnvironment.getApplication();
        // Both instances were nulled above, so this builds a new cache bound to the application
        // context.
        cache = DalbeVex.phoneLock.getInstance(context);
    }

    /**
     * Only the number, name, hidden flag and the two versions vary; every other field is fixed so
     * that tests can assert on it directly.
     */
    private static CallerLookupResult result(String phone, String name, boolean hidden, String dataVersion, String imageVersion) {
        return new CallerLookupResult(phone, name, "business", true, true, hidden, true, dataVersion, imageVersion,
                "https://img.test/a.png", "ot", false, true, "Role", "", "", "Pharmacy", "Benghazi", "Street 12");
    }

    private long count(String sql, String... args) {
        // longForQuery returns the first column of the first row, so this also serves single-value
        // queries such as attempt_count or MIN(last_seen_at), not just COUNT(*).
        return DatabaseUtils.longForQuery(cache.database.getReadableDatabase(), sql, args);
    }

    /** A fresh instance has an empty memory cache, so reads come from the database. */
    private CallerRecord fromDatabase(String phone) {
        return new DalbeVex(context).getCachedRecord(phone);
    }

    @Test
    public void storeResultIsReadBackAndHiddenResultsAreBlanked() {
        // The +218 form is stored under the key 0923456789, and the padded name is trimmed to its
        // inner text.
        cache.storeResult(result("+218923456789", " Al Noor ", false, "d1", "i1"));
        CallerRecord stored = fromDatabase("0923456789");
        assertEquals("0923456789", stored.phone);
        assertEquals("Al Noor", stored.displayName);
        assertEquals("business", stored.entityType);
        assertTrue(stored.isVip && stored.isRegistered && stored.isFound && stored.isOfficialContact);
        assertEquals(Arrays.asList("d1", "i1", "https://img.test/a.png", "Role", "Pharmacy", "Benghazi", "Street 12"),
                Arrays.asList(stored.dataVersion, stored.imageVersion, stored.imageUrl, stored.officialContactRole,
                        stored.categoryName, stored.locationName, stored.address));
        // The first store counts as one sighting.
        assertEquals(1, stored.timesSeen);
        // Repeated reads hand back the same object from the memory cache.
        assertSame(cache.getCachedRecord("0923456789"), cache.getCachedRecord("0923456789"));

        // Storing a hidden result overwrites the row: the flags are cleared, the type becomes
        // person and the descriptive fields are blanked, yet dataVersion still moves to d2.
        cache.storeResult(result("0923456789", "Al Noor", true, "d2", "i2"));
        CallerRecord hidden = fromDatabase("0923456789");
        assertTrue(hidden.isHidden);
        assertFalse(hidden.isVip || hidden.isRegistered || hidden.isFound || hidden.isOfficialContact);
        assertEquals("person", hidden.entityType);
        assertEquals(Arrays.asList("", "", "", "", "", "", ""), Arrays.asList(hidden.displayName, hidden.imageUrl,
                hidden.imageVersion, hidden.officialContactRole, hidden.categoryName, hidden.locationName, hidden.address));
        assertEquals("d2", hidden.dataVersion);
        assertNull(cache.getCachedRecord("0911111111"));
        // A number that doesn't normalize returns null instead of throwing.
        assertNull(cache.getCachedRecord("12345"));
    }

    @Test
    public void saveLookupResultQueuesRowsWithoutDataVersion() {
        // The name passed is the number itself, so the record is not found; with no data version
        // the number is also queued in pending_lookups and lastVerifiedAt stays 0.
        CallerRecord unversioned = cache.saveLookupResult("+218 91 234 5678", "0912345678", "person", false, false, false,
                "", "", "", false, "", "", "", "", " ", "", false);
        assertFalse("a name repeating the number is not found", unversioned.isFound);
        assertEquals(1, count("SELECT COUNT(*) FROM pending_lookups WHERE phone = ?", "0912345678"));
        assertEquals(0L, fromDatabase("0912345678").lastVerifiedAt);

        // Passing versions d1 and i1 marks the record found and keeps it off the queue.
        CallerRecord versioned = cache.saveLookupResult("0915550000", "Laila", "professional", false, false, false,
                "", "", "", true, "", "Clinic", "", "", "d1", "i1", false);
        assertTrue(versioned.isFound);
        assertEquals(0, count("SELECT COUNT(*) FROM pending_lookups WHERE phone = ?", "0915550000"));
        // A later save without a version keeps the stored one and queues nothing.
        CallerRecord again = cache.saveLookupResult("0915550000", "Laila", "professional", false, false, false,
                "", "", "", true, "", "Clinic", "", "", "", "", false);
        assertEquals("d1", again.dataVersion);
        assertEquals("i1", again.imageVersion);
        // Each save counts as a sighting, so the second save gives 2.
        assertEquals(2, again.timesSeen);
        assertEquals(0, count("SELECT COUNT(*) FROM pending_lookups WHERE phone = ?", "0915550000"));
        // An invalid number yields null and stores nothing.
        assertNull(cache.saveLookupResult("12345", "x", "person", false, false, false, "", "", "", false, "", "", "", "", "", "", false));
    }

    @Test
    public void markSeenCountsKnownNumbersOnly() {
        cache.storeResult(result("0923456789", "Al Noor", false, "d1", "i1"));
        // markSeen takes the +218 form, raises the count from 1 to 2 and returns the whole record,
        // name and versions included.
        CallerRecord seen = cache.markSeen("+218923456789");
        assertEquals(2, seen.timesSeen);
        assertEquals("Al Noor", seen.displayName);
        assertEquals("i1", seen.imageVersion);
        assertEquals(3, cache.markSeen("0923456789").timesSeen);
        // The incremented count reaches the database, not only memory.
        assertEquals(3, fromDatabase("0923456789").timesSeen);
        // An unknown number gives null, and no row is created for it.
        assertNull(cache.markSeen("0912345678"));
        assertEquals(0, count("SELECT COUNT(*) FROM caller_cache WHERE phone = ?", "0912345678"));
    }

    @Test
    public void pendingLookupsAreUpsertedCountedAndRemoved() {
        // The first two calls hit one normalized number: first_seen_at keeps 1000, last_seen_at
        // becomes 5000 and times_seen becomes 2; "bad" is ignored, leaving 2 rows.
        cache.upsertPendingLookup("+218912345678", 1000L);
        cache.upsertPendingLookup("0912345678", 5000L);
        cache.upsertPendingLookup("0923456789", 7000L);
        cache.upsertPendingLookup("bad", 7000L);
        assertEquals(2, count("SELECT COUNT(*) FROM pending_lookups"));
        assertEquals(1, count("SELECT COUNT(*) FROM pending_lookups WHERE phone = '0912345678' AND first_seen_at = 1000 AND last_seen_at = 5000 AND times_seen = 2 AND attempt_count = 0"));
        // Each call adds one attempt per listed number, so 0912345678 reaches 2 and 0923456789
        // reaches 1.
        cache.incrementAttempts(new ArrayList<>(Arrays.asList("0912345678", "0923456789")));
        cache.incrementAttempts(new ArrayList<>(Arrays.asList("0912345678")));
        assertEquals(2, count("SELECT attempt_count FROM pending_lookups WHERE phone = '0912345678'"));
        assertEquals(1, count("SELECT attempt_count FROM pending_lookups WHERE phone = '0923456789'"));
        // The spaced form is normalized before the delete.
        cache.removePending("+218 91 234 5678");
        assertEquals(0, count("SELECT COUNT(*) FROM pending_lookups WHERE phone = '0912345678'"));
        // A stored result takes the number off the queue.
        cache.storeResult(result("0923456789", "Al Noor", false, "d1", "i1"));
        assertEquals(0, count("SELECT COUNT(*) FROM pending_lookups"));
    }

    @Test
    public void cacheImageWritesFileAndPointsRowAtIt() throws Exception {
        cache.storeResult(result("0923456789", "Al Noor", false, "d1", "i1"));
        // The bytes go into a file under filesDir/caller_cache_images, and the returned path is
        // what the row then points at.
        String first = cache.cacheImage(new byte[]{1, 2, 3}, "0923456789", "i1");
        File dir = new File(context.getFilesDir(), "caller_cache_images");
        assertEquals(dir.getCanonicalPath(), new File(first).getParentFile().getCanonicalPath());
        assertArrayEquals(new byte[]{1, 2, 3}, java.nio.file.Files.readAllBytes(new File(first).toPath()));
        // The memory record gains the path and the image version but keeps its other fields, and
        // timesSeen stays 1, so caching an image is not counted as a sighting.
        CallerRecord inMemory = cache.getCachedRecord("0923456789");
        assertEquals(first, inMemory.imagePath);
        assertEquals("i1", inMemory.cachedImageVersion);
        assertEquals(1, inMemory.timesSeen);
        assertEquals("Al Noor", inMemory.displayName);
        assertEquals(first, fromDatabase("0923456789").imagePath);

        // A new image version gets a new path, and the earlier file is removed.
        String second = cache.cacheImage(new byte[]{4}, "0923456789", "i2");
        assertNotEquals(first, second);
        assertFalse("replaced image is deleted", new File(first).exists());
        assertEquals("i2", fromDatabase("0923456789").cachedImageVersion);
        // Empty bytes or a blank version give null.
        assertNull(cache.cacheImage(new byte[0], "0923456789", "i3"));
        assertNull(cache.cacheImage(new byte[]{1}, "0923456789", " "));
    }

    @Test
    public void overlayHistoryIsJoinedWithTheCache() throws Exception {
        cache.storeResult(result("0923456789", "Al Noor", false, "d1", "i1"));
        // The two forms of one number merge into one history row with times_seen 2; a number the
        // cache doesn't know still gets a row with default fields.
        cache.recordOverlayShown("+218923456789");
        cache.recordOverlayShown("0923456789");
        cache.recordOverlayShown("0912345678");
        Map<String, Map<?, ?>> rows = new HashMap<>();
        // getOverlayHistory is static and returns rows as maps keyed by column name; they are
        // indexed by phone here.
        for (Object row : DalbeVex.getOverlayHistory(cache)) {
            rows.put((String) ((Map<?, ?>) row).get("phone"), (Map<?, ?>) row);
        }
        assertEquals(2, rows.size());
        Map<?, ?> known = rows.get("0923456789");
        assertEquals("Al Noor", known.get("name"));
        assertEquals("business", known.get("entity_type"));
        assertEquals(true, known.get("is_vip"));
        assertEquals(true, known.get("is_found"));
        assertEquals(2, known.get("times_seen"));
        assertEquals("Pharmacy", known.get("category_name"));
        assertTrue((Long) known.get("last_seen_at") >= (Long) known.get("first_seen_at"));
        Map<?, ?> unknown = rows.get("0912345678");
        assertEquals("", unknown.get("name"));
        assertEquals("person", unknown.get("entity_type"));
        assertEquals(false, unknown.get("is_found"));
        assertEquals(1, unknown.get("times_seen"));
    }

    @Test
    public void clearAllBumpsGenerationAndEmptiesEverything() throws Exception {
        cache.storeResult(result("0923456789", "Al Noor", false, "d1", "i1"));
        String image = cache.cacheImage(new byte[]{1}, "0923456789", "i1");
        cache.recordOverlayShown("0923456789");
        cache.upsertPendingLookup("0912345678", 1L);
        // clearAll must raise the generation by exactly one, and isGeneration must then reject the
        // old value.
        long generation = cache.getGeneration();
        cache.clearAll();
        assertEquals(generation + 1, cache.getGeneration());
        assertFalse(cache.isGeneration(generation));
        // One query sums the row counts of all three tables, so the expected total is 0.
        assertEquals(0, count("SELECT (SELECT COUNT(*) FROM caller_cache) + (SELECT COUNT(*) FROM caller_overlay_history) + (SELECT COUNT(*) FROM pending_lookups)"));
        assertTrue(cache.recordCache.isEmpty());
        assertNull(cache.getCachedRecord("0923456789"));
        assertFalse(new File(image).exists());
        // The image directory may be gone (list returns null) or left empty.
        String[] left = new File(context.getFilesDir(), "caller_cache_images").list();
        assertTrue(left == null || left.length == 0);
    }

    @Test
    public void trimCacheCutsOldestRowsAbove50000() throws Exception {
        cache.storeResult(result("0923456789", "Al Noor", false, "d1", "i1"));
        String image = cache.cacheImage(new byte[]{1}, "0923456789", "i1");
        SQLiteDatabase db = cache.database.getWritableDatabase();
        // The stored row is set to last_seen_at 0 to make it the oldest; 50000 more rows with
        // last_seen_at 1 to 50000 follow, 50001 in all.
        db.execSQL("UPDATE caller_cache SET last_seen_at = 0");
        // The transaction makes the 50000 inserts a single batch.
        db.beginTransaction();
        SQLiteStatement insert = db.compileStatement("INSERT INTO caller_cache (phone, last_seen_at) VALUES (?, ?)");
        for (int i = 1; i <= 50000; i++) {
            // Gives ten-digit numbers such as 0910000001.
            insert.bindString(1, "09100" + String.format("%05d", i));
            insert.bindLong(2, i);
            insert.executeInsert();
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        // Reset again right before trimming, as in setUp.
        DalbeVex.lastPruneAt = 0L;
        cache.trimCache();
        // Trimming to 45000 removes 5001 rows, the oldest first: the row at 0 and those at 1 to
        // 5000, so the smallest last_seen_at left is 5001.
        assertEquals(45000, count("SELECT COUNT(*) FROM caller_cache"));
        assertEquals(5001, count("SELECT MIN(last_seen_at) FROM caller_cache"));
        assertFalse("image of a trimmed row is deleted", new File(image).exists());
        // Trimming also empties the memory cache.
        assertTrue(cache.recordCache.isEmpty());
    }
}
