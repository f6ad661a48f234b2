/*
 * Drives the floating caller card for phone events. The three entry points funnel into
 * startSession, which runs on the main thread, cancels the previous session's work, starts a
 * CallSession and schedules contact, cache and remote lookups on PhoneCallReceiver.callExecutor.
 * Lookups report back through applyCachedRecord and applyLookupResult, which refill the texts
 * through showCallerTexts, recolour through applyOverlayTheme and start showPhoto; each task
 * carries its session id so late results can be recognised. All state is static and is split
 * between this class and PhoneCallReceiver. The view fields are non-null only while a window built
 * by showCallerOverlay exists.
 */
package app.overlay;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.call.BitmapLoadTask;
import app.call.CallAnswerChecker;
import app.call.CallSession;
import app.call.CallerLookupTask;
import app.call.CallerOverlaySnapshot;
import app.call.ClickInvoker;
import app.call.ContactActionTask;
import app.call.ContactLookupTask;
import app.call.OverlayActionTask;
import app.call.OverlayAutoRemoveTask;
import app.call.OverlayCleanupTask;
import app.call.OverlayCloseListener;
import app.call.OverlayDragListener;
import app.call.PhoneNumbers;
import app.call.ProfileLoader;
import app.call.RoundedOutlineProvider;
import app.call.ThemeConfigWatcher;
import app.call.VipGlowLayout;
import app.dalbevex.CallerLookupClient;
import app.dalbevex.CallerLookupResult;
import app.dalbevex.CallerRecord;
import app.dalbevex.DalbeVex;
import app.dalbevex.OverlayPalette;

import com.weltatra.weltatra.MainActivity;
import com.weltatra.weltatra.PhoneCallReceiver;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.Future;

import kotlin.jvm.internal.Ref;

/**
 * The caller overlay: static entry points for call events (incoming, outgoing, a number picked
 * from a tel: link), the answer check, teardown, and the overlay window drawn from plain views.
 * An instance is the cache's accessor (kind 15): getInstance returns the DalbeVex singleton.
 */
public final class CallOverlayController {
    /** Label shown while the caller is being checked. */
    public static final String PLACEHOLDER = "جاري التحقق…";

    /**
     * Returned by currentPalette when the preference is "light", or when it is "system" or absent
     * and night mode is off.
     */
    public static final OverlayPalette LIGHT_PALETTE = new OverlayPalette(
            0xFFFFFFFF, 0xFFF1F5F9, 0xFF0F172A, 0xFF475569, 0xFFCBD5E1, 0xFF0F766E,
            0xFFE0F2F1, 0xFFDCFCE7, 0xFF166534, 0xFFFEE2E2, 0xFFB91C1C, 0xFFE0F2FE);
    public static final OverlayPalette DARK_PALETTE = new OverlayPalette(
            0xFF1E293B, 0xFF0F172A, 0xFFF8FAFC, 0xFF94A3B8, 0xFF334155, 0xFF2DD4BF,
            0xFF134E4A, 0xFF14532D, 0xFF86EFAC, 0xFF7F1D1D, 0xFFFCA5A5, 0xFF0C4A6E);

    /** What the palette was last applied with, so a theme change can apply it again. */
    public static Boolean overlayVip;
    public static String overlayEntityType = "";
    public static boolean overlayVerified;

    /** The answer check posted for the current call, null when none runs. */
    public static CallAnswerChecker answerCheck;

    /**
     * Views of the shown card, set by showCallerOverlay and nulled by clearOverlayViews;
     * showCallerTexts and applyOverlayTheme check that PhoneCallReceiver.bannerRoot is non-null
     * before touching them.
     */
    public static VipGlowLayout glowLayout;
    public static LinearLayout cardView;
    public static TextView numberView;
    public static TextView badgeView;
    public static TextView placeView;
    public static TextView trustView;
    public static TextView closeView;
    /**
     * Cleared and refilled on every build, so it holds only the current card's buttons; addButton
     * also reads its emptiness to give the first button no start margin.
     */
    public static final ArrayList<TextView> buttonViews = new ArrayList<>();
    /**
     * Registered only after the window was attached, and unregistered in clearOverlayViews.
     */
    public static ThemeConfigWatcher themeWatcher;
    /** The session whose overlay was last recorded in the history, so a rebuild is not counted again. */
    private static long historySession;

    public final int kind;

    public CallOverlayController(int kind) {
        this.kind = kind;
    }

    /** Returns the caller cache, created once for the process. */
    public final DalbeVex getInstance(Context context) {
        DalbeVex cache = DalbeVex.instance;
        if (cache == null) {
            synchronized (this) {
                cache = DalbeVex.instance;
                if (cache == null) {
                    cache = new DalbeVex(context.getApplicationContext());
                    DalbeVex.instance = cache;
                }
            }
        }
        return cache;
    }

    // ---- call entry points ----

    public static void onIncomingCall(Context context, String number) {
        // The last argument is the OverlayActionTask mode used when the event has to be re-posted
        // to the main thread.
        startSession(context, number, "telephony", 1);
    }

    public static void onOutgoingCall(Context context, String number) {
        startSession(context, number, "outgoing", 2);
    }

    public static void onNumberSelected(Context context, String number) {
        startSession(context, number, "tel_lookup", 0);
    }

    /**
     * Starts a new overlay session on the main thread (a call from elsewhere is posted there as an
     * OverlayActionTask). Needs a valid session and the overlay permission. A telephony event for
     * the number already shown (screening service and phone state both report it) is dropped.
     */
    private static void startSession(Context context, String number, String source, int actionMode) {
        // Off the main thread, nothing else happens on this call; the posted task re-enters on the
        // main thread, where all view and session changes below take place.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            PhoneCallReceiver.mainHandler.post(new OverlayActionTask(actionMode, context, number));
            return;
        }
        Context appContext = context.getApplicationContext();
        // Registered before any early return, so call-state changes are followed even when no
        // overlay is shown.
        PhoneCallReceiver.registerCallStateListener(appContext);
        String local = toLocalPhoneNumber(number);
        // A number that toLocalPhoneNumber rejects is kept as given, only trimmed, so a blank one
        // is the only input dropped here.
        String phone = local != null ? local : number.trim();
        if (phone.isEmpty()) {
            return;
        }
        if (!CallerLookupClient.hasValidSession(context)) {
            Log.d("WeltatraApp", "NO VALID SESSION - CALLER OVERLAY DISABLED");
            return;
        }
        if (!Settings.canDrawOverlays(context)) {
            Log.d("WeltatraApp", "OVERLAY PERMISSION MISSING - EVENT IGNORED");
            return;
        }
        CallSession session = PhoneCallReceiver.callConfig;
        // Only a telephony event can be a duplicate; outgoing and tel_lookup events always start a
        // new session.
        if (source.equals("telephony") && session.isTelephonyFor(phone)) {
            Log.d("WeltatraApp", "INCOMING CALL ALREADY SHOWN - EVENT IGNORED");
            return;
        }
        // A new session replaces whatever the overlay showed before.
        cancelAnswerCheck();
        cancelCallerLookup();
        cancelImageLoad();
        cancelAutoRemove();
        if (PhoneCallReceiver.bannerRoot != null) {
            // Run directly rather than posted, since this code is on the main thread; the old
            // window is gone before the new one is built.
            new OverlayCleanupTask(1).run();
        }
        resetCallerState();
        // The returned id travels with every task below; showCallerOverlay and isSessionActive
        // compare it to detect results that belong to a replaced session.
        long sessionId = session.start(phone, source);
        Log.d("WeltatraApp", "OVERLAY SESSION " + sessionId + " [" + source + "] NUMBER = [" + phone + "]");
        if (source.equals("telephony")) {
            // Contacts check, cached record and the overlay, then the remote lookup.
            PhoneCallReceiver.callActive = true;
            PhoneCallReceiver.callExecutor.execute(new ContactLookupTask(appContext, phone, sessionId, 2));
            return;
        }
        // The "pending" type gives an empty badge, a "؟" initial and no caller name until a lookup
        // fills them in.
        showCallerOverlay(session.snapshot(), phone, appContext, "pending", PLACEHOLDER, "", "", "", null, false, false, "", "", "");
        if (source.equals("tel_lookup")) {
            // Cached record with its photo, then the remote lookup; a failure shows the failure text.
            PhoneCallReceiver.callExecutor.execute(new ContactLookupTask(appContext, phone, sessionId, 1));
            // Kept in bannerTask so that cancelCallerLookup, called on the next session or at call
            // end, can cancel it.
            PhoneCallReceiver.bannerTask = PhoneCallReceiver.callExecutor.submit(new CallerLookupTask(sessionId, phone, appContext, false));
            return;
        }
        // Outgoing: silent lookups (a miss is queued for later) and removal after 5 seconds.
        PhoneCallReceiver.callActive = true;
        PhoneCallReceiver.callExecutor.execute(new CallerLookupTask(appContext, phone, true, sessionId));
        PhoneCallReceiver.bannerTask = PhoneCallReceiver.callExecutor.submit(new CallerLookupTask(sessionId, phone, appContext, true));
        // Kept in callHandler so that cancelAutoRemove can withdraw it if a new session or the
        // call end comes first.
        OverlayAutoRemoveTask autoRemove = new OverlayAutoRemoveTask(phone, sessionId);
        PhoneCallReceiver.callHandler = autoRemove;
        PhoneCallReceiver.mainHandler.postDelayed(autoRemove, 5000L);
    }

    public static boolean isSessionActive(String number, long timestamp) {
        return PhoneCallReceiver.callConfig.isActiveFor(number, timestamp);
    }

    /** The number in local 09XXXXXXXX form, or null when it is not a valid mobile number. */
    public static String toLocalPhoneNumber(String phone) {
        return phone == null ? null : PhoneNumbers.normalize(phone);
    }

    /** Trimmed and lowercased entity type: "professional", "business", anything else "person". */
    public static String parseCategory(String entityType) {
        // For example, " Business " gives "business", while null, "" or "shop" give "person".
        String type = entityType == null ? "" : entityType.trim().toLowerCase(Locale.ROOT);
        return type.equals("professional") || type.equals("business") ? type : "person";
    }

    public static int dpToPx(Context context, int dp) {
        // Rounds to the nearest pixel: 10 dp at density 2.75 is 27.5, which gives 28.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    // ---- call states ----

    /** Idle after ringing or offhook: the call ended, so the session and the overlay go. */
    public static void dispatchTelephonyState() {
        // The teardown below runs only when reset returns true; otherwise this event changes
        // nothing.
        if (!PhoneCallReceiver.callConfig.reset()) {
            return;
        }
        Log.d("WeltatraApp", "CALL ENDED - OVERLAY REMOVED");
        // The session's confirmation is withdrawn too, since the call it confirmed is over.
        cancelPendingCheck("CALL ENDED", true);
        cancelCallerLookup();
        cancelImageLoad();
        cancelAutoRemove();
        resetCallerState();
        // Removal is posted rather than run, so this method works from whichever thread delivered
        // the call state.
        runOnMainThread();
    }

    /**
     * Offhook during an incoming call: confirms the session and starts the answer check, which
     * polls the audio mode.
     */
    public static void postAnswerCandidate(Context context, String source) {
        CallSession session = PhoneCallReceiver.callConfig;
        CallerOverlaySnapshot snapshot = session.snapshot();
        // Offhook counts only for an active incoming session; outgoing and tel_lookup sessions
        // never start the check.
        if (!snapshot.active || !snapshot.source.equals("telephony")) {
            Log.d("WeltatraApp", "ANSWER CANDIDATE IGNORED - NO INCOMING CALL [" + source + "]");
            return;
        }
        // Any earlier check is removed first, so at most one checker is posted at a time.
        cancelAnswerCheck();
        // confirmedSession is written under the session's monitor, as in cancelPendingCheck, so
        // readers that lock the session see a consistent value.
        synchronized (session) {
            session.confirmedSession = snapshot.id;
        }
        Context appContext = context.getApplicationContext();
        // The checker gets a fresh mutable int starting at 0, along with the session id and number
        // that it compares against later.
        answerCheck = new CallAnswerChecker(snapshot.id, snapshot.phone,
                (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE),
                (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE), new Ref.IntRef());
        Log.d("WeltatraApp", "ANSWER CANDIDATE FROM [" + source + "] - CHECKING AUDIO MODE");
        PhoneCallReceiver.mainHandler.post(answerCheck);
    }

    /** Forgets the answer check of this session once it has finished. */
    public static void clearCheckForSession(long sessionId) {
        CallAnswerChecker check = answerCheck;
        // The session id is compared so that an old check finishing late does not clear the check
        // of a newer session.
        if (check != null && check.sessionId == sessionId) {
            answerCheck = null;
        }
    }

    /** Stops the posted answer check. */
    public static void cancelAnswerCheck() {
        CallAnswerChecker check = answerCheck;
        // The field is cleared before removing, and removeCallbacks only drops a check still
        // waiting in the queue, not one already running.
        answerCheck = null;
        if (check != null) {
            PhoneCallReceiver.mainHandler.removeCallbacks(check);
        }
    }

    /** Stops the answer check and, with withdraw set, withdraws the session's confirmation. */
    public static void cancelPendingCheck(String reason, boolean withdraw) {
        cancelAnswerCheck();
        if (withdraw) {
            CallSession session = PhoneCallReceiver.callConfig;
            synchronized (session) {
                // -1 marks that no session is confirmed.
                session.confirmedSession = -1L;
            }
        }
        Log.d("WeltatraApp", "ANSWER CHECK CANCELLED - " + reason);
    }

    /** Cancels the running remote lookup. */
    public static void cancelCallerLookup() {
        Future task = PhoneCallReceiver.bannerTask;
        PhoneCallReceiver.bannerTask = null;
        if (task != null) {
            // cancel(true) also interrupts the task if it has already started.
            task.cancel(true);
        }
    }

    /** Cancels the running profile image download. */
    public static void cancelImageLoad() {
        Future task = PhoneCallReceiver.imageLoadFuture;
        PhoneCallReceiver.imageLoadFuture = null;
        if (task != null) {
            task.cancel(true);
        }
    }

    /** Drops the pending removal of an outgoing overlay. */
    private static void cancelAutoRemove() {
        Runnable autoRemove = PhoneCallReceiver.callHandler;
        PhoneCallReceiver.callHandler = null;
        if (autoRemove != null) {
            PhoneCallReceiver.mainHandler.removeCallbacks(autoRemove);
        }
    }

    /** Forgets the shown caller: texts, profile flags, the call flag and the palette state. */
    public static void resetCallerState() {
        // Some field names do not match their use: dismissed holds the registered flag, detailText
        // the overlay token and statusText the image URL, as set by applyLookupResult and
        // showPhoto and read by openOverlayTarget.
        PhoneCallReceiver.callActive = false;
        PhoneCallReceiver.lastEventTime = 0L;
        PhoneCallReceiver.contactName = "";
        PhoneCallReceiver.contactType = "";
        PhoneCallReceiver.callerName = "";
        PhoneCallReceiver.caption = "";
        PhoneCallReceiver.detailText = "";
        PhoneCallReceiver.dismissed = false;
        PhoneCallReceiver.statusText = "";
        overlayVip = null;
        overlayEntityType = "";
        overlayVerified = false;
    }

    /** Tears the overlay down after the session was invalidated (HTTP 401). */
    public static void resetCallState() {
        // Mode 0 of OverlayCleanupTask handles this teardown; the normal removal uses mode 1.
        PhoneCallReceiver.mainHandler.post(new OverlayCleanupTask(0));
    }

    /** Removes the overlay window on the main thread. */
    public static void runOnMainThread() {
        PhoneCallReceiver.mainHandler.post(new OverlayCleanupTask(1));
    }

    /** Forgets the removed overlay's views and stops following the theme. */
    public static void clearOverlayViews() {
        // Only references and listeners are dropped here; removing the window itself is left to
        // the caller.
        ThemeConfigWatcher watcher = themeWatcher;
        if (watcher != null) {
            watcher.prefs.unregisterOnSharedPreferenceChangeListener(watcher.prefsListener);
            watcher.context.unregisterComponentCallbacks(watcher);
        }
        themeWatcher = null;
        PhoneCallReceiver.bannerRoot = null;
        PhoneCallReceiver.overlayParams = null;
        PhoneCallReceiver.primaryTextView = null;
        PhoneCallReceiver.profileImageView = null;
        PhoneCallReceiver.avatarPlaceholder = null;
        glowLayout = null;
        cardView = null;
        numberView = null;
        badgeView = null;
        placeView = null;
        trustView = null;
        closeView = null;
        buttonViews.clear();
    }

    /** Starts MainActivity with the overlay action ("profile" or "report") for the shown number. */
    public static void openOverlayTarget(Context context, String target) {
        try {
            Intent intent = new Intent(context, MainActivity.class);
            // NEW_TASK is required to start an activity from a non-Activity context, and
            // SINGLE_TOP with CLEAR_TOP reuses a running MainActivity instead of stacking a new
            // one.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("weltatra_overlay_action", target);
            intent.putExtra("weltatra_overlay_phone", PhoneCallReceiver.callConfig.snapshot().phone);
            intent.putExtra("weltatra_overlay_token", PhoneCallReceiver.detailText);
            intent.putExtra("weltatra_overlay_registered", PhoneCallReceiver.dismissed);
            context.getApplicationContext().startActivity(intent);
            // The overlay is removed only when the start succeeded; on an exception it stays and
            // the failure is only logged.
            runOnMainThread();
        } catch (Exception e) {
            Log.e("WeltatraApp", "FAILED TO OPEN APP FOR " + target, e);
        }
    }

    // ---- the overlay ----

    /**
     * Builds the overlay window for the session the snapshot was taken from; nothing is shown
     * when that session has ended since. Records the number in the overlay history once a session.
     */
    public static void showCallerOverlay(CallerOverlaySnapshot snapshot, String number, Context context, String entityType, String displayName, String categoryName, String locationName, String address, Boolean isVip, boolean isCelebrity, boolean isOfficialContact, String officialContactRole, String celebrityName, String celebrityTrustText) {
        // Both checks are needed: the snapshot may already be inactive, or the session may have
        // moved to another number or id since the snapshot was taken, and in either case a late
        // result builds nothing.
        if (!snapshot.active || !isSessionActive(number, snapshot.id)) {
            return;
        }
        if (!Settings.canDrawOverlays(context)) {
            Log.d("WeltatraApp", "OVERLAY PERMISSION MISSING - OVERLAY NOT SHOWN");
            return;
        }
        // A previous card is removed first, so at most one overlay window exists.
        if (PhoneCallReceiver.bannerRoot != null) {
            new OverlayCleanupTask(1).run();
        }
        // The view tree is root (outer margin, drag handling), then glow (a 3 dp ring, clipped to
        // a rounded outline, raised), then card, which holds a header of avatar, text column and
        // close button, with a button row below.
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        int edge = dpToPx(context, 10);
        root.setPadding(edge, edge, edge, edge);

        VipGlowLayout glow = new VipGlowLayout(context);
        int glowWidth = dpToPx(context, 3);
        glow.setPadding(glowWidth, glowWidth, glowWidth, glowWidth);
        glow.setOutlineProvider(new RoundedOutlineProvider(context, 0));
        glow.setClipToOutline(true);
        glow.setElevation(dpToPx(context, 8));
        root.addView(glow, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout card = new LinearLayout(context);
        card.setOrientation(LinearLayout.VERTICAL);
        int inner = dpToPx(context, 14);
        card.setPadding(inner, inner, inner, inner);
        glow.addView(card, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout header = new LinearLayout(context);
        header.setOrientation(LinearLayout.HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);
        card.addView(header, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // The placeholder initial sits under the photo, and the photo stays GONE until an image is
        // loaded, so the initial shows by default.
        FrameLayout avatar = new FrameLayout(context);
        avatar.setOutlineProvider(new RoundedOutlineProvider(context, 1));
        avatar.setClipToOutline(true);
        TextView placeholder = new TextView(context);
        placeholder.setGravity(Gravity.CENTER);
        placeholder.setTextSize(22f);
        placeholder.setTypeface(Typeface.DEFAULT_BOLD);
        avatar.addView(placeholder, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ImageView photo = new ImageView(context);
        photo.setScaleType(ImageView.ScaleType.CENTER_CROP);
        photo.setVisibility(View.GONE);
        avatar.addView(photo, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        int avatarSize = dpToPx(context, 56);
        header.addView(avatar, new LinearLayout.LayoutParams(avatarSize, avatarSize));

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        // Width 0 with weight 1 gives the text column all the header width that the avatar and
        // close button leave free.
        LinearLayout.LayoutParams textsParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        textsParams.setMarginStart(dpToPx(context, 12));
        header.addView(texts, textsParams);
        TextView name = textLine(context, texts, 18f);
        name.setTypeface(Typeface.DEFAULT_BOLD);
        name.setMaxLines(2);
        TextView numberLine = textLine(context, texts, 14f);
        TextView badge = textLine(context, texts, 12f);
        badge.setPadding(dpToPx(context, 8), dpToPx(context, 2), dpToPx(context, 8), dpToPx(context, 2));
        ((LinearLayout.LayoutParams) badge.getLayoutParams()).width = ViewGroup.LayoutParams.WRAP_CONTENT;
        TextView place = textLine(context, texts, 13f);
        TextView trust = textLine(context, texts, 12f);
        trust.setPadding(dpToPx(context, 8), dpToPx(context, 2), dpToPx(context, 8), dpToPx(context, 2));

        TextView close = new TextView(context);
        close.setText("✕");
        close.setTextSize(20f);
        close.setPadding(edge, edge, edge, edge);
        close.setContentDescription("إغلاق");
        close.setOnClickListener(new OverlayCloseListener());
        header.addView(close, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams buttonsParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonsParams.topMargin = dpToPx(context, 12);
        card.addView(buttons, buttonsParams);
        // The static list still holds the previous card's buttons, so it is cleared before the new
        // ones are added.
        buttonViews.clear();
        // The number is the ContactActionTask mode each button runs; the call button (mode 4) is
        // added only for tel_lookup sessions, which shifts the later buttons along.
        addButton(context, buttons, "واتساب", 1);
        addButton(context, buttons, "الخريطة", 3);
        if (snapshot.source.equals("tel_lookup")) {
            addButton(context, buttons, "اتصال", 4);
        }
        addButton(context, buttons, "الملف", 0);
        addButton(context, buttons, "إبلاغ", 2);

        // TYPE_APPLICATION_OVERLAY needs the draw-over-apps permission checked above.
        // FLAG_NOT_FOCUSABLE leaves key input with the app underneath, and the card is placed 120
        // dp below the top edge.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP;
        params.y = dpToPx(context, 120);
        root.setOnTouchListener(new OverlayDragListener(root));

        // The references are stored before showCallerTexts and applyOverlayTheme run, because both
        // return early or dereference these fields when bannerRoot is null.
        PhoneCallReceiver.bannerRoot = root;
        PhoneCallReceiver.overlayParams = params;
        PhoneCallReceiver.primaryTextView = name;
        PhoneCallReceiver.profileImageView = photo;
        PhoneCallReceiver.avatarPlaceholder = placeholder;
        glowLayout = glow;
        cardView = card;
        numberView = numberLine;
        badgeView = badge;
        placeView = place;
        trustView = trust;
        closeView = close;
        showCallerTexts(number, entityType, displayName, categoryName, locationName, address, isCelebrity, isOfficialContact, officialContactRole, celebrityName, celebrityTrustText);
        applyOverlayTheme(context, isVip, entityType, isCelebrity || isOfficialContact);

        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        PhoneCallReceiver.windowManager = windowManager;
        try {
            windowManager.addView(root, params);
        } catch (Exception e) {
            Log.e("WeltatraApp", "ADD OVERLAY ERROR", e);
            // On failure every reference is dropped, so no later update writes into views that
            // were never attached.
            clearOverlayViews();
            return;
        }
        // The watcher is created only after a successful attach, so theme or configuration changes
        // during the call reach ContactActionTask mode 5.
        ThemeConfigWatcher watcher = new ThemeConfigWatcher(context.getApplicationContext(), new ContactActionTask(context, 5));
        watcher.register();
        themeWatcher = watcher;
        Log.d("WeltatraApp", "CALLER OVERLAY SHOWN - NUMBER = [" + number + "]");
        // A rebuild within the same session, such as after a lookup result, does not count the
        // number again.
        if (historySession == snapshot.id) {
            return;
        }
        historySession = snapshot.id;
        Context appContext = context.getApplicationContext();
        // The database write runs on the background executor to keep it off the main thread, and
        // an error is only logged without affecting the shown card.
        PhoneCallReceiver.backgroundExecutor.execute(() -> {
            try {
                DalbeVex.phoneLock.getInstance(appContext).recordOverlayShown(number);
            } catch (Exception e) {
                Log.e("WeltatraApp", "OVERLAY HISTORY ERROR", e);
            }
        });
    }

    private static TextView textLine(Context context, LinearLayout parent, float size) {
        TextView view = new TextView(context);
        view.setTextSize(size);
        parent.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }

    private static void addButton(Context context, LinearLayout row, String label, int actionMode) {
        TextView button = new TextView(context);
        button.setText(label);
        button.setTextSize(13f);
        button.setTypeface(Typeface.DEFAULT_BOLD);
        button.setGravity(Gravity.CENTER);
        int pad = dpToPx(context, 8);
        // Side padding is half of the 8 dp step; at density 2, pad is 16 px, so sides are 8 px and
        // the margin between buttons is 8 px.
        button.setPadding(pad / 2, pad, pad / 2, pad);
        button.setOnClickListener(new ClickInvoker(new ContactActionTask(context, actionMode)));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        params.setMarginStart(buttonViews.isEmpty() ? 0 : pad / 2);
        row.addView(button, params);
        buttonViews.add(button);
    }

    /** Fills the caller's lines and the state the buttons read. */
    private static void showCallerTexts(String number, String entityType, String displayName, String categoryName, String locationName, String address, boolean isCelebrity, boolean isOfficialContact, String officialContactRole, String celebrityName, String celebrityTrustText) {
        // The shared state is filled before the bannerRoot check, so the buttons and
        // openOverlayTarget read current values even when no card is shown.
        String type = clean(entityType);
        String name = clean(displayName);
        // For pending and unknown callers the name shown is the placeholder or the number, so
        // callerName stays empty.
        boolean known = !type.equals("pending") && !type.equals("unknown");
        PhoneCallReceiver.contactName = name;
        PhoneCallReceiver.contactType = type;
        PhoneCallReceiver.callerName = known ? name : "";
        String location = clean(locationName);
        String street = clean(address);
        // For example, location "A" with address "B" gives "A، B", an address equal to the
        // location gives "A", and an empty location gives the address alone.
        PhoneCallReceiver.caption = location.isEmpty() ? street : street.isEmpty() || street.equals(location) ? location : location + "، " + street;
        if (PhoneCallReceiver.bannerRoot == null) {
            return;
        }
        PhoneCallReceiver.primaryTextView.setText(name);
        numberView.setText(number);
        String category = clean(categoryName);
        // A server category takes the badge's place over the generic entity label.
        setLine(badgeView, !category.isEmpty() ? category : entityLabel(type));
        setLine(placeView, PhoneCallReceiver.caption);
        String trust = "";
        // A celebrity's trust text wins over the official-contact line, and if both flags are
        // false the line is hidden.
        if (isCelebrity) {
            trust = !clean(celebrityTrustText).isEmpty() ? clean(celebrityTrustText) : clean(celebrityName);
        } else if (isOfficialContact) {
            trust = !clean(officialContactRole).isEmpty() ? "جهة رسمية - " + clean(officialContactRole) : "جهة رسمية";
        }
        setLine(trustView, trust);
        ((TextView) PhoneCallReceiver.avatarPlaceholder).setText(known && !name.isEmpty() ? name.substring(0, name.offsetByCodePoints(0, 1)) : "؟");
    }

    private static String entityLabel(String type) {
        switch (type) {
            case "pending":
                return "";
            case "unknown":
                return "رقم غير معروف";
            case "professional":
                return "مهني";
            case "business":
                return "نشاط تجاري";
            default:
                return "شخص";
        }
    }

    private static void setLine(TextView view, String text) {
        view.setText(text);
        // An empty text hides the line entirely, so it takes no space in the column.
        view.setVisibility(text.isEmpty() ? View.GONE : View.VISIBLE);
    }

    private static String clean(String text) {
        return text == null ? "" : text.trim();
    }

    /** Shows a cached record; a record that was not found, or is hidden, shows the bare number. */
    public static void applyCachedRecord(Context context, CallerRecord record, long timestamp, String number) {
        // Hidden counts as not found, so nothing but the number is shown for it. download is false
        // here, so only an already cached photo file is used.
        boolean found = record.isFound && !record.isHidden;
        String type = found ? parseCategory(record.entityType) : "unknown";
        String name = found && !clean(record.displayName).isEmpty() ? record.displayName : number;
        if (found) {
            showCallerTexts(number, type, name, record.categoryName, record.locationName, record.address, record.isCelebrity, record.isOfficialContact, record.officialContactRole, record.celebrityName, record.celebrityTrustText);
        } else {
            showCallerTexts(number, type, name, "", "", "", false, false, "", "", "");
        }
        PhoneCallReceiver.dismissed = found && record.isRegistered;
        applyOverlayTheme(context, found && record.isVip, type, found && (record.isCelebrity || record.isOfficialContact));
        showPhoto(found ? record.imageUrl : "", found ? record.imageVersion : "", record, timestamp, number, context, false);
    }

    /** Shows a remote result; not found or hidden shows the bare number, so no older name stays. */
    public static void applyLookupResult(long timestamp, String number, CallerLookupResult result, CallerRecord record, Context context) {
        boolean found = result.isFound && !result.isHidden;
        String type = found ? parseCategory(result.entityType) : "unknown";
        String name = found && !clean(result.displayName).isEmpty() ? result.displayName : number;
        if (found) {
            showCallerTexts(number, type, name, result.categoryName, result.locationName, result.address, result.isCelebrity, result.isOfficialContact, result.officialContactRole, result.celebrityName, result.celebrityTrustText);
        } else {
            showCallerTexts(number, type, name, "", "", "", false, false, "", "", "");
        }
        // Unlike the cached path, this path stores the token and sets the registered flag from
        // !isHidden alone, whether or not the caller was found.
        PhoneCallReceiver.detailText = clean(result.overlayToken);
        PhoneCallReceiver.dismissed = !result.isHidden && result.isRegistered;
        applyOverlayTheme(context, found && result.isVip, type, found && (result.isCelebrity || result.isOfficialContact));
        showPhoto(found ? result.imageUrl : "", found ? result.imageVersion : "", record, timestamp, number, context, true);
    }

    /**
     * Shows the caller's photo: the cached file when it holds this image version, otherwise (for a
     * remote result) a download. Without an image the initial stays.
     */
    private static void showPhoto(String imageUrl, String imageVersion, CallerRecord record, long timestamp, String number, Context context, boolean download) {
        String url = clean(imageUrl);
        String version = clean(imageVersion);
        // The URL is stored even when empty, so the shared state always reflects the last result
        // shown.
        PhoneCallReceiver.statusText = url;
        if (url.isEmpty() || version.isEmpty()) {
            PhoneCallReceiver.profileImageView.setImageDrawable(null);
            PhoneCallReceiver.profileImageView.setVisibility(View.GONE);
            PhoneCallReceiver.avatarPlaceholder.setVisibility(View.VISIBLE);
            return;
        }
        String path = record != null ? clean(record.imagePath) : "";
        // The file is used only when the wanted version matches cachedImageVersion and the file
        // still exists. When it does not and download is false, the current image and placeholder
        // stay as they are.
        if (!path.isEmpty() && version.equals(record.cachedImageVersion) && new File(path).isFile()) {
            PhoneCallReceiver.backgroundExecutor.execute(new BitmapLoadTask(timestamp, path, number));
        } else if (download) {
            // Any running download is cancelled first, so a slower older download cannot finish
            // after the newer one.
            cancelImageLoad();
            PhoneCallReceiver.imageLoadFuture = PhoneCallReceiver.backgroundExecutor.submit(new ProfileLoader(context, url, number, version, timestamp, 0));
        }
    }

    /** The light or dark palette, from the theme preference or else the system night mode. */
    private static OverlayPalette currentPalette(Context context) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE);
        // getAll is read by key, so a value of any stored type is turned into text; " Dark "
        // becomes "dark", and any unrecognised value falls through to the system setting.
        Object mode = prefs.getAll().get("flutter.weltatra_theme_mode");
        String themeMode = mode == null ? "system" : String.valueOf(mode).trim().toLowerCase(Locale.ROOT);
        if (themeMode.equals("dark")) {
            return DARK_PALETTE;
        }
        if (themeMode.equals("light")) {
            return LIGHT_PALETTE;
        }
        // Only the night bits of uiMode are compared; UI_MODE_NIGHT_NO and UI_MODE_NIGHT_UNDEFINED
        // both give the light palette.
        int night = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return night == Configuration.UI_MODE_NIGHT_YES ? DARK_PALETTE : LIGHT_PALETTE;
    }

    /**
     * Colours the shown overlay: card, texts, the badge (error colours for an unknown caller,
     * success colours for a verified one), buttons, and the VIP glow. Remembers the arguments so
     * a theme change can apply them again.
     */
    public static void applyOverlayTheme(Context context, Boolean isVip, String entityType, boolean verified) {
        // The values are stored before the bannerRoot check, so a card built later or a theme
        // change can reapply them.
        overlayVip = isVip;
        overlayEntityType = clean(entityType);
        overlayVerified = verified;
        if (PhoneCallReceiver.bannerRoot == null) {
            return;
        }
        OverlayPalette palette = currentPalette(context);
        // A null isVip counts as false.
        boolean vip = Boolean.TRUE.equals(isVip);
        GradientDrawable background = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{palette.topColor, palette.bottomColor});
        background.setCornerRadius(dpToPx(context, 18));
        // A VIP caller gets a fixed stroke colour instead of the palette's border.
        background.setStroke(dpToPx(context, 1), vip ? Color.parseColor("#D4AF37") : palette.borderColor);
        cardView.setBackground(background);
        PhoneCallReceiver.primaryTextView.setTextColor(palette.titleColor);
        numberView.setTextColor(palette.secondaryColor);
        placeView.setTextColor(palette.secondaryColor);
        closeView.setTextColor(palette.secondaryColor);
        boolean unknown = overlayEntityType.equals("unknown");
        // unknown takes precedence over verified, so an unknown caller always gets the error
        // colours.
        badgeView.setTextColor(unknown ? palette.errorColor : verified ? palette.successColor : palette.accentColor);
        badgeView.setBackground(rounded(context, unknown ? palette.errorBackgroundColor : verified ? palette.successBackgroundColor : palette.badgeBackgroundColor, 10));
        trustView.setTextColor(palette.successColor);
        trustView.setBackground(rounded(context, palette.successBackgroundColor, 10));
        TextView placeholder = (TextView) PhoneCallReceiver.avatarPlaceholder;
        // The initial uses the card's top colour on the accent fill, which inverts the usual
        // text-on-card contrast.
        placeholder.setTextColor(palette.topColor);
        placeholder.setBackgroundColor(palette.accentColor);
        for (TextView button : buttonViews) {
            button.setTextColor(palette.accentColor);
            button.setBackground(rounded(context, palette.buttonColor, 12));
        }
        // Before the window is attached only the flag is set: attaching starts the spinner.
        if (glowLayout.isAttachedToWindow()) {
            glowLayout.setVipState(vip);
        } else {
            glowLayout.setVip(vip);
        }
    }

    private static GradientDrawable rounded(Context context, int color, int radiusDp) {
        GradientDrawable drawable = new GradientDrawable();
        // A new drawable is built on every call, so views never share one whose state could change
        // under them.
        drawable.setColor(color);
        drawable.setCornerRadius(dpToPx(context, radiusDp));
        return drawable;
    }
}
