/*
 * Shared setup for overlay tests. It starts LookupApiServer with the stub file, a token and a uid,
 * stores the same token and uid in preferences, and grants overlay permission. It also resets
 * static state in DalbeVex, CallerDatabaseHelper, PhoneCallReceiver and CallOverlayController.
 * Teardown resets the call config, drains outstanding work and only then stops the server. The
 * helpers expose the open windows, the shown text and database counts.
 */
package app.overlay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import app.dalbevex.CallerDatabaseHelper;
import app.dalbevex.DalbeVex;

import com.weltatra.weltatra.PhoneCallReceiver;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import lookupapi.LookupApiServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** Lookup server running, credentials stored, overlay permission granted, shared state cleared. */
public abstract class OverlayTestBase {
    protected LookupApiServer api;
    protected Application app;
    protected SharedPreferences prefs;

    @Before
    public void startServerAndLogIn() throws Exception {
        // The token and uid must match the values written to preferences below.
        api = LookupApiServer.start("stubs/lookupapi/callers.json", "token-1", "uid-1");
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE);
        prefs.edit().putString("flutter.auth_token", "token-1").putString("flutter.installation_uid", "uid-1").commit();
        ShadowSettings.setCanDrawOverlays(true);
        // The shared state outlives a test.
        DalbeVex.instance = null;
        CallerDatabaseHelper.instance = null;
        PhoneCallReceiver.callStateListener = null;
        PhoneCallReceiver.stateTracker.consumeFlag(0);
        PhoneCallReceiver.callConfig.reset();
        CallOverlayController.resetCallerState();
        CallOverlayController.clearOverlayViews();
    }

    @After
    public void stopServer() throws Exception {
        PhoneCallReceiver.callConfig.reset();
        // Draining first lets queued lookups and writes finish before the server stops.
        settle();
        api.stop();
        DalbeVex.instance = null;
        CallerDatabaseHelper.instance = null;
    }

    /** Lets the lookups, image loads, history writes and main-thread updates run out. */
    protected void settle() throws Exception {
        // A fixed number of rounds is run because work on one executor can queue more on the other
        // or on the main thread.
        for (int round = 0; round < 6; round++) {
            flush(PhoneCallReceiver.callExecutor);
            flush(PhoneCallReceiver.backgroundExecutor);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void flush(ExecutorService executor) throws Exception {
        // Waits up to 20 seconds for an empty task to pass through the executor; get throws if it
        // doesn't.
        executor.submit(() -> { }).get(20, TimeUnit.SECONDS);
    }

    /** Queues a task that holds the lookup executor: {started, release}. */
    protected static CountDownLatch[] holdLookups() {
        // The first latch signals that the task has started and the second releases it; the task
        // gives up after 20 seconds or on interrupt.
        CountDownLatch[] latches = {new CountDownLatch(1), new CountDownLatch(1)};
        PhoneCallReceiver.callExecutor.execute(() -> {
            latches[0].countDown();
            try {
                latches[1].await(20, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
        });
        return latches;
    }

    protected List<View> windows() {
        // The shadow window manager lists the views currently added as windows.
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    protected static String shownName() {
        return PhoneCallReceiver.primaryTextView.getText().toString();
    }

    protected static String text(TextView view) {
        return view.getText().toString();
    }

    protected long count(String sql, String... args) {
        // Goes through getInstance, which builds a new cache if setup left the instance null.
        return DatabaseUtils.longForQuery(DalbeVex.phoneLock.getInstance(app).database.getReadableDatabase(), sql, args);
    }
}
