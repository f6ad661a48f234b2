/*
 * Looks up callers on a worker thread in three modes and passes what it finds to the main thread.
 * Mode 0 reads the local DalbeVex cache through markSeen and posts a CallerUiUpdateTask to show
 * the cached record. Mode 1 and the default mode query CallerLookupClient, store a non-null result
 * and post a CallerInfoUpdateTask. The cache generation is read before the network call and
 * checked again with isGeneration before storing, so a result fetched while the cache changed is
 * not written. In silent runs, a missing record or result, or a failure, marks the number pending
 * and enqueues CallerRefreshScheduler work to retry later.
 */
package app.call;

import android.content.Context;
import android.util.Log;

import app.dalbevex.DalbeVex;
import app.dalbevex.CallerLookupClient;
import app.dalbevex.CallerLookupResult;
import app.dalbevex.CallerRecord;
import app.dalbevex.CallerRefreshScheduler;
import app.overlay.CallOverlayController;
import text.StringUtils;

import com.weltatra.weltatra.PhoneCallReceiver;

public final class CallerLookupTask implements Runnable {
    /**
     * The constructor sets this from its argument order alone: (timestamp, number, context,
     * silent) gives 2, (context, number, silent, timestamp) gives 0, and (context, number,
     * timestamp, silent) gives 1.
     */
    public final int mode;
    public final long timestamp;
    public final String number;
    public final Context context;
    public final boolean silent;

    public CallerLookupTask(long timestamp, String number, android.content.Context context, boolean silent) {
        this.mode = 2;
        this.timestamp = timestamp;
        this.number = number;
        this.context = context;
        this.silent = silent;
    }

    public CallerLookupTask(android.content.Context context, String number, boolean silent, long timestamp) {
        this.mode = 0;
        this.context = context;
        this.number = number;
        this.silent = silent;
        this.timestamp = timestamp;
    }

    public CallerLookupTask(android.content.Context context, String number, long timestamp, boolean silent) {
        this.mode = 1;
        this.context = context;
        this.number = number;
        this.timestamp = timestamp;
        this.silent = silent;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                Context context = this.context;
                String number = this.number;
                boolean silent = this.silent;
                long timestamp = this.timestamp;
                try {
                    DalbeVex cache = DalbeVex.phoneLock.getInstance(context);
                    CallerRecord record = cache.markSeen(number);
                    // With no cached record, a silent run queues a background retry and a
                    // non-silent run stops here.
                    if (record == null) {
                        if (silent) {
                            DalbeVex.recordPendingNow(cache, number);
                            CallerRefreshScheduler.enqueuePendingLookup(context);
                            return;
                        }
                        return;
                    }
                    // A cached record with a blank phone counts as incomplete: in a silent run it
                    // is still shown, but it is also queued for refresh.
                    if (silent && StringUtils.isBlank(record.phone)) {
                        DalbeVex.recordPendingNow(cache, number);
                        CallerRefreshScheduler.enqueuePendingLookup(context);
                    }
                    CallSession callSession = PhoneCallReceiver.callConfig;
                    if (CallOverlayController.isSessionActive(number, timestamp)) {
                        // CallerUiUpdateTask mode 0 skips the record when lastEventTime already
                        // equals this timestamp, so a cache hit never overwrites a network result
                        // already applied for the same call.
                        PhoneCallReceiver.mainHandler.post(new CallerUiUpdateTask(timestamp, number, context, record, 0));
                        return;
                    }
                    return;
                } catch (Exception e) {
                    Log.e("WeltatraApp", "LOCAL CALLER CACHE ERROR", e);
                    return;
                }
            }
            case 1: {
                Context context = this.context;
                String number = this.number;
                long timestamp = this.timestamp;
                boolean silent = this.silent;
                DalbeVex databaseHelper = DalbeVex.phoneLock.getInstance(context);
                // The generation is read before the slow network call so that a cache change
                // during the call can be detected afterwards.
                long generation = databaseHelper.getGeneration();
                CallerLookupResult result = CallerLookupClient.lookupCaller(context, number);
                // In mode 1 a null result ends the task with no pending record and no fallback,
                // unlike the default mode.
                if (result != null) {
                    CallSession callSession = PhoneCallReceiver.callConfig;
                    // Storing requires three things: the session still matches, the call is still
                    // active, and the cache generation is unchanged since before the lookup.
                    if (CallOverlayController.isSessionActive(number, timestamp) && PhoneCallReceiver.callActive && databaseHelper.isGeneration(generation)) {
                        CallerRecord storedRecord = databaseHelper.storeResult(result);
                        // Setting lastEventTime records that this call now has a network result,
                        // which makes the cached-record updates in CallerUiUpdateTask skip
                        // themselves.
                        PhoneCallReceiver.lastEventTime = timestamp;
                        PhoneCallReceiver.mainHandler.post(new CallerInfoUpdateTask(timestamp, number, silent, result, context, storedRecord));
                        return;
                    }
                    return;
                }
                return;
            }
            default: {
                long timestamp = this.timestamp;
                String number = this.number;
                Context context = this.context;
                boolean silent = this.silent;
                CallOverlayController cacheInstance = DalbeVex.phoneLock;
                try {
                    CallSession callSession = PhoneCallReceiver.callConfig;
                    // The session is checked before the network call so a stale call costs no
                    // lookup, and checked again after the lookup returns.
                    if (CallOverlayController.isSessionActive(number, timestamp)) {
                        DalbeVex databaseHelper = cacheInstance.getInstance(context);
                        long generation = databaseHelper.getGeneration();
                        CallerLookupResult result = CallerLookupClient.lookupCaller(context, number);
                        if (result == null) {
                            // The number is marked pending only if the cache generation has not
                            // changed during the lookup.
                            if (silent && databaseHelper.isGeneration(generation)) {
                                DalbeVex.recordPendingNow(databaseHelper, number);
                                CallerRefreshScheduler.enqueuePendingLookup(context);
                            }
                            // A non-silent run that gets no result falls back to ContactLookupTask
                            // on the main thread.
                            if (!silent) {
                                PhoneCallReceiver.mainHandler.post(new ContactLookupTask(timestamp, number, context));
                                return;
                            }
                            return;
                        }
                        CallerLookupResult callerLookupResult = result;
                        // Checked again because the network call may have lasted longer than the
                        // call itself.
                        if (CallOverlayController.isSessionActive(number, timestamp) && databaseHelper.isGeneration(generation)) {
                            CallerRecord storedRecord = databaseHelper.storeResult(callerLookupResult);
                            PhoneCallReceiver.lastEventTime = timestamp;
                            // CallerInfoUpdateTask mode 0 only updates a banner that is already
                            // showing; it never creates one.
                            PhoneCallReceiver.mainHandler.post(new CallerInfoUpdateTask(timestamp, number, callerLookupResult, storedRecord, context, 0));
                            return;
                        }
                        return;
                    }
                    return;
                } catch (Exception e) {
                    Log.e("WeltatraApp", "SILENT LOOKUP ERROR", e);
                    // On any exception a silent run queues a retry, and any other run falls back
                    // to ContactLookupTask without checking the session again.
                    if (silent) {
                        DalbeVex.recordPendingNow(cacheInstance.getInstance(context), number);
                        CallerRefreshScheduler.enqueuePendingLookup(context);
                        return;
                    }
                    CallSession callSession = PhoneCallReceiver.callConfig;
                    PhoneCallReceiver.mainHandler.post(new ContactLookupTask(timestamp, number, context));
                    return;
                }
            }
        }
    }
}
