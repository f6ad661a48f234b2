/*
 * Handles PHONE_STATE broadcasts. Each one makes sure a CallStateListener is registered once for
 * the process, and a ringing broadcast that carries a number goes to CallOverlayController.
 * Besides that, the class is a holder of static state: the call session, a main-looper handler,
 * two single-thread executors, task futures, and the overlay's window, views and texts. Because
 * each executor has a single thread, lookups run strictly one after another, and so do downloads
 * and history writes, each in the order submitted.
 */
package com.weltatra.weltatra;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.call.CallSession;
import app.call.CallStateListener;
import app.call.PendingFlag;
import app.overlay.CallOverlayController;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Receives PHONE_STATE: a ringing call with a number opens the incoming overlay. It also holds the
 * process-wide overlay state that the call tasks share: the session, handler, executors, futures,
 * the overlay's views and the texts it shows.
 */
public final class PhoneCallReceiver extends BroadcastReceiver {
    /** The shared call session. */
    public static final CallSession callConfig = new CallSession();
    /** Main-looper handler every overlay change is posted to. */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Runs the contact check and the remote lookups, one at a time. */
    public static final ExecutorService callExecutor = Executors.newSingleThreadExecutor();
    /** Runs image downloads and decodes and the overlay history writes. */
    public static final ExecutorService backgroundExecutor = Executors.newSingleThreadExecutor();
    /** Set by ringing and offhook, consumed by idle. */
    public static final PendingFlag stateTracker = new PendingFlag();
    /** The listener registered with TelephonyManager, null until registered. */
    public static CallStateListener callStateListener;

    /** True while a telephony call (incoming or outgoing) has the overlay. */
    public static boolean callActive;
    /** Session id of the call whose remote result was applied last. */
    public static long lastEventTime;
    /** Last telephony state string: OFFHOOK once an answer is confirmed. */
    public static String lastNumber = "";
    /** Future of the running remote lookup. */
    public static Future bannerTask;
    /** Future of the running profile image download. */
    public static Future imageLoadFuture;
    /** The pending auto-removal of an outgoing overlay. */
    public static Runnable callHandler;

    public static WindowManager windowManager;
    /** The overlay window's layout params (the drag listener moves its y). */
    public static WindowManager.LayoutParams overlayParams;
    /** Root of the overlay window. */
    public static LinearLayout bannerRoot;
    /** The caller's name line. */
    public static TextView primaryTextView;
    /** The caller's photo, shown once loaded. */
    public static ImageView profileImageView;
    /** The initial shown in place of the photo. */
    public static View avatarPlaceholder;

    /** Shown name and its entity type ("pending" while checking, "unknown" when not found). */
    public static String contactName = "";
    public static String contactType = "";
    /** Name and place line the map search uses. */
    public static String callerName = "";
    public static String caption = "";
    /** Overlay profile token of the shown caller. */
    public static String detailText = "";
    /** Whether the shown caller has a profile (is registered). */
    public static boolean dismissed;
    /** URL of the profile image the overlay waits for. */
    public static String statusText = "";

    /** Registers CallStateListener with TelephonyManager once per process. */
    public static void registerCallStateListener(Context context) {
        // A non-null listener means registration already succeeded, so repeated broadcasts never
        // add a second listener.
        if (callStateListener != null) {
            return;
        }
        // The application context is used because the listener is kept in a static field and
        // outlives this broadcast.
        Context appContext = context.getApplicationContext();
        TelephonyManager telephonyManager = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
        // Without a TelephonyManager nothing is registered, and callStateListener stays null, so
        // the next broadcast tries again.
        if (telephonyManager == null) {
            return;
        }
        // Kept before listen, which reports the current state at once: a ringing state reported
        // there must not register a second listener.
        callStateListener = new CallStateListener(appContext);
        try {
            telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        } catch (SecurityException e) {
            // Listening needs the phone-state permission; clearing the field lets a later
            // broadcast retry once the permission is granted.
            callStateListener = null;
            Log.e("WeltatraApp", "CALL STATE LISTENER NOT REGISTERED", e);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts of any other action, or a null intent, are ignored before anything is
        // registered.
        if (intent == null || !TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(intent.getAction())) {
            return;
        }
        // Registering here means the first phone-state broadcast also starts the listener, even
        // when it is not a ringing one.
        registerCallStateListener(context);
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        // This extra is null when the app may not read call logs, so those ringing broadcasts
        // never open the overlay.
        String number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
        Log.d("WeltatraApp", "PHONE STATE = [" + state + "], NUMBER = [" + number + "]");
        // Ringing without a number comes first on recent Android versions; the broadcast that
        // carries the number follows.
        if (TelephonyManager.EXTRA_STATE_RINGING.equals(state) && number != null && !number.trim().isEmpty()) {
            // The trim check skips numbers made only of spaces, so " " opens no overlay.
            CallOverlayController.onIncomingCall(context.getApplicationContext(), number);
        }
    }
}
