/*
 * Polls the audio mode and the telephony call state after an off-hook event to decide whether the
 * call in the given session was really answered. Each run first checks that the session is still
 * confirmed for this number. If it is not, the run clears the overlay check and stops. A run that
 * does not see an answer increments the shared counter and reposts itself on
 * PhoneCallReceiver.mainHandler every 125 ms, giving up after the fifteenth failed check. On
 * success it consumes the confirmation under the session lock, so only one checker can complete
 * it.
 */
package app.call;

import android.media.AudioManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import app.overlay.CallOverlayController;
import com.weltatra.weltatra.PhoneCallReceiver;
import kotlin.jvm.internal.Ref;

public final class CallAnswerChecker implements Runnable {
    /**
     * Shared with whoever schedules this instance, so the count survives each repost of the same
     * object; the logged attempt number is element + 1.
     */
    public final Ref.IntRef attemptCounter;
    public final AudioManager audioManager;
    public final String phoneNumber;
    public final long sessionId;
    public final TelephonyManager telephonyManager;

    public CallAnswerChecker(long sessionId, String phoneNumber, AudioManager audioManager,
                             TelephonyManager telephonyManager, Ref.IntRef attemptCounter) {
        this.sessionId = sessionId;
        this.phoneNumber = phoneNumber;
        this.audioManager = audioManager;
        this.telephonyManager = telephonyManager;
        this.attemptCounter = attemptCounter;
    }

    @Override
    public final void run() {
        CallSession session = PhoneCallReceiver.callConfig;
        long sid = this.sessionId;

        if (!session.isConfirmedFor(this.phoneNumber, sid)) {
            CallSession cfg = PhoneCallReceiver.callConfig;
            CallOverlayController.clearCheckForSession(this.sessionId);
            Log.d("WeltatraApp", "ANSWER CHECK CANCELLED - SESSION CHANGED");
            return;
        }

        int audioMode = this.audioManager.getMode();
        TelephonyManager tm = this.telephonyManager;
        int telephonyState = tm.getCallState();

        // Mode 1 is AudioManager.MODE_RINGTONE. Seeing it records that this session rang, and the
        // mode 3 branch below depends on that record.
        if (audioMode == 1) {
            session.markAnswered(this.sessionId);
        }

        Log.d("WeltatraApp", "AUDIO MODE DURING ANSWER CHECK = [" + audioMode
                + "], TELEPHONY STATE = [" + telephonyState
                + "], ATTEMPT = [" + (this.attemptCounter.element + 1) + "]");

        // MODE_IN_CALL (2) alone counts as answered. MODE_IN_COMMUNICATION (3) counts only while
        // the call state is OFFHOOK (2) and the session was marked answered earlier, for example
        // by a run that saw mode 1.
        boolean isAnswered = (audioMode == 2);

        if (!isAnswered && audioMode == 3 && telephonyState == 2) {
            long sid2 = this.sessionId;
            // Locks the same monitor that CallSession's synchronized methods use, so active,
            // sessionId and answered are read as one consistent set.
            synchronized (session) {
                isAnswered = session.active && session.sessionId == sid2 && session.answered;
            }
        }

        if (!isAnswered) {
            int attempts = ++this.attemptCounter.element;

            // If the counter starts at 0, the fifteenth failed check gives up after 14 delays of
            // 125 ms, which is about 1.75 s after the first check.
            if (attempts >= 15) {
                long sid3 = this.sessionId;
                synchronized (session) {
                    // Drops the confirmation only if it still belongs to this session, so a newer
                    // session's confirmation is left intact.
                    if (session.confirmedSession == sid3) {
                        session.confirmedSession = -1L;
                    }
                }
                CallSession cfg2 = PhoneCallReceiver.callConfig;
                CallOverlayController.clearCheckForSession(this.sessionId);
                Log.d("WeltatraApp", "EARLY OFFHOOK IGNORED - CALL NOT CONFIRMED");
            } else {
                PhoneCallReceiver.mainHandler.postDelayed(this, 125L);
            }
            return;
        }

        CallSession cfg3 = PhoneCallReceiver.callConfig;
        long sid4 = this.sessionId;
        String number = this.phoneNumber;
        boolean stillConfirmed;
        // The check and the clearing of confirmedSession happen in one locked block. A second
        // checker for the same session therefore sees it unconfirmed and takes the cancel path.
        synchronized (session) {
            stillConfirmed = session.isConfirmedFor(number, sid4);
            if (stillConfirmed) {
                session.confirmedSession = -1L;
            }
        }
        if (!stillConfirmed) {
            CallOverlayController.clearCheckForSession(sid4);
            Log.d("WeltatraApp", "ANSWER CHECK CANCELLED - SESSION CHANGED");
            return;
        }

        CallOverlayController.clearCheckForSession(sid4);
        PhoneCallReceiver.lastNumber = TelephonyManager.EXTRA_STATE_OFFHOOK;
        Log.d("WeltatraApp", "CALL ANSWER CONFIRMED - OVERLAY REMAINS UNTIL HANGUP");
    }
}
