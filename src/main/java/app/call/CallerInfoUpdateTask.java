/*
 * Applies a network caller lookup result to the call overlay on the main thread, with mode
 * choosing how. Mode 1 either creates the overlay from the result when no banner exists yet and
 * then posts a mode 2 task to fill it, or updates the existing banner directly. Mode 0 and mode 2
 * only update a banner that is already showing. Every mode first checks
 * CallOverlayController.isSessionActive with the task's number and timestamp, so results for a
 * call that has since changed are ignored.
 */
package app.call;

import android.content.Context;
import android.os.Handler;

import app.dalbevex.CallerLookupResult;
import app.dalbevex.CallerRecord;
import app.overlay.CallOverlayController;
import text.StringUtils;

import com.weltatra.weltatra.PhoneCallReceiver;

public final class CallerInfoUpdateTask implements Runnable {
    /**
     * 0 updates an existing banner; 1 creates the overlay or updates it; any other value updates a
     * banner just created by mode 1.
     */
    public final int mode;
    public final long timestamp;
    public final String number;
    public final CallerLookupResult result;
    public final CallerRecord callerRecord;
    public final Context context;

    /**
     * The silent argument is accepted but not stored; this constructor always gives mode 1.
     */
    public CallerInfoUpdateTask(long timestamp, String number, boolean silent, CallerLookupResult result, android.content.Context context, CallerRecord callerRecord) {
        this.mode = 1;
        this.timestamp = timestamp;
        this.number = number;
        this.result = result;
        this.context = context;
        this.callerRecord = callerRecord;
    }

    public CallerInfoUpdateTask(long timestamp, String number, CallerLookupResult result, CallerRecord callerRecord, android.content.Context context, int mode) {
        this.mode = mode;
        this.timestamp = timestamp;
        this.number = number;
        this.result = result;
        this.callerRecord = callerRecord;
        this.context = context;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        Context context = this.context;
        CallerRecord callerRecord = this.callerRecord;
        CallerLookupResult result = this.result;
        long timestamp = this.timestamp;
        String number = this.number;
        switch (mode) {
            case 0: {
                CallSession callSession = PhoneCallReceiver.callConfig;
                // The result is applied only while this call still owns the session and a banner
                // is on screen.
                if (CallOverlayController.isSessionActive(number, timestamp) && PhoneCallReceiver.bannerRoot != null) {
                    CallOverlayController.applyLookupResult(timestamp, number, result, callerRecord, context);
                    return;
                }
                return;
            }
            case 1: {
                CallSession callSession = PhoneCallReceiver.callConfig;
                // Mode 1 also requires callActive, so no overlay is created after the call has
                // ended.
                if (CallOverlayController.isSessionActive(number, timestamp) && PhoneCallReceiver.callActive) {
                    if (PhoneCallReceiver.bannerRoot == null) {
                        String name = result.displayName;
                        // A blank display name falls back to the number itself, so the overlay
                        // never shows an empty title.
                        if (StringUtils.isBlank(name)) {
                            name = number;
                        }
                        String displayName = name;
                        Boolean isVip = result.isVip;
                        String entityType = result.entityType;
                        boolean isCelebrity = result.isCelebrity;
                        String categoryName = result.categoryName;
                        String locationName = result.locationName;
                        String address = result.address;
                        boolean isOfficialContact = result.isOfficialContact;
                        String officialContactRole = result.officialContactRole;
                        String celebrityName = result.celebrityName;
                        String celebrityTrustText = result.celebrityTrustText;
                        // The snapshot is taken now, so the overlay is drawn from the session
                        // state at this moment rather than when the posted lambda runs.
                        CallerOverlaySnapshot snapshot = PhoneCallReceiver.callConfig.snapshot();
                        Handler handler = PhoneCallReceiver.mainHandler;
                        // Both posts go to the same handler, so the follow-up mode 2 task runs
                        // after the overlay has been shown and can find its banner.
                        handler.post(() -> CallOverlayController.showCallerOverlay(snapshot, number, context, entityType, displayName, categoryName, locationName, address, isVip, isCelebrity, isOfficialContact, officialContactRole, celebrityName, celebrityTrustText));
                        handler.post(new CallerInfoUpdateTask(timestamp, number, result, callerRecord, context, 2));
                        return;
                    }
                    // A banner is already on screen, so it is updated in place instead of a second
                    // overlay being created.
                    CallOverlayController.applyLookupResult(timestamp, number, result, callerRecord, context);
                    return;
                }
                return;
            }
            default: {
                // If showing the overlay produced no banner, the follow-up does nothing.
                if (PhoneCallReceiver.bannerRoot != null) {
                    CallSession callSession = PhoneCallReceiver.callConfig;
                    if (CallOverlayController.isSessionActive(number, timestamp)) {
                        CallOverlayController.applyLookupResult(timestamp, number, result, callerRecord, context);
                        return;
                    }
                    return;
                }
                return;
            }
        }
    }
}
