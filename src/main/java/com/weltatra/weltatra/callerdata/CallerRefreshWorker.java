/*
 * Runs as a background Worker that refreshes every cached caller in one remote batch. It snapshots
 * the cache generation before the request and rechecks it before each write, so results from
 * before a cache clear are dropped. Each changed record is stored, and its image is then
 * downloaded when the stored version differs from the one already cached.
 */
package com.weltatra.weltatra.callerdata;

import androidx.work.Worker;

import android.content.Context;

import app.dalbevex.CallerLookupClient;
import app.dalbevex.CallerRecord;
import app.dalbevex.CallerRefreshRequest;
import app.dalbevex.DalbeVex;
import app.dalbevex.LookupResult;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import text.StringUtils;

/**
 * Sends every cached number with its data and image versions in one batch. Callers the server
 * reports changed are stored, and a stored image version not yet on disk is fetched into the image
 * cache; unchanged callers stay as they are.
 */
public final class CallerRefreshWorker extends Worker {

    public CallerRefreshWorker(Context context) {
        super(context);
    }

    @Override
    public void doWork() throws JSONException, NoSuchAlgorithmException {
        // Without a valid session no request is sent and the cache stays untouched.
        if (!CallerLookupClient.hasValidSession(context)) {
            return;
        }
        DalbeVex cache = DalbeVex.phoneLock.getInstance(context);
        ArrayList<CallerRefreshRequest> requests = cache.listRefreshRequests();
        if (requests.isEmpty()) {
            return;
        }
        // The generation is taken before the request so that a clear during the network call can
        // be detected afterwards.
        long generation = cache.getGeneration();
        JSONArray items = new JSONArray();
        for (CallerRefreshRequest request : requests) {
            // Each item looks like {"phone": "...", "data_version": ..., "image_version": ...}, so
            // the server can compare the versions and report only changes.
            items.put(new JSONObject().put("phone", request.phone).put("data_version", request.dataVersion).put("image_version", request.imageVersion));
        }
        ArrayList results = CallerLookupClient.lookupBatch(context, "refresh", items);
        // A null result is treated as a failed request, and the worker ends without writing
        // anything.
        if (results == null) {
            return;
        }
        for (Object item : results) {
            LookupResult result = (LookupResult) item;
            if (!result.changed || result.data == null) {
                continue;
            }
            // A cache cleared while the request or a download ran gets nothing more back.
            if (!cache.isGeneration(generation)) {
                return;
            }
            CallerRecord record = cache.storeResult(result.data);
            // A download happens only for a visible record that has an image URL and whose image
            // version differs from the cached one; for example, version 3 against cached 2
            // fetches, and 3 against 3 skips.
            if (!record.isHidden && !StringUtils.isBlank(record.imageUrl) && !record.imageVersion.equals(record.cachedImageVersion)) {
                byte[] imageBytes = CallerLookupClient.fetchImageBytes(record.imageUrl);
                // The generation is checked again after the download, because a clear can happen
                // while the bytes are fetched.
                if (imageBytes != null && cache.isGeneration(generation)) {
                    cache.cacheImage(imageBytes, record.phone, record.imageVersion);
                }
            }
        }
    }
}
