/*
 * Runs as a background Worker over the pending_lookups queue. It sends all queued numbers in one
 * batch and stores every found caller. It then counts one more attempt for each queued number that
 * was not stored. A cache generation taken before the request guards every write, so results that
 * arrive after a clear are discarded.
 */
package com.weltatra.weltatra.callerdata;

import androidx.work.Worker;

import android.content.Context;

import app.dalbevex.CallerLookupClient;
import app.dalbevex.CallerRecord;
import app.dalbevex.DalbeVex;
import app.dalbevex.LookupResult;
import app.dalbevex.PendingLookupEntity;

import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Looks up the numbers waiting in pending_lookups in one batch. Callers the server finds are stored,
 * which takes them out of the queue; every other queued number gets one more attempt counted.
 */
public final class PendingLookupWorker extends Worker {

    public PendingLookupWorker(Context context) {
        super(context);
    }

    @Override
    public void doWork() throws JSONException {
        if (!CallerLookupClient.hasValidSession(context)) {
            return;
        }
        DalbeVex cache = DalbeVex.phoneLock.getInstance(context);
        ArrayList<PendingLookupEntity> pending = cache.listPendingLookups();
        if (pending.isEmpty()) {
            return;
        }
        // The snapshot is taken before the network call so that a clear made during it can be
        // detected.
        long generation = cache.getGeneration();
        JSONArray items = new JSONArray();
        for (PendingLookupEntity entry : pending) {
            // Only the phone goes out, unlike the refresh batch, because a queued number has no
            // cached versions to compare.
            items.put(new JSONObject().put("phone", entry.phone));
        }
        ArrayList results = CallerLookupClient.lookupBatch(context, "pending", items);
        // A failed request counts no attempt, and a cache cleared meanwhile gets nothing back.
        if (results == null || !cache.isGeneration(generation)) {
            return;
        }
        HashSet<String> stored = new HashSet<>();
        for (Object item : results) {
            LookupResult result = (LookupResult) item;
            // The generation is rechecked for each result because storing can run while the cache
            // is cleared; returning early also skips the attempt counting.
            if (!cache.isGeneration(generation)) {
                return;
            }
            // Results without data, or not found, are not stored, so their numbers fall through to
            // the attempt count below.
            if (result.data != null && result.data.isFound) {
                CallerRecord record = cache.storeResult(result.data);
                // A set is used so duplicate results for one phone count once, and the lookup
                // below stays fast.
                stored.add(record.phone);
            }
        }
        ArrayList<String> notFound = new ArrayList<>();
        // For example, with A, B and C queued and only B found, attempts go up for A and C, and B
        // is no longer counted.
        for (PendingLookupEntity entry : pending) {
            if (!stored.contains(entry.phone)) {
                notFound.add(entry.phone);
            }
        }
        // This runs with an empty list when every queued number was found.
        cache.incrementAttempts(notFound);
    }
}
