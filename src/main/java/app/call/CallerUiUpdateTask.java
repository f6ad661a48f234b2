/*
 * Shows a locally cached CallerRecord in the call overlay on the main thread. Mode 1 creates the
 * overlay from the record, or from a "pending" placeholder when the record is null, and then posts
 * a mode 2 task that applies the full record to the new banner. Mode 0 and mode 2 apply the record
 * to a banner that is already showing. The default mode does the same and then starts a background
 * ProfileLoader when the record's image file needs fetching. Modes 0 and default skip the update
 * when PhoneCallReceiver.lastEventTime equals the task's timestamp, which means a network result
 * has already been applied for this call.
 */
package app.call;

import android.content.Context;
import android.os.Handler;

import app.dalbevex.CallerNames;
import app.dalbevex.CallerRecord;
import app.overlay.CallOverlayController;
import text.StringUtils;

import com.weltatra.weltatra.PhoneCallReceiver;

import java.io.File;

public final class CallerUiUpdateTask implements Runnable {
    /**
     * 0 applies the record to an existing banner; 1 creates the overlay; 2 applies the record
     * right after creation; any other value applies it and may reload the image.
     */
    public final int mode;
    public final long timestamp;
    public final String number;
    public final Context context;
    public final CallerRecord callerRecord;

    /**
     * The silent argument is not stored; this constructor always gives mode 1.
     */
    public CallerUiUpdateTask(long timestamp, String number, boolean silent, CallerRecord callerRecord, Context context) {
        this.mode = 1;
        this.timestamp = timestamp;
        this.number = number;
        this.callerRecord = callerRecord;
        this.context = context;
    }

    public CallerUiUpdateTask(long timestamp, String number, Context context, CallerRecord callerRecord, int mode) {
        this.mode = mode;
        this.timestamp = timestamp;
        this.number = number;
        this.context = context;
        this.callerRecord = callerRecord;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        Context context = this.context;
        CallerRecord callerRecord = this.callerRecord;
        long timestamp = this.timestamp;
        String number = this.number;
        switch (mode) {
            case 0: {
                CallSession callSession = PhoneCallReceiver.callConfig;
                // Three guards: the session still matches, a banner exists, and no network result
                // has yet been applied for this timestamp.
                if (CallOverlayController.isSessionActive(number, timestamp) && PhoneCallReceiver.bannerRoot != null && PhoneCallReceiver.lastEventTime != timestamp) {
                    CallOverlayController.applyCachedRecord(context, callerRecord, timestamp, number);
                    return;
                }
                return;
            }
            case 1: {
                CallSession callSession = PhoneCallReceiver.callConfig;
                // The overlay is created only while the call is still active.
                if (CallOverlayController.isSessionActive(number, timestamp) && PhoneCallReceiver.callActive) {
                    String resolvedName;
                    if (callerRecord != null) {
                        // A record not marked as found yields no name, so the placeholder text is
                        // used instead.
                        CallerRecord foundRecord = callerRecord.isFound ? callerRecord : null;
                        if (foundRecord != null) {
                            // The record's entity type, display name and the number are passed,
                            // and the other three arguments are left empty.
                            resolvedName = CallerNames.resolveDisplayName(foundRecord.entityType, "", foundRecord.displayName, "", "", number);
                        } else {
                            resolvedName = null;
                        }
                    } else {
                        resolvedName = null;
                    }
                    if (resolvedName == null) {
                        resolvedName = "";
                    }
                    // A blank resolved name is replaced by placeholder text meaning "verifying…"
                    // until a real name arrives.
                    String displayName = StringUtils.isBlank(resolvedName) ? "جاري التحقق…" : resolvedName;
                    // isVip is null rather than false when there is no record.
                    Boolean isVip = callerRecord != null ? Boolean.valueOf(callerRecord.isVip) : null;
                    String entityType = callerRecord != null ? callerRecord.entityType : "pending";
                    boolean isCelebrity = callerRecord != null && callerRecord.isCelebrity;
                    // Each optional text field falls back to an empty string when the record or
                    // its value is null; only entityType can still be null when a record exists.
                    String category = callerRecord != null ? callerRecord.categoryName : null;
                    String categoryName = category == null ? "" : category;
                    String location = callerRecord != null ? callerRecord.locationName : null;
                    String locationName = location == null ? "" : location;
                    String addressText = callerRecord != null ? callerRecord.address : null;
                    String address = addressText == null ? "" : addressText;
                    boolean isOfficialContact = callerRecord != null && callerRecord.isOfficialContact;
                    String role = callerRecord != null ? callerRecord.officialContactRole : null;
                    String officialContactRole = role == null ? "" : role;
                    String celebrity = callerRecord != null ? callerRecord.celebrityName : null;
                    String celebrityName = celebrity == null ? "" : celebrity;
                    String trustText = callerRecord != null ? callerRecord.celebrityTrustText : null;
                    String celebrityTrustText = trustText == null ? "" : trustText;
                    // The snapshot is taken now, so the overlay is drawn from the session state at
                    // this moment.
                    CallerOverlaySnapshot snapshot = PhoneCallReceiver.callConfig.snapshot();
                    Handler handler = PhoneCallReceiver.mainHandler;
                    handler.post(() -> CallOverlayController.showCallerOverlay(snapshot, number, context, entityType, displayName, categoryName, locationName, address, isVip, isCelebrity, isOfficialContact, officialContactRole, celebrityName, celebrityTrustText));
                    // The follow-up is posted only when there is a record; it runs after the
                    // overlay post because both use the same handler.
                    if (callerRecord != null) {
                        handler.post(new CallerUiUpdateTask(timestamp, number, context, callerRecord, 2));
                        return;
                    }
                    return;
                }
                return;
            }
            case 2: {
                // Mode 2 has no lastEventTime check, so it always fills in a freshly created
                // banner whose session is still active.
                if (PhoneCallReceiver.bannerRoot != null) {
                    CallSession callSession = PhoneCallReceiver.callConfig;
                    if (CallOverlayController.isSessionActive(number, timestamp)) {
                        CallOverlayController.applyCachedRecord(context, callerRecord, timestamp, number);
                        return;
                    }
                    return;
                }
                return;
            }
            default: {
                CallSession callSession = PhoneCallReceiver.callConfig;
                if (CallOverlayController.isSessionActive(number, timestamp) && PhoneCallReceiver.bannerRoot != null && PhoneCallReceiver.lastEventTime != timestamp) {
                    CallOverlayController.applyCachedRecord(context, callerRecord, timestamp, number);
                    // This mode reads callerRecord without a null check, so it must be built with
                    // a non-null record.
                    boolean isHidden = callerRecord.isHidden;
                    String imagePath = callerRecord.imagePath;
                    // The check below reloads when a visible record has both a URL and a version,
                    // and either the cached version differs or the file is absent. For example,
                    // version "v2" against a cached "v1" reloads even if the file exists. With
                    // matching versions, a reload happens only if imagePath is blank or not a
                    // file.
                    String imageVersion = callerRecord.imageVersion;
                    // Reload the profile image when the cached file is missing or outdated.
                    if (!isHidden && !StringUtils.isBlank(callerRecord.imageUrl) && !StringUtils.isBlank(imageVersion) && (!callerRecord.cachedImageVersion.equals(imageVersion) || StringUtils.isBlank(imagePath) || !new File(imagePath).isFile())) {
                        String imageUrl = callerRecord.imageUrl;
                        String version = callerRecord.imageVersion;
                        // Any earlier load is cancelled before imageLoadFuture is replaced, so
                        // only the newest load is tracked.
                        CallOverlayController.cancelImageLoad();
                        if (!StringUtils.isBlank(imageUrl) && !StringUtils.isBlank(version)) {
                            // The load runs on backgroundExecutor, and the number and timestamp
                            // are passed along so its result can be matched to this call.
                            PhoneCallReceiver.imageLoadFuture = PhoneCallReceiver.backgroundExecutor.submit(new ProfileLoader(context, imageUrl, number, version, timestamp, 0));
                        }
                        return;
                    }
                    return;
                }
                return;
            }
        }
    }
}
