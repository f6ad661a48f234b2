package app.constraints;

import I0.D_2;

import M0.c_2;

import Y3.b0_2;
import Y3.h0_2;

import a4.t_2;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.webkit.JsPromptResult;

import app.dalbevex.CallerLookupClient;
import app.dalbevex.CallerLookupResult;
import app.dalbevex.UnknownCallDatabase;
import app.overlay.CallOverlayController;

import com.weltatra.weltatra.MainActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Objects;

import okhttp3.MediaType;

import v3.K_2;
import v3.Q_2;
import runtime.Intrinsics;
import text.StringUtils;
import text.StringPrefixes;
import app.call.PhoneNumbers;
import kotlin.Unit;
import model.CallerInfo;

// Several unrelated single-argument callbacks share this class; kind selects which one runs.
public final class DatabaseTransactionAction implements CallerInfo {

    public final int kind;

    public final Object first;
    public final Object second;

    public DatabaseTransactionAction(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final Object invoke(Object obj) {
        // Kinds 1 to 4, 7 and 8 all hand their entity to the dao's b on the given connection; kind
        // 5 returns the changed-row count; the prompt kind returns null.
        switch (this.kind) {
            case 0: {
                b0_2 job = (h0_2) this.first;
                t_2 channel = (t_2) this.second;
                c_2 state = (c_2) obj;
                job.e(null);
                ((a4.s_2) channel).k(state);
                return Unit.INSTANCE;
            }
            case 1: {
                Q0.c_2 dao = (Q0.c_2) this.first;
                Q0.a_2 entity = (Q0.a_2) this.second;
                n0.a_2 connection = (n0.a_2) obj;
                Intrinsics.checkNotNullParameter("_connection", connection);
                dao.b.c(connection, entity);
                return Unit.INSTANCE;
            }
            case 2: {
                Q0.e_2 dao = (Q0.e_2) this.first;
                Q0.d_2 entity = (Q0.d_2) this.second;
                n0.a_2 connection = (n0.a_2) obj;
                Intrinsics.checkNotNullParameter("_connection", connection);
                dao.b.c(connection, entity);
                return Unit.INSTANCE;
            }
            case 3: {
                Q0.i_2 dao = (Q0.i_2) this.first;
                Q0.g_2 entity = (Q0.g_2) this.second;
                n0.a_2 connection = (n0.a_2) obj;
                Intrinsics.checkNotNullParameter("_connection", connection);
                dao.b.c(connection, entity);
                return Unit.INSTANCE;
            }
            case 4: {
                Q0.l_2 dao = (Q0.l_2) this.first;
                Q0.k_2 entity = (Q0.k_2) this.second;
                n0.a_2 connection = (n0.a_2) obj;
                Intrinsics.checkNotNullParameter("_connection", connection);
                dao.b.c(connection, entity);
                return Unit.INSTANCE;
            }
            case 5: {
                D_2 state = (D_2) this.first;
                String id = (String) this.second;
                n0.a_2 connection = (n0.a_2) obj;
                Intrinsics.checkNotNullParameter("_connection", connection);
                // Parameter indexes start at 1. The statement is closed in finally, so it is
                // released even when binding or execution throws.
                n0.c_2 statement = connection.a0("UPDATE workspec SET state=? WHERE id=?");
                int changedRows;
                try {
                    statement.d(1, a.a_2.R(state));
                    statement.H(2, id);
                    statement.Q();
                    // The row count is read on the same connection right after execution and
                    // before the statement is closed.
                    changedRows = android.support.v4.media.session.a_2.v(connection);
                } finally {
                    statement.close();
                }
                return Integer.valueOf(changedRows);
            }
            case 6: {
                I0.f_2 data = (I0.f_2) this.first;
                String id = (String) this.second;
                n0.a_2 connection = (n0.a_2) obj;
                Intrinsics.checkNotNullParameter("_connection", connection);
                n0.c_2 statement = connection.a0("UPDATE workspec SET output=? WHERE id=?");
                try {
                    I0.f_2 defaultData = I0.f_2.b;
                    statement.f(n4.a_2.W(data), 1);
                    statement.H(2, id);
                    statement.Q();
                } finally {
                    statement.close();
                }
                return Unit.INSTANCE;
            }
            case 7: {
                Q0.r_2 dao = (Q0.r_2) this.first;
                Q0.o_2 entity = (Q0.o_2) this.second;
                n0.a_2 connection = (n0.a_2) obj;
                Intrinsics.checkNotNullParameter("_connection", connection);
                dao.b.c(connection, entity);
                return Unit.INSTANCE;
            }
            case 8: {
                Q0.t_2 dao = (Q0.t_2) this.first;
                Q0.s_2 entity = (Q0.s_2) this.second;
                n0.a_2 connection = (n0.a_2) obj;
                Intrinsics.checkNotNullParameter("_connection", connection);
                dao.b.c(connection, entity);
                return Unit.INSTANCE;
            }
            case 9: {
                // Refreshes one unknown caller through the lookup service and returns that
                // caller's updated row. Failures surface as exceptions whose message is an error
                // code.
                String rawPhone = (String) this.first;
                MainActivity mainActivity = (MainActivity) this.second;
                UnknownCallDatabase unknownCallDatabase = (UnknownCallDatabase) obj;
                HashMap pendingActions = MainActivity.pendingOverlayAction;
                Intrinsics.checkNotNullParameter("repository", unknownCallDatabase);
                String phone = PhoneNumbers.normalize(rawPhone);
                if (phone == null) {
                    throw new IllegalArgumentException("call_history_phone");
                }
                // The number must already be recorded as an unknown call. This is checked again
                // after the lookup, since the row may be gone by then.
                if (unknownCallDatabase.findUnknownCall(phone) == null) {
                    throw new IllegalStateException("call_history_not_unknown");
                }
                if (CallOverlayController.toLocalPhoneNumber(phone) == null) {
                    throw new IllegalArgumentException("call_history_phone");
                }
                MediaType mediaType = CallerLookupClient.JSON_MEDIA_TYPE;
                Context applicationContext = mainActivity.getApplicationContext();
                Intrinsics.checkNotNullExpressionValue("getApplicationContext(...)", applicationContext);
                if (!CallerLookupClient.hasValidSession(applicationContext)) {
                    throw new IllegalStateException("call_history_auth");
                }
                String userPhone = unknownCallDatabase.getUserPhone();
                Context applicationContext2 = mainActivity.getApplicationContext();
                Intrinsics.checkNotNullExpressionValue("getApplicationContext(...)", applicationContext2);
                CallerLookupResult caller = CallerLookupClient.lookupCaller(applicationContext2, phone);
                // A null lookup means "call_history_auth" if the session has since become invalid,
                // otherwise "call_history_lookup".
                if (caller == null) {
                    Context applicationContext3 = mainActivity.getApplicationContext();
                    Intrinsics.checkNotNullExpressionValue("getApplicationContext(...)", applicationContext3);
                    String errorCode = "call_history_auth";
                    if (CallerLookupClient.hasValidSession(applicationContext3)) {
                        errorCode = "call_history_lookup";
                    }
                    throw new IllegalStateException(errorCode);
                }
                // The signed-in user must not have changed during the lookup.
                if (!userPhone.equals(unknownCallDatabase.getUserPhone())) {
                    throw new IllegalStateException("call_history_auth");
                }
                // The session is checked again because it may have ended while the lookup ran.
                Context applicationContext4 = mainActivity.getApplicationContext();
                Intrinsics.checkNotNullExpressionValue("getApplicationContext(...)", applicationContext4);
                if (!CallerLookupClient.hasValidSession(applicationContext4)) {
                    throw new IllegalStateException("call_history_auth");
                }
                if (unknownCallDatabase.findUnknownCall(phone) == null) {
                    throw new IllegalStateException("call_history_not_unknown");
                }
                String imageUrl = caller.imageUrl;
                String displayName = caller.displayName;
                // A name is kept only if the caller was found and is not hidden. It must also pass
                // the StringUtils.isBlank check and differ from both the phone number and the fixed
                // placeholder name.
                boolean hasName = caller.isFound && !caller.isHidden && !StringUtils.isBlank(displayName) && !displayName.equals(phone) && !displayName.equals("مستخدم الكاشف");
                // Registered status is stored only together with a usable name.
                boolean isRegistered = hasName && caller.isRegistered;
                SQLiteDatabase writableDatabase = unknownCallDatabase.getWritableDatabase();
                ContentValues contentValues = new ContentValues();
                contentValues.put("name", hasName ? displayName : "");
                contentValues.put("is_registered", Integer.valueOf(isRegistered ? 1 : 0));
                contentValues.put("image_url", (!isRegistered || !StringPrefixes.startsWith(imageUrl, "https://", false)) ? "" : imageUrl);
                contentValues.put("overlay_token", isRegistered ? caller.overlayToken : "");
                // Time of this check in epoch milliseconds.
                contentValues.put("checked_at", Long.valueOf(System.currentTimeMillis()));
                // The update is limited to the current owner's row for this phone, so rows of
                // other users stay untouched.
                writableDatabase.update("unknown_calls", contentValues, "owner = ? AND phone = ?", new String[]{unknownCallDatabase.getUserPhone(), phone});
                // If the row is no longer listed after the update, a NoSuchElementException is
                // thrown instead of returning a stale row.
                ArrayList calls = unknownCallDatabase.queryUnknownCalls(unknownCallDatabase.getUserPhone());
                int size = calls.size();
                for (int index = 0; index < size; index++) {
                    Map call = (Map) calls.get(index);
                    if (Intrinsics.areEqual(call.get("phone"), phone)) {
                        return call;
                    }
                }
                throw new NoSuchElementException("Collection contains no element matching the predicate.");
            }
            case 10: {
                Z3.d_2 handlerContext = (Z3.d_2) this.first;
                D.a_2 runnable = (D.a_2) this.second;
                Throwable cause = (Throwable) obj;
                // The runnable is removed whatever the cause, including a null cause.
                handlerContext.i.removeCallbacks(runnable);
                return Unit.INSTANCE;
            }
            default: {
                Q_2 proxy = (Q_2) this.first;
                JsPromptResult jsPromptResult = (JsPromptResult) this.second;
                K_2 result = (K_2) obj;
                // A failed result goes to the reporter. A successful one confirms the prompt with
                // its value, or cancels it when the value is null.
                if (result.d) {
                    K2.t_2 reporter = proxy.b.a;
                    Throwable error = result.c;
                    Objects.requireNonNull(error);
                    reporter.getClass();
                    K2.t_2.h(error);
                } else {
                    String value = (String) result.b;
                    if (value != null) {
                        jsPromptResult.confirm(value);
                    } else {
                        jsPromptResult.cancel();
                    }
                }
                return null;
            }
        }
    }
}
