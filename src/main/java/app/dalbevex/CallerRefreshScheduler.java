package app.dalbevex;

import I0.B_2;
import I0.C_2;
import I0.F_2;
import I0.t_2;
import I0.u_2;
import I0.v_2;

import J0.y_2;

import android.content.Context;

import com.weltatra.weltatra.callerdata.CallerRefreshWorker;
import com.weltatra.weltatra.callerdata.PendingLookupWorker;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;
import runtime.Intrinsics;
import kotlin.collections.CollectionsKt;
import kotlin.ranges.RangesKt;

/**
 * Both constraint sets pass t_2.CONNECTED and differ only in the fifth argument, which is true
 * here and false in refreshConstraints. Periodic and immediate refreshes share refreshConstraints,
 * and pending lookups use this one.
 */
public abstract class CallerRefreshScheduler {
    public static final I0.e_2 networkConstraints = new I0.e_2(
        new R0.e_2(null),
        t_2.CONNECTED,
        false,
        false,
        false,
        false,
        -1L,
        -1L,
        CollectionsKt.toSet(new LinkedHashSet())
    );
    public static final I0.e_2 refreshConstraints = new I0.e_2(
        new R0.e_2(null),
        t_2.CONNECTED,
        false,
        false,
        true,
        false,
        -1L,
        -1L,
        CollectionsKt.toSet(new LinkedHashSet())
    );

    /**
     * Schedules CallerRefreshWorker every 12 hours with a 2-hour flex and a 30-second initial
     * delay. Nothing is scheduled without a valid session.
     */
    public static void schedulePeriodicRefresh(Context context) {
        if (CallerLookupClient.hasValidSession(context)) {
            if (CallerLookupClient.hasValidSession(context)) {
                TimeUnit unit = TimeUnit.HOURS;
                Intrinsics.checkNotNullParameter("repeatIntervalTimeUnit", unit);
                F_2 builder = new B_2(CallerRefreshWorker.class);
                Q0.o_2 workSpec = (Q0.o_2) builder.c;
                // 12 hours is 43,200,000 ms and 2 hours is 7,200,000 ms. Both are far above the
                // 900,000 ms (15 min) and 300,000 ms (5 min) floors checked below.
                long intervalMillis = unit.toMillis(12L);
                long flexMillis = unit.toMillis(2L);
                String tag = Q0.o_2.z;
                // Clamp the interval and flex durations to the allowed minimums
                if (intervalMillis < 900000L) {
                    I0.s_2.e().h(tag, "Interval duration lesser than minimum allowed value; Changed to 900000");
                }
                // The interval is raised to at least 900,000 ms before the flex is bounded,
                // because the flex check reads the clamped workSpec.h.
                workSpec.h = intervalMillis >= 900000L ? intervalMillis : 900000L;
                if (flexMillis < 300000L) {
                    I0.s_2.e().h(tag, "Flex duration lesser than minimum allowed value; Changed to 300000");
                }
                if (flexMillis > workSpec.h) {
                    I0.s_2.e().h(tag, "Flex duration greater than interval duration; Changed to " + intervalMillis);
                }
                workSpec.i = RangesKt.coerceIn(flexMillis, 300000L, workSpec.h);
                F_2 constrained = (B_2) builder.i(refreshConstraints);
                // Initial delay of 30 seconds
                C_2 workRequest = (C_2) ((B_2) constrained.h(30L)).c();
                // The application context is used so the scheduled work holds no reference to a
                // shorter-lived caller context.
                Context applicationContext = context.getApplicationContext();
                Intrinsics.checkNotNullExpressionValue("getApplicationContext(...)", applicationContext);
                y_2 workManager = y_2.c0(applicationContext);
                List requests = Collections.singletonList(workRequest);
                // The fixed name "weltatra_caller_refresh_periodic" and I0.j_2.KEEP are what
                // repeated calls share. Renaming it separates new calls from work already
                // scheduled under the old name.
                new J0.r_2(workManager, "weltatra_caller_refresh_periodic", I0.j_2.KEEP, requests, 0).W();
            }
        }
    }

    /**
     * Queues a one-off PendingLookupWorker under "weltatra_pending_caller_lookup" after 15 seconds.
     * It uses networkConstraints rather than refreshConstraints.
     */
    public static void enqueuePendingLookup(Context context) {
        if (CallerLookupClient.hasValidSession(context)) {
            F_2 builder = (u_2) new u_2(PendingLookupWorker.class).i(networkConstraints);
            // Initial delay of 15 seconds
            v_2 request = (v_2) ((u_2) builder.h(15L)).c();
            Context applicationContext = context.getApplicationContext();
            Intrinsics.checkNotNullExpressionValue("getApplicationContext(...)", applicationContext);
            y_2.c0(applicationContext).p("weltatra_pending_caller_lookup", request);
        }
    }

    /**
     * Queues a one-off CallerRefreshWorker under "weltatra_caller_refresh_now" after 30 seconds,
     * with the same constraints as the periodic refresh.
     */
    public static void enqueueRefreshNow(Context context) {
        if (CallerLookupClient.hasValidSession(context)) {
            F_2 builder = (u_2) new u_2(CallerRefreshWorker.class).i(refreshConstraints);
            // Initial delay of 30 seconds
            v_2 request = (v_2) ((u_2) builder.h(30L)).c();
            Context applicationContext = context.getApplicationContext();
            Intrinsics.checkNotNullExpressionValue("getApplicationContext(...)", applicationContext);
            y_2.c0(applicationContext).p("weltatra_caller_refresh_now", request);
        }
    }
}
