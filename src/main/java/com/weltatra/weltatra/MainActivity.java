/*
 * Bridges the phone system and the Flutter UI for the main screen. Launch and new intents are
 * parsed into pending tel, overlay and payment-link values held in static fields, which are pushed
 * to the UI over three dispatchers once configureFlutterEngine has made them, either from
 * onNewIntent or when the UI calls dispatchPendingActions. UI method calls arrive on the native
 * channel; permission and role requests park their result in a field until the matching request
 * code returns, while database and history work runs in order on one background thread that
 * onDestroy shuts down.
 */
package com.weltatra.weltatra;

import base.ColumnValue;
import base.LazyValue;

import model.CallerInfo;
import util.MapUtils;

import compat.RoleHelper;

import work.BackgroundJob;

import init.LazyInitializer;

import app.call.CallerInfoHolder;
import app.call.OverlayActionHandler;
import app.call.PaymentLinkHandler;
import app.call.PhoneNumbers;
import app.call.DalbeVexTask;
import app.constraints.DatabaseTransactionAction;
import app.dalbevex.ContactSaveTask;
import app.dalbevex.UnknownCallDatabase;
import app.engine.FlutterEngineHolder;

import app.dalbevex.CallerRefreshScheduler;

import text.StringPrefixes;
import text.StringUtils;

import activity.BaseActivity;

import android.app.role.RoleManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import result.MethodResult;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import messaging.Dispatcher;

import functions.BackgroundWork;

import runtime.Intrinsics;

public final class MainActivity extends BaseActivity {
    /**
     * Static and volatile so a capture on one path is seen by a later dispatch. The capture
     * methods only replace these values, an intent that fails their checks leaves the previous
     * value in place, and the dispatch methods read them without clearing them.
     */
    public static volatile HashMap pendingTelAction;
    public static volatile HashMap pendingOverlayAction;
    public static volatile String pendingPaymentLink;
    /**
     * Null until configureFlutterEngine runs; each dispatch method skips silently while its
     * dispatcher is null, so the pending value waits for a later dispatch.
     */
    public Dispatcher telDispatcher;
    public Dispatcher overlayDispatcher;
    public Dispatcher paymentDispatcher;
    public boolean initialized;
    /**
     * Each callback holds the UI's result for one request code (1001 role, 1002 call log and
     * contacts read, 1003 contacts read and write, 1005 phone state) and is cleared once answered,
     * so each result is answered at most once.
     */
    public MethodResult roleResultCallback;
    public MethodResult contactsReadCallback;
    public MethodResult contactsWriteCallback;
    public MethodResult phoneStateCallback;
    public final LazyValue lazyState = new LazyValue(new LazyInitializer(3, this));
    /**
     * One thread, so background tasks run strictly in submission order; after onDestroy shuts it
     * down, new submissions are rejected while queued tasks still finish.
     */
    public final ExecutorService backgroundExecutor = Executors.newSingleThreadExecutor();
    /**
     * Store of the unknown calls the UI lists, refreshes and saves; made with the channels.
     */
    public UnknownCallDatabase unknownCallDatabase;

    /**
     * Accepts only VIEW or DIAL intents with a tel scheme and a number that PhoneNumbers.normalize
     * turns into a non-null value; anything else returns without touching pendingTelAction.
     */
    public static void captureTelIntent(Intent intent) {
        String action = intent != null ? intent.getAction() : null;
        Uri data = intent != null ? intent.getData() : null;
        String scheme = data != null ? data.getScheme() : null;
        String number = data != null ? data.getSchemeSpecificPart() : null;
        String phone = null;
        if ((Intrinsics.areEqual(action, "android.intent.action.VIEW")
                || Intrinsics.areEqual(action, "android.intent.action.DIAL"))
                && StringPrefixes.equalsSafe(scheme, "tel") && number != null) {
            phone = PhoneNumbers.normalize(number);
        }
        if (phone == null) {
            return;
        }
        ColumnValue[] entries = new ColumnValue[2];
        // A fresh random UUID per capture gives two taps on the same number different ids.
        entries[0] = new ColumnValue("id", UUID.randomUUID().toString());
        entries[1] = new ColumnValue("phone", phone);
        pendingTelAction = MapUtils.mapOf(entries);
    }

    /**
     * Action and phone extras are trimmed and both must be non-blank; the token falls back to an
     * empty string and the registered flag to false when absent.
     */
    public static void captureOverlayIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String actionExtra = intent.getStringExtra("weltatra_overlay_action");
        String action = actionExtra != null ? StringUtils.trim(actionExtra).toString() : "";
        String phoneExtra = intent.getStringExtra("weltatra_overlay_phone");
        String phone = phoneExtra != null ? StringUtils.trim(phoneExtra).toString() : "";
        if (StringUtils.isBlank(action) || StringUtils.isBlank(phone)) {
            return;
        }
        String tokenExtra = intent.getStringExtra("weltatra_overlay_token");
        String token = tokenExtra != null ? StringUtils.trim(tokenExtra).toString() : "";
        String idExtra = intent.getStringExtra("weltatra_overlay_action_id");
        // without an explicit id, one is built from the time, action and phone
        String id = idExtra != null
                ? StringUtils.trim(idExtra).toString()
                : System.currentTimeMillis() + ":" + action + ":" + phone;
        // Example: with no id extra, a capture at 5000 ms of action a for phone 123 gets the id
        // 5000:a:123.
        ColumnValue[] entries = new ColumnValue[5];
        entries[0] = new ColumnValue("id", id);
        entries[1] = new ColumnValue("action", action);
        entries[2] = new ColumnValue("phone", phone);
        entries[3] = new ColumnValue("overlay_token", token);
        entries[4] = new ColumnValue("is_registered",
                Boolean.valueOf(intent.getBooleanExtra("weltatra_overlay_registered", false)));
        pendingOverlayAction = MapUtils.mapOf(entries);
        Log.d("WeltatraApp", "CAPTURED OVERLAY ACTION = [" + action + "], PHONE = [" + phone + "]");
    }

    /**
     * Reads the volatile field once into a local so the null check and the dispatch see the same
     * map; dispatch failures are logged, not thrown.
     */
    public final void dispatchTelAction() {
        HashMap telAction = pendingTelAction;
        if (telAction == null) {
            return;
        }
        try {
            Dispatcher dispatcher = this.telDispatcher;
            if (dispatcher != null) {
                dispatcher.dispatch("telAction", telAction, new OverlayActionHandler(telAction, 1));
            }
        } catch (Exception e) {
            Log.e("WeltatraApp", "FAILED TO DISPATCH TEL ACTION", e);
        }
    }

    public final void dispatchOverlayAction() {
        HashMap action = pendingOverlayAction;
        if (action == null) {
            return;
        }
        try {
            Dispatcher dispatcher = this.overlayDispatcher;
            if (dispatcher != null) {
                dispatcher.dispatch("overlayAction", action, new OverlayActionHandler(action, 0));
            }
        } catch (Exception e) {
            Log.e("WeltatraApp", "FAILED TO DISPATCH OVERLAY ACTION", e);
        }
    }

    /**
     * Accepts only an https link to the exact host and path, with no port or port 443, no user
     * info and a reference query parameter; every rejection returns quietly and keeps any earlier
     * pending link.
     */
    public static void capturePaymentLink(Intent intent) {
        if (intent == null) {
            return;
        }
        Uri data = intent.getData();
        if (data == null) {
            return;
        }
        // only the default https port is accepted
        boolean defaultPort = data.getPort() == -1 || data.getPort() == 443;
        if (!StringPrefixes.equalsSafe(data.getScheme(), "https")
                || !StringPrefixes.equalsSafe(data.getHost(), "pay-return.example")
                || !Intrinsics.areEqual(data.getPath(), "/pay/app-return")
                || !defaultPort) {
            return;
        }
        String userInfo = data.getUserInfo();
        if (userInfo != null && !StringUtils.isBlank(userInfo)) {
            return;
        }
        String reference = data.getQueryParameter("reference");
        if (reference == null) {
            return;
        }
        // The reference is upper-cased before matching, so "weltatra-12345678-" followed by 32
        // lowercase hex digits is accepted and stored in upper case.
        String upper = StringUtils.trim(reference).toString().toUpperCase(Locale.ROOT);
        // Example: after trimming and upper-casing, a reference with 8 digits but only 31 hex
        // digits fails this match and nothing is stored.
        Pattern pattern = Pattern.compile("^WELTATRA-\\d{8}-[A-F0-9]{32}$");
        if (pattern.matcher(upper).matches()) {
            pendingPaymentLink = upper;
            Log.d("WeltatraApp", "CAPTURED VERIFIED PAYMENT APP LINK");
        }
    }

    /**
     * Same pattern as the other dispatch methods: one volatile read, a silent skip without a
     * dispatcher, and logged failures.
     */
    public final void dispatchPaymentLink() {
        String link = pendingPaymentLink;
        if (link == null) {
            return;
        }
        try {
            Dispatcher dispatcher = this.paymentDispatcher;
            if (dispatcher != null) {
                dispatcher.dispatch("paymentAppLink", link, new PaymentLinkHandler(0, link));
            }
        } catch (Exception e) {
            Log.e("WeltatraApp", "FAILED TO DISPATCH PAYMENT APP LINK", e);
        }
    }

    @Override // android.app.Activity
    public void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        boolean isHeld;
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001) {
            // From API 29 the answer is whether RoleHelper.isHolding reports the role as held, and
            // a missing RoleManager counts as not held; older versions report true.
            if (Build.VERSION.SDK_INT >= 29) {
                RoleManager roleManager = (RoleManager) getSystemService(RoleManager.class);
                isHeld = false;
                if (roleManager != null && RoleHelper.isHolding(roleManager)) {
                    isHeld = true;
                }
                MethodResult methodResult = this.roleResultCallback;
                if (methodResult != null) {
                    methodResult.success(Boolean.valueOf(isHeld));
                }
            } else {
                MethodResult methodResult2 = this.roleResultCallback;
                if (methodResult2 != null) {
                    methodResult2.success(Boolean.TRUE);
                }
            }
            this.roleResultCallback = null;
        }
    }

    @Override // android.app.Activity
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        captureOverlayIntent(getIntent());
        capturePaymentLink(getIntent());
        captureTelIntent(getIntent());
        android.content.Context applicationContext = getApplicationContext();
        Intrinsics.checkNotNullExpressionValue("getApplicationContext(...)", applicationContext);
        // Schedules the periodic caller refresh and also queues one to run now, each time the
        // activity is created.
        CallerRefreshScheduler.schedulePeriodicRefresh(applicationContext);
        android.content.Context applicationContext2 = getApplicationContext();
        Intrinsics.checkNotNullExpressionValue("getApplicationContext(...)", applicationContext2);
        CallerRefreshScheduler.enqueueRefreshNow(applicationContext2);
    }

    @Override // android.app.Activity
    public void onDestroy() {
        CallerInfoHolder lookupState = getLookupState();
        CallerInfo callback = lookupState.info;
        lookupState.phone = null;
        lookupState.info = null;
        if (callback != null) {
            callback.invoke("cancelled");
        }
        this.backgroundExecutor.shutdown();
        super.onDestroy();
    }

    @Override // android.app.Activity
    public void onNewIntent(android.content.Intent intent) {
        Intrinsics.checkNotNullParameter("intent", intent);
        super.onNewIntent(intent);
        setIntent(intent);
        captureOverlayIntent(intent);
        capturePaymentLink(intent);
        captureTelIntent(intent);
        dispatchOverlayAction();
        dispatchPaymentLink();
        dispatchTelAction();
    }

    @Override // android.app.Activity
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Intrinsics.checkNotNullParameter("permissions", permissions);
        Intrinsics.checkNotNullParameter("grantResults", grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 1004 completes a parked callNumber: with CALL_PHONE granted the stored phone is
        // resolved, otherwise the callback gets permission_denied; phone and callback are cleared
        // before the call.
        if (requestCode == 1004) {
            final CallerInfoHolder lookupState = getLookupState();
            boolean hasConfirmation = checkSelfPermission("android.permission.CALL_PHONE") == 0;
            String phone = lookupState.phone;
            if (phone != null) {
                CallerInfo callback = lookupState.info;
                if (callback != null) {
                    lookupState.phone = null;
                    lookupState.info = null;
                    callback.invoke(hasConfirmation ? lookupState.store.resolve(phone) : "permission_denied");
                }
            }
        }
        if (requestCode == 1005) {
            MethodResult methodResult = this.phoneStateCallback;
            if (methodResult != null) {
                methodResult.success(Boolean.valueOf(checkSelfPermission("android.permission.READ_PHONE_STATE") == 0 && checkSelfPermission("android.permission.READ_CALL_LOG") == 0));
            }
            this.phoneStateCallback = null;
        }
        // Codes other than 1002 end here after the 1003 check; only 1002 reaches the call-log and
        // contacts check below.
        if (requestCode != 1002) {
            if (requestCode == 1003) {
                boolean hasConfirmation2 = checkSelfPermission("android.permission.READ_CONTACTS") == 0 && checkSelfPermission("android.permission.WRITE_CONTACTS") == 0;
                MethodResult methodResult2 = this.contactsWriteCallback;
                if (methodResult2 != null) {
                    methodResult2.success(Boolean.valueOf(hasConfirmation2));
                }
                this.contactsWriteCallback = null;
                return;
            }
            return;
        }
        boolean hasConfirmation3 = checkSelfPermission("android.permission.READ_CALL_LOG") == 0 && checkSelfPermission("android.permission.READ_CONTACTS") == 0;
        MethodResult methodResult3 = this.contactsReadCallback;
        if (methodResult3 != null) {
            methodResult3.success(Boolean.valueOf(hasConfirmation3));
        }
        this.contactsReadCallback = null;
    }

    /**
     * Creates the three dispatchers and the channel that takes the UI's method calls.
     */
    @Override
    public void configureFlutterEngine(FlutterEngineHolder engine) {
        super.configureFlutterEngine(engine);
        this.telDispatcher = new Dispatcher(engine.dartExecutor, "com.weltatra.weltatra/tel_action");
        this.overlayDispatcher = new Dispatcher(engine.dartExecutor, "com.weltatra.weltatra/overlay_action");
        this.paymentDispatcher = new Dispatcher(engine.dartExecutor, "com.weltatra.weltatra/payment_app_link");
        // The database is created before the native channel gets its handler, so every UI call
        // that reaches onNativeCall sees it set.
        this.unknownCallDatabase = new UnknownCallDatabase(getApplicationContext());
        new Dispatcher(engine.dartExecutor, "com.weltatra.weltatra/native").setMethodCallHandler(this::onNativeCall);
    }

    /**
     * Routes one method call of the UI; requests that wait for the system keep the result in their
     * callback until the matching request code comes back.
     */
    public final void onNativeCall(String method, Object arguments, MethodResult result) {
        // Non-map arguments are treated as an empty map, so phone and the other string arguments
        // read as an empty string.
        Map args = arguments instanceof Map ? (Map) arguments : new HashMap();
        String phone = stringArgument(args, "phone");
        UnknownCallDatabase database = this.unknownCallDatabase;
        switch (method) {
            case "dispatchPendingActions":
                dispatchOverlayAction();
                dispatchPaymentLink();
                dispatchTelAction();
                result.success(null);
                return;
            case "requestCallScreeningRole":
                this.roleResultCallback = result;
                // Below API 29 no role screen is shown; onActivityResult is called directly with
                // 1001 so the stored result still gets its answer.
                if (Build.VERSION.SDK_INT >= 29) {
                    startActivityForResult(getSystemService(RoleManager.class).createRequestRoleIntent("android.app.role.CALL_SCREENING"), 1001);
                } else {
                    onActivityResult(1001, RESULT_OK, null);
                }
                return;
            case "requestCallHistoryPermission":
                this.contactsReadCallback = result;
                requestPermissions(new String[]{"android.permission.READ_CALL_LOG", "android.permission.READ_CONTACTS"}, 1002);
                return;
            case "requestContactsPermission":
                this.contactsWriteCallback = result;
                requestPermissions(new String[]{"android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS"}, 1003);
                return;
            case "requestPhoneStatePermission":
                this.phoneStateCallback = result;
                requestPermissions(new String[]{"android.permission.READ_PHONE_STATE", "android.permission.READ_CALL_LOG"}, 1005);
                return;
            case "callNumber":
                CallerInfoHolder lookupState = getLookupState();
                // With CALL_PHONE already granted the lookup answers right away; otherwise the
                // phone and a callback wrapping result are parked until code 1004 or onDestroy
                // answers them. A second request while one waits replaces the parked pair.
                if (checkSelfPermission("android.permission.CALL_PHONE") == 0) {
                    result.success(lookupState.store.resolve(phone));
                    return;
                }
                lookupState.phone = phone;
                lookupState.info = value -> {
                    result.success(value);
                    return null;
                };
                requestPermissions(new String[]{"android.permission.CALL_PHONE"}, 1004);
                return;
            case "getCallerOverlayHistory":
                // The three history and cache operations share one task class, told apart by mode
                // 0, 1 and 2, and run on the background thread in submission order.
                this.backgroundExecutor.execute(new DalbeVexTask(this, result, 0));
                return;
            case "clearCallerOverlayHistory":
                this.backgroundExecutor.execute(new DalbeVexTask(this, result, 1));
                return;
            case "clearCallerCache":
                this.backgroundExecutor.execute(new DalbeVexTask(this, result, 2));
                return;
            case "getUnknownCalls":
                // The call log is imported first and the unknown calls are then queried for the
                // user's phone, both inside the same background task.
                executeInBackground(result, () -> {
                    database.importCallLog();
                    return database.queryUnknownCalls(database.getUserPhone());
                });
                return;
            case "refreshUnknownCall":
                executeInBackground(result, () -> new DatabaseTransactionAction(9, phone, this).invoke(database));
                return;
            case "saveUnknownCallContact":
                // with_photo is true only for an actual Boolean true, so a string true reads as
                // false; missing image_url and name arrive as empty strings.
                executeInBackground(result, new ContactSaveTask(database, phone, Boolean.TRUE.equals(args.get("with_photo")),
                        stringArgument(args, "image_url"), database.getUserPhone(), stringArgument(args, "name")));
                return;
            default:
                result.notImplemented();
        }
    }

    /**
     * A missing argument reads as "".
     */
    public static String stringArgument(Map args, String key) {
        Object value = args.get(key);
        // Any non-null value is turned into text, so the number 42 arrives as the string 42.
        return value != null ? value.toString() : "";
    }

    public final void executeInBackground(MethodResult result, BackgroundWork work) {
        // Runs the work on the same single thread as the other tasks, handing it and the result to
        // BackgroundJob.
        this.backgroundExecutor.execute(new BackgroundJob(this, work, result, 5));
    }

    public final CallerInfoHolder getLookupState() {
        // Returns the shared CallerInfoHolder whose phone and info fields hold at most one parked
        // callNumber request.
        return (CallerInfoHolder) this.lazyState.getValue();
    }
}
