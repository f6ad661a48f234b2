package app.dalbevex;

import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.Logger;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkRequest;
import androidx.work.impl.WorkContinuationImpl;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.model.WorkSpec;
import androidx.work.impl.utils.NetworkRequestCompat;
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
 * Both constraint sets pass NetworkType.CONNECTED and differ only in the fifth argument, which is
 * false in networkConstraints and true in refreshConstraints. Periodic and immediate refreshes
 * share refreshConstraints, and pending lookups use networkConstraints.
 */
public abstract class CallerRefreshScheduler {
    public static final Constraints networkConstraints = new Constraints(
        new NetworkRequestCompat(null),
        NetworkType.CONNECTED,
        false,
        false,
        false,
        false,
        -1L,
        -1L,
        CollectionsKt.toSet(new LinkedHashSet())
    );
    public static final Constraints refreshConstraints = new Constraints(
        new NetworkRequestCompat(null),
        NetworkType.CONNECTED,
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
                WorkRequest.Builder builder = new PeriodicWorkRequest.Builder(CallerRefreshWorker.class);
                WorkSpec workSpec = builder.workSpec;
                // 12 hours is 43,200,000 ms and 2 hours is 7,200,000 ms. Both are far above the
                // 900,000 ms (15 min) and 300,000 ms (5 min) floors checked below.
                long intervalMillis = unit.toMillis(12L);
                long flexMillis = unit.toMillis(2L);
                String tag = WorkSpec.TAG;
                // Clamp the interval and flex durations to the allowed minimums
                if (intervalMillis < 900000L) {
                    Logger.get().warning(tag, "Interval duration lesser than minimum allowed value; Changed to 900000");
                }
                // The interval is raised to at least 900,000 ms before the flex is bounded,
                // because the flex check reads the clamped workSpec.intervalDuration.
                workSpec.intervalDuration = intervalMillis >= 900000L ? intervalMillis : 900000L;
                if (flexMillis < 300000L) {
                    Logger.get().warning(tag, "Flex duration lesser than minimum allowed value; Changed to 300000");
                }
                if (flexMillis > workSpec.intervalDuration) {
                    Logger.get().warning(tag, "Flex duration greater than interval duration; Changed to " + intervalMillis);
                }
                workSpec.flexDuration = RangesKt.coerceIn(flexMillis, 300000L, workSpec.intervalDuration);
                WorkRequest.Builder constrained = builder.setConstraints(refreshConstraints);
                // Initial delay of 30 seconds
                PeriodicWorkRequest workRequest = (PeriodicWorkRequest) constrained.setInitialDelay(30L).build();
                // The application context is used so the scheduled work holds no reference to a
                // shorter-lived caller context.
                Context applicationContext = context.getApplicationContext();
                Intrinsics.checkNotNullExpressionValue("getApplicationContext(...)", applicationContext);
                WorkManagerImpl workManager = WorkManagerImpl.getInstance(applicationContext);
                List requests = Collections.singletonList(workRequest);
                // The fixed name "weltatra_caller_refresh_periodic" and ExistingWorkPolicy.KEEP are what
                // repeated calls share. Renaming it separates new calls from work already
                // scheduled under the old name.
                new WorkContinuationImpl(workManager, "weltatra_caller_refresh_periodic", ExistingWorkPolicy.KEEP, requests, 0).enqueue();
            }
        }
    }

    /**
     * Queues a one-off PendingLookupWorker under "weltatra_pending_caller_lookup" after 15 seconds.
     * It uses networkConstraints rather than refreshConstraints.
     */
    public static void enqueuePendingLookup(Context context) {
        if (CallerLookupClient.hasValidSession(context)) {
            WorkRequest.Builder builder = new OneTimeWorkRequest.Builder(PendingLookupWorker.class).setConstraints(networkConstraints);
            // Initial delay of 15 seconds
            OneTimeWorkRequest request = (OneTimeWorkRequest) builder.setInitialDelay(15L).build();
            Context applicationContext = context.getApplicationContext();
            Intrinsics.checkNotNullExpressionValue("getApplicationContext(...)", applicationContext);
            WorkManagerImpl.getInstance(applicationContext).enqueueUniqueWork("weltatra_pending_caller_lookup", request);
        }
    }

    /**
     * Queues a one-off CallerRefreshWorker under "weltatra_caller_refresh_now" after 30 seconds,
     * with the same constraints as the periodic refresh.
     */
    public static void enqueueRefreshNow(Context context) {
        if (CallerLookupClient.hasValidSession(context)) {
            WorkRequest.Builder builder = new OneTimeWorkRequest.Builder(CallerRefreshWorker.class).setConstraints(refreshConstraints);
            // Initial delay of 30 seconds
            OneTimeWorkRequest request = (OneTimeWorkRequest) builder.setInitialDelay(30L).build();
            Context applicationContext = context.getApplicationContext();
            Intrinsics.checkNotNullExpressionValue("getApplicationContext(...)", applicationContext);
            WorkManagerImpl.getInstance(applicationContext).enqueueUniqueWork("weltatra_caller_refresh_now", request);
        }
    }
}
