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

@RunWith(RobolectricTestRunner.class)
public class WorkConstraintsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);
    private final J0.y_2 workManager = J0.y_2.c0(context);
    private final n0.a_2 connection = workManager.f.connection;

    public static class CountingWorker extends I0.Worker {
        static final AtomicInteger runs = new AtomicInteger();

        public CountingWorker(Context context) {
            super(context);
        }

        @Override
        public void doWork() {
            runs.incrementAndGet();
        }
    }

    private static Q0.o_2 spec(I0.e_2 constraints) {
        return new I0.u_2(CountingWorker.class).i(constraints).c;
    }

    private long query(String sql, String... args) {
        try (Cursor cursor = workManager.f.db.rawQuery(sql, args)) {
            return cursor.moveToFirst() ? cursor.getLong(0) : -1L;
        }
    }

    @Test
    public void networkControllerPicksNetworkWorkAndBuildsItsFlow() {
        NetworkConstraintController controller = new NetworkConstraintController(connectivity);
        I0.e_2 request = new I0.e_2(new R0.e_2(new NetworkRequest.Builder().build()), I0.t_2.NOT_REQUIRED, false, false, false, false, -1L, -1L, Collections.emptySet());
        assertTrue(controller.b(spec(CallerRefreshScheduler.networkConstraints)));
        assertTrue(controller.b(spec(request)));
        assertFalse(controller.b(new Q0.o_2("id", "worker")));
        b4.c_2 flow = controller.a(request);
        assertSame(request, flow.block.constraints);
        assertSame(controller, flow.block.controller);
        assertEquals(-2, flow.capacity);
        assertEquals(a4.a_2.SUSPEND, flow.onBufferOverflow);
    }

    @Test
    public void callbackTaskUnregistersOnlyARegisteredCallback() {
        M0.e_2 callback = new M0.e_2();
        connectivity.registerNetworkCallback(new NetworkRequest.Builder().build(), callback);
        Ref.BooleanRef registered = new Ref.BooleanRef();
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
        connectivity.registerNetworkCallback(new NetworkRequest.Builder().build(), M0.l_2.a);
        M0.l_2.c.put(first, "a");
        M0.l_2.c.put(second, "b");
        M0.l_2.e = true;
        M0.l_2.d = "state";
        new ConstraintCleanupTask(0, first, connectivity).invoke();
        assertTrue(shadowOf(connectivity).getNetworkCallbacks().contains(M0.l_2.a));
        new ConstraintCleanupTask(0, second, connectivity).invoke();
        assertFalse(shadowOf(connectivity).getNetworkCallbacks().contains(M0.l_2.a));
        assertFalse(M0.l_2.e);
        assertNull(M0.l_2.d);

        AtomicInteger stops = new AtomicInteger();
        O0.f_2 tracker = new O0.f_2() {
            @Override
            public void d() {
                stops.incrementAndGet();
            }
        };
        N0.a_2 one = new N0.a_2() {};
        N0.a_2 two = new N0.a_2() {};
        tracker.d.add(one);
        tracker.d.add(two);
        N0.c_2 controller = new N0.c_2(tracker);
        new ConstraintCleanupTask(1, controller, one).invoke();
        new ConstraintCleanupTask(1, controller, one).invoke();
        assertEquals(0, stops.get());
        new ConstraintCleanupTask(1, controller, two).invoke();
        assertEquals(1, stops.get());
    }

    @Test
    public void cleanupTaskCancelsTheWorkWithItsIdAndOthersStillRun() throws Exception {
        I0.v_2 cancelled = (I0.v_2) new I0.u_2(CountingWorker.class).h(5L).c();
        I0.v_2 kept = (I0.v_2) new I0.u_2(CountingWorker.class).h(5L).c();
        workManager.p("cancelled", cancelled);
        workManager.p("kept", kept);
        CountingWorker.runs.set(0);
        new ConstraintCleanupTask(2, cancelled.a.id, workManager).invoke();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        for (int i = 0; i < 500 && query("SELECT state FROM workspec WHERE id = ?", kept.a.id) != 2; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, query("SELECT state FROM workspec WHERE id = ?", kept.a.id));
        assertEquals(5, query("SELECT state FROM workspec WHERE id = ?", cancelled.a.id));
        assertEquals(1, CountingWorker.runs.get());
    }

    @Test
    public void transactionActionsWriteThroughTheirDao() {
        Q0.o_2 spec = spec(CallerRefreshScheduler.networkConstraints);
        new DatabaseTransactionAction(1, new Q0.c_2(), new Q0.a_2(spec.id, "before")).invoke(connection);
        new DatabaseTransactionAction(2, new Q0.e_2(), new Q0.d_2("last_run", 42L)).invoke(connection);
        new DatabaseTransactionAction(3, new Q0.i_2(), new Q0.g_2(spec.id, 7)).invoke(connection);
        new DatabaseTransactionAction(4, new Q0.l_2(), new Q0.k_2("refresh", spec.id)).invoke(connection);
        new DatabaseTransactionAction(7, new Q0.r_2(), spec).invoke(connection);
        new DatabaseTransactionAction(8, new Q0.t_2(), new Q0.s_2("caller", spec.id)).invoke(connection);
        assertEquals(1, query("SELECT COUNT(*) FROM dependency WHERE work_spec_id = ? AND prerequisite_id = 'before'", spec.id));
        assertEquals(42, query("SELECT long_value FROM preference WHERE key = 'last_run'"));
        assertEquals(7, query("SELECT system_id FROM systemidinfo WHERE work_spec_id = ?", spec.id));
        assertEquals(1, query("SELECT COUNT(*) FROM workname WHERE name = 'refresh' AND work_spec_id = ?", spec.id));
        assertEquals(0, query("SELECT state FROM workspec WHERE id = ?", spec.id));
        assertEquals(1, query("SELECT COUNT(*) FROM worktag WHERE tag = 'caller' AND work_spec_id = ?", spec.id));

        assertEquals(1, new DatabaseTransactionAction(5, I0.D_2.CANCELLED, spec.id).invoke(connection));
        assertEquals(5, query("SELECT state FROM workspec WHERE id = ?", spec.id));
        assertEquals(0, new DatabaseTransactionAction(5, I0.D_2.RUNNING, "missing").invoke(connection));

        I0.f_2 output = new I0.f_2(Collections.singletonMap("refreshed", 3));
        new DatabaseTransactionAction(6, output, spec.id).invoke(connection);
        try (Cursor cursor = workManager.f.db.rawQuery("SELECT output FROM workspec WHERE id = ?", new String[]{spec.id})) {
            cursor.moveToFirst();
            assertArrayEquals(n4.a_2.W(output), cursor.getBlob(0));
        }
    }

    @Test
    public void transactionActionsForJobsAndHandlers() {
        Y3.h0_2 job = new Y3.h0_2();
        a4.s_2 channel = new a4.s_2();
        M0.c_2 state = new M0.c_2();
        new DatabaseTransactionAction(0, job, channel).invoke(state);
        assertTrue(job.isCancelled);
        assertSame(state, channel.sent.peek());

        Handler handler = new Handler(Looper.getMainLooper());
        AtomicInteger resumed = new AtomicInteger();
        D.a_2 resume = new D.a_2(resumed::incrementAndGet);
        handler.postDelayed(resume, 1000L);
        new DatabaseTransactionAction(10, new Z3.d_2(handler), resume).invoke(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0, resumed.get());
    }
}
