/*
 * Robolectric tests for WorkManager constraint plumbing: which specs the network controller tracks
 * and the flow it builds, and how callback and cleanup tasks unregister network callbacks and stop
 * a tracker only with its last listener. They also cover cancelling one unique work by id and the
 * numbered DatabaseTransactionAction kinds that insert through DAOs, update state and output,
 * cancel a job or remove a posted runnable. Results are read back from the work database through
 * raw SQL.
 */
package app.constraints;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkRequest;
import android.os.Handler;
import android.os.Looper;

import app.dalbevex.CallerRefreshScheduler;

import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.jvm.internal.Ref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import androidx.sqlite.SQLiteConnection;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.Worker;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.constraints.ConstraintNetworkCallback;
import androidx.work.impl.constraints.ConstraintsState;
import androidx.work.impl.constraints.SharedNetworkCallback;
import androidx.work.impl.constraints.controllers.BaseConstraintController;
import androidx.work.impl.constraints.controllers.ConstraintListener;
import androidx.work.impl.constraints.trackers.ConstraintTracker;
import androidx.work.impl.model.Dependency;
import androidx.work.impl.model.DependencyDao;
import androidx.work.impl.model.Preference;
import androidx.work.impl.model.PreferenceDao;
import androidx.work.impl.model.SystemIdInfo;
import androidx.work.impl.model.SystemIdInfoDao;
import androidx.work.impl.model.WorkName;
import androidx.work.impl.model.WorkNameDao;
import androidx.work.impl.model.WorkSpec;
import androidx.work.impl.model.WorkSpecDao;
import androidx.work.impl.model.WorkTag;
import androidx.work.impl.model.WorkTagDao;
import androidx.work.impl.utils.NetworkRequestCompat;
import kotlinx.coroutines.JobImpl;
import kotlinx.coroutines.android.HandlerContext;
import kotlinx.coroutines.android.ResumeRunnable;
import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.channels.ProducerCoroutine;
import kotlinx.coroutines.flow.CallbackFlowBuilder;

@RunWith(RobolectricTestRunner.class)
public class WorkConstraintsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);
    /**
     * The WorkManagerImpl singleton for the application context, whose database backs both the raw
     * queries and the DAO writes.
     */
    private final WorkManagerImpl workManager = WorkManagerImpl.getInstance(context);
    /**
     * The connection that DatabaseTransactionAction kinds 1 to 8 receive in invoke.
     */
    private final SQLiteConnection connection = workManager.workDatabase.connection;

    public static class CountingWorker extends Worker {
        /**
         * Static and shared by every instance, so a test must reset it before counting runs.
         */
        static final AtomicInteger runs = new AtomicInteger();

        public CountingWorker(Context context) {
            super(context);
        }

        @Override
        public void doWork() {
            runs.incrementAndGet();
        }
    }

    /**
     * Reads workSpec straight off the builder without calling build.
     */
    private static WorkSpec spec(Constraints constraints) {
        return new OneTimeWorkRequest.Builder(CountingWorker.class).setConstraints(constraints).workSpec;
    }

    /**
     * Returns the first column of the first row as a long, or -1 when there is no row;
     * try-with-resources closes the cursor even if reading it throws.
     */
    private long query(String sql, String... args) {
        try (Cursor cursor = workManager.workDatabase.db.rawQuery(sql, args)) {
            return cursor.moveToFirst() ? cursor.getLong(0) : -1L;
        }
    }

    @Test
    public void networkControllerPicksNetworkWorkAndBuildsItsFlow() {
        NetworkConstraintController controller = new NetworkConstraintController(connectivity);
        // Pairs a default NetworkRequest with type NOT_REQUIRED, four false flags, -1 for both
        // long values and an empty set.
        Constraints request = new Constraints(new NetworkRequestCompat(new NetworkRequest.Builder().build()), NetworkType.NOT_REQUIRED, false, false, false, false, -1L, -1L, Collections.emptySet());
        assertTrue(controller.hasConstraint(spec(CallerRefreshScheduler.networkConstraints)));
        // This spec is accepted although its type is NOT_REQUIRED, so a non-null request is enough
        // for the controller.
        assertTrue(controller.hasConstraint(spec(request)));
        // A bare WorkSpec carries no network requirement, so the controller ignores it.
        assertFalse(controller.hasConstraint(new WorkSpec("id", "worker")));
        CallbackFlowBuilder flow = controller.track(request);
        assertSame(request, flow.block.constraints);
        assertSame(controller, flow.block.controller);
        // -2 is the kotlinx Channel.BUFFERED capacity, and SUSPEND makes a sender wait while the
        // buffer is full.
        assertEquals(-2, flow.capacity);
        assertEquals(BufferOverflow.SUSPEND, flow.onBufferOverflow);
    }

    @Test
    public void callbackTaskUnregistersOnlyARegisteredCallback() {
        ConstraintNetworkCallback callback = new ConstraintNetworkCallback();
        connectivity.registerNetworkCallback(new NetworkRequest.Builder().build(), callback);
        Ref.BooleanRef registered = new Ref.BooleanRef();
        // With the flag false the task leaves the callback registered; once the flag flips, the
        // same call unregisters it.
        new ConstraintCallbackTask(registered, connectivity, callback, 0).invoke();
        assertTrue(shadowOf(connectivity).getNetworkCallbacks().contains(callback));
        registered.element = true;
        new ConstraintCallbackTask(registered, connectivity, callback, 0).invoke();
        assertFalse(shadowOf(connectivity).getNetworkCallbacks().contains(callback));
    }

    @Test
    public void cleanupTaskDropsSharedCallbackAndTrackerWithTheLastListener() {
        DatabaseTransactionAction first = new DatabaseTransactionAction(0, null, null);
        DatabaseTransactionAction second = new DatabaseTransactionAction(0, null, null);
        connectivity.registerNetworkCallback(new NetworkRequest.Builder().build(), SharedNetworkCallback.INSTANCE);
        // The listener map and its flags are static, so the test builds this shared state itself
        // before removing listeners.
        SharedNetworkCallback.listeners.put(first, "a");
        SharedNetworkCallback.listeners.put(second, "b");
        SharedNetworkCallback.isRegistered = true;
        SharedNetworkCallback.lastNetwork = "state";
        // Removing one of two listeners keeps the shared callback registered.
        new ConstraintCleanupTask(0, first, connectivity).invoke();
        assertTrue(shadowOf(connectivity).getNetworkCallbacks().contains(SharedNetworkCallback.INSTANCE));
        // Removing the last listener unregisters the callback and clears isRegistered and
        // lastNetwork.
        new ConstraintCleanupTask(0, second, connectivity).invoke();
        assertFalse(shadowOf(connectivity).getNetworkCallbacks().contains(SharedNetworkCallback.INSTANCE));
        assertFalse(SharedNetworkCallback.isRegistered);
        assertNull(SharedNetworkCallback.lastNetwork);

        AtomicInteger stops = new AtomicInteger();
        ConstraintTracker tracker = new ConstraintTracker() {
            @Override
            public void stopTracking() {
                stops.incrementAndGet();
            }
        };
        ConstraintListener one = new ConstraintListener() {};
        ConstraintListener two = new ConstraintListener() {};
        tracker.listeners.add(one);
        tracker.listeners.add(two);
        BaseConstraintController controller = new BaseConstraintController(tracker);
        // Kind 1 removes a listener from the controller's tracker; removing one twice still leaves
        // two in place, so tracking stops only once two is removed.
        new ConstraintCleanupTask(1, controller, one).invoke();
        new ConstraintCleanupTask(1, controller, one).invoke();
        assertEquals(0, stops.get());
        new ConstraintCleanupTask(1, controller, two).invoke();
        assertEquals(1, stops.get());
    }

    @Test
    public void cleanupTaskCancelsTheWorkWithItsIdAndOthersStillRun() throws Exception {
        // Both requests are built the same way, so the cleanup call is the only thing that
        // separates their outcomes.
        OneTimeWorkRequest cancelled = (OneTimeWorkRequest) new OneTimeWorkRequest.Builder(CountingWorker.class).setInitialDelay(5L).build();
        OneTimeWorkRequest kept = (OneTimeWorkRequest) new OneTimeWorkRequest.Builder(CountingWorker.class).setInitialDelay(5L).build();
        workManager.enqueueUniqueWork("cancelled", cancelled);
        workManager.enqueueUniqueWork("kept", kept);
        CountingWorker.runs.set(0);
        // Kind 2 cancels the work with this id through the WorkManager.
        new ConstraintCleanupTask(2, cancelled.workSpec.id, workManager).invoke();
        // Moves the main looper clock forward six seconds, and the loop then polls up to 500 times
        // with 10 ms sleeps until kept reaches state 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        for (int i = 0; i < 500 && query("SELECT state FROM workspec WHERE id = ?", kept.workSpec.id) != 2; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // In WorkManager's stored state encoding 2 is SUCCEEDED and 5 is CANCELLED, and a single
        // run in total shows that the cancelled work never started.
        assertEquals(2, query("SELECT state FROM workspec WHERE id = ?", kept.workSpec.id));
        assertEquals(5, query("SELECT state FROM workspec WHERE id = ?", cancelled.workSpec.id));
        assertEquals(1, CountingWorker.runs.get());
    }

    @Test
    public void transactionActionsWriteThroughTheirDao() {
        WorkSpec spec = spec(CallerRefreshScheduler.networkConstraints);
        // Kinds 1 to 4, 7 and 8 each insert their entity through the paired DAO on the shared
        // connection, and each query below reads one row back.
        new DatabaseTransactionAction(1, new DependencyDao(), new Dependency(spec.id, "before")).invoke(connection);
        new DatabaseTransactionAction(2, new PreferenceDao(), new Preference("last_run", 42L)).invoke(connection);
        new DatabaseTransactionAction(3, new SystemIdInfoDao(), new SystemIdInfo(spec.id, 7)).invoke(connection);
        new DatabaseTransactionAction(4, new WorkNameDao(), new WorkName("refresh", spec.id)).invoke(connection);
        new DatabaseTransactionAction(7, new WorkSpecDao(), spec).invoke(connection);
        new DatabaseTransactionAction(8, new WorkTagDao(), new WorkTag("caller", spec.id)).invoke(connection);
        assertEquals(1, query("SELECT COUNT(*) FROM dependency WHERE work_spec_id = ? AND prerequisite_id = 'before'", spec.id));
        assertEquals(42, query("SELECT long_value FROM preference WHERE key = 'last_run'"));
        assertEquals(7, query("SELECT system_id FROM systemidinfo WHERE work_spec_id = ?", spec.id));
        assertEquals(1, query("SELECT COUNT(*) FROM workname WHERE name = 'refresh' AND work_spec_id = ?", spec.id));
        // State 0 is ENQUEUED, which a freshly inserted spec keeps.
        assertEquals(0, query("SELECT state FROM workspec WHERE id = ?", spec.id));
        assertEquals(1, query("SELECT COUNT(*) FROM worktag WHERE tag = 'caller' AND work_spec_id = ?", spec.id));

        // Kind 5 sets a state by id and returns the count of changed rows: 1 for the stored spec,
        // 0 for an unknown id.
        assertEquals(1, new DatabaseTransactionAction(5, WorkInfo.State.CANCELLED, spec.id).invoke(connection));
        assertEquals(5, query("SELECT state FROM workspec WHERE id = ?", spec.id));
        assertEquals(0, new DatabaseTransactionAction(5, WorkInfo.State.RUNNING, "missing").invoke(connection));

        Data output = new Data(Collections.singletonMap("refreshed", 3));
        // Kind 6 stores the Data as serialized bytes in the spec's output column.
        new DatabaseTransactionAction(6, output, spec.id).invoke(connection);
        try (Cursor cursor = workManager.workDatabase.db.rawQuery("SELECT output FROM workspec WHERE id = ?", new String[]{spec.id})) {
            cursor.moveToFirst();
            assertArrayEquals(Data.toByteArray(output), cursor.getBlob(0));
        }
    }

    @Test
    public void transactionActionsForJobsAndHandlers() {
        JobImpl job = new JobImpl();
        ProducerCoroutine channel = new ProducerCoroutine();
        ConstraintsState state = new ConstraintsState();
        // Kind 0 cancels the job and sends the constraints state into the channel.
        new DatabaseTransactionAction(0, job, channel).invoke(state);
        assertTrue(job.isCancelled);
        assertSame(state, channel.sent.peek());

        Handler handler = new Handler(Looper.getMainLooper());
        AtomicInteger resumed = new AtomicInteger();
        ResumeRunnable resume = new ResumeRunnable(resumed::incrementAndGet);
        handler.postDelayed(resume, 1000L);
        // Kind 10 removes the runnable posted a second earlier from the handler, so idling two
        // seconds never runs it.
        new DatabaseTransactionAction(10, new HandlerContext(handler), resume).invoke(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0, resumed.get());
    }
}
