/*
 * Robolectric tests for the background caller refresh. Each test starts a LookupApiServer that
 * serves callers.json for one token and installation uid, and stores the same pair as a session in
 * the FlutterSharedPreferences store. It then checks what the work scheduler's tables and the
 * DalbeVex cache hold afterwards. setUp clears DalbeVex.instance and CallerDatabaseHelper.instance
 * before it gets the cache, so a test does not reuse objects left by an earlier test. work reads
 * one column of the work queued under a unique name straight from workspec. run moves the main
 * looper's clock past the delay and polls until that work's state is 2.
 */
package com.weltatra.weltatra.callerdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.DatabaseUtils;
import android.os.Looper;

import app.dalbevex.CallerDatabaseHelper;
import app.dalbevex.CallerRecord;
import app.dalbevex.CallerRefreshScheduler;
import app.dalbevex.DalbeVex;
import app.dalbevex.PendingLookupEntity;

import com.weltatra.weltatra.MainActivity;

import java.io.File;
import java.time.Duration;

import lookupapi.LookupApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import androidx.work.impl.WorkManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class BackgroundRefreshTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private LookupApiServer api;
    private DalbeVex cache;

    @Before
    public void setUp() throws Exception {
        // signIn stores this same token and uid, so the app's requests carry the pair this server
        // was started with.
        api = LookupApiServer.start("stubs/lookupapi/callers.json", "token-1", "uid-1");
        DalbeVex.instance = null;
        CallerDatabaseHelper.instance = null;
        cache = DalbeVex.phoneLock.getInstance(context);
    }

    @After
    public void tearDown() {
        api.stop();
    }

    private void signIn() {
        // The keys carry the flutter. prefix that Flutter's shared_preferences plugin uses. commit
        // writes synchronously, so the session is stored before any activity or worker reads it.
        context.getSharedPreferences("FlutterSharedPreferences", 0).edit()
                .putString("flutter.auth_token", "token-1").putString("flutter.installation_uid", "uid-1").commit();
    }

    private String work(String name, String column) {
        // MAX gives one value even when several specs share the name, and COALESCE turns the
        // no-row NULL into ''. The column name is pasted into the SQL, so callers pass only fixed
        // column names.
        return DatabaseUtils.stringForQuery(WorkManagerImpl.getInstance(context).workDatabase.db, "SELECT COALESCE(MAX(s." + column
                + "), '') FROM workname n JOIN workspec s ON s.id = n.work_spec_id WHERE n.name = ?", new String[]{name});
    }

    /** Lets the delay pass and waits until the one-time work under the name has finished. */
    private void run(String name, long seconds) throws InterruptedException {
        // idleFor moves Robolectric's main-looper clock forward and fires the start that
        // Schedulers posted with the work's initial delay; for example, 30 seconds covers the
        // 30000 ms delay of the refresh-now work.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        // The worker runs on a background thread and posts its finish back to the main looper, so
        // each round sleeps 10 ms and then idles the looper to run that post; 1000 rounds allow
        // roughly 10 seconds.
        for (int i = 0; i < 1000 && !work(name, "state").equals("2"); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // In workspec, 2 means succeeded; a failed one-time run leaves 3, and this assertion
        // reports it.
        assertEquals("2", work(name, "state"));
    }

    @Test
    public void startSchedulesBothRefreshesOnlyWithASessionAndKeepsTheFirstPeriodic() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // Without a stored session neither work may be queued: both ids read '', so their
        // concatenation is ''.
        assertEquals("", work("weltatra_caller_refresh_periodic", "id") + work("weltatra_caller_refresh_now", "id"));
        signIn();
        Robolectric.buildActivity(MainActivity.class).setup();
        String periodic = work("weltatra_caller_refresh_periodic", "id");
        // The values are milliseconds: a 12-hour interval, a 2-hour flex and a 30-second first
        // delay.
        assertEquals("43200000 7200000 30000", work("weltatra_caller_refresh_periodic", "interval_duration") + " "
                + work("weltatra_caller_refresh_periodic", "flex_duration") + " " + work("weltatra_caller_refresh_periodic", "initial_delay"));
        // An interval of 0 marks one-time work, which Schedulers ends as succeeded or failed
        // instead of queueing it again.
        assertEquals("0 30000", work("weltatra_caller_refresh_now", "interval_duration") + " " + work("weltatra_caller_refresh_now", "initial_delay"));
        // A third start must not replace the periodic work: under KEEP the unfinished spec stays
        // and the new request is dropped, so both the id and the single workname row remain.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(periodic, work("weltatra_caller_refresh_periodic", "id"));
        assertEquals("1", DatabaseUtils.stringForQuery(WorkManagerImpl.getInstance(context).workDatabase.db, "SELECT COUNT(*) FROM workname WHERE name = 'weltatra_caller_refresh_periodic'", null));
    }

    @Test
    public void refreshNowStoresChangedCallersWithTheirImageAndLeavesUnchangedOnes() throws Exception {
        signIn();
        // Seeds a caller whose data and image versions, d-old and i-old, are not the ones the
        // assertion below expects, so the refresh has to rewrite this record.
        cache.saveLookupResult("0912345678", "Old Name", "person", false, false, false, "", "", "", true, "", "", "", "", "d-old", "i-old", false);
        // This caller's local name must still be there after the refresh; the last assertion
        // checks it.
        cache.saveLookupResult("0923456789", "Local Noor", "business", false, false, false, "", "", "", true, "", "", "", "", "d-noor-3", "i-noor-2", false);
        CallerRefreshScheduler.enqueueRefreshNow(context);
        run("weltatra_caller_refresh_now", 30);
        CallerRecord changed = new DalbeVex(context).getCachedRecord("0912345678");
        assertEquals("Ahmed Salem d-ahmed-1 i-ahmed-1 i-ahmed-1", changed.displayName + " " + changed.dataVersion + " "
                + changed.imageVersion + " " + changed.cachedImageVersion);
        // File.length is 0 for a missing file, so this fails both when no image was written and
        // when the written image is empty.
        assertTrue(new File(changed.imagePath).length() > 0);
        assertEquals("Local Noor", new DalbeVex(context).getCachedRecord("0923456789").displayName);
    }

    @Test
    public void pendingLookupStoresKnownNumbersAndCountsAnAttemptForTheOthers() throws Exception {
        signIn();
        // Each pass records a pending number and enqueues again. Under KEEP a request is dropped
        // while the first work is unfinished, so one work handles all three numbers.
        for (String phone : new String[]{"0912345678", "0915550000", "0911111111"}) {
            DalbeVex.recordPendingNow(cache, phone);
            CallerRefreshScheduler.enqueuePendingLookup(context);
        }
        // run also asserts that the work succeeded, even though one of the three numbers is
        // unknown to the server.
        run("weltatra_pending_caller_lookup", 15);
        assertEquals("Ahmed Salem", cache.getCachedRecord("0912345678").displayName);
        assertEquals("Dr. Laila Haddad", cache.getCachedRecord("0915550000").displayName);
        PendingLookupEntity left = cache.listPendingLookups().get(0);
        assertEquals(1, cache.listPendingLookups().size());
        // The number the server does not know is the only pending entry left, and its attemptCount
        // has gone from none to 1.
        assertEquals("0911111111 1", left.phone + " " + left.attemptCount);
    }
}
