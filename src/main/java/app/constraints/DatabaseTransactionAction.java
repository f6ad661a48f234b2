/*
 * Runs one of twelve single-argument callbacks chosen by kind, with first and second fixed at
 * construction and the invoke argument supplied by the caller. Cases 1 to 8 are database steps on
 * a given SQLiteConnection: six insert one entity through its DAO's insert adapter, and two run a
 * single UPDATE on workspec. Case 9 refreshes an unknown call row from a remote caller lookup and
 * returns that call's row map. The remaining cases forward a constraints state to a channel, drop
 * a pending handler runnable, or answer a JavaScript prompt. Each case casts its inputs, so
 * pairing a kind with the wrong objects throws ClassCastException.
 */
package app.constraints;

import androidx.room.util.SQLiteConnectionUtil;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;
import androidx.work.Data;
import androidx.work.WorkInfo;
import androidx.work.impl.constraints.ConstraintsState;
import androidx.work.impl.model.Dependency;
import androidx.work.impl.model.DependencyDao;
import androidx.work.impl.model.Preference;
import androidx.work.impl.model.PreferenceDao;
import androidx.work.impl.model.SystemIdInfo;
import androidx.work.impl.model.SystemIdInfoDao;
import androidx.work.impl.model.WorkName;
import androidx.work.impl.model.WorkNameDao;
import androidx.work.impl.model.WorkSpec;
import androidx.work.impl.model.WorkSpecDao;
import androidx.work.impl.model.WorkTag;
import androidx.work.impl.model.WorkTagDao;
import androidx.work.impl.model.WorkTypeConverters;
import io.flutter.plugins.webviewflutter.ProxyApiRegistrar;
import io.flutter.plugins.webviewflutter.ResultCompat;
import io.flutter.plugins.webviewflutter.WebChromeClientImpl;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobImpl;
import kotlinx.coroutines.android.HandlerContext;
import kotlinx.coroutines.android.ResumeRunnable;
import kotlinx.coroutines.channels.ProducerCoroutine;
import kotlinx.coroutines.channels.ProducerScope;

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

import runtime.Intrinsics;
import text.StringUtils;
import text.StringPrefixes;
import app.call.PhoneNumbers;
import kotlin.Unit;
import model.CallerInfo;

// Several unrelated single-argument callbacks share this class; kind selects which one runs.
public final class DatabaseTransactionAction implements CallerInfo {

    /**
     * Values 0 to 10 each have their own case; every other value falls through to the JavaScript
     * prompt handler in default.
     */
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
        switch (this.kind) {
            case 0: {
                Job job = (JobImpl) this.first;
                ProducerScope channel = (ProducerScope) this.second;
                ConstraintsState state = (ConstraintsState) obj;
                // The job is cancelled before the state is sent, and trySend does not suspend, so
                // this callback can run outside a coroutine.
                job.cancel(null);
                ((ProducerCoroutine) channel).trySend(state);
                return Unit.INSTANCE;
            }
            case 1: {
                DependencyDao dao = (DependencyDao) this.first;
                Dependency entity = (Dependency) this.second;
                SQLiteConnection connection = (SQLiteConnection) obj;
                // Rejects a null connection with an exception before any write is attempted; the
                // same check guards every connection-based case.
                Intrinsics.checkNotNullParameter("_connection", connection);
                dao.insertAdapter.insert(connection, entity);
                return Unit.INSTANCE;
            }
            case 2: {
                PreferenceDao dao = (PreferenceDao) this.first;
                Preference entity = (Preference) this.second;
                SQLiteConnection connection = (SQLiteConnection) obj;
                Intrinsics.checkNotNullParameter("_connection", connection);
                dao.insertAdapter.insert(connection, entity);
                return Unit.INSTANCE;
            }
            case 3: {
                SystemIdInfoDao dao = (SystemIdInfoDao) this.first;
                SystemIdInfo entity = (SystemIdInfo) this.second;
                SQLiteConnection connection = (SQLiteConnection) obj;
                Intrinsics.checkNotNullParameter("_connection", connection);
                dao.insertAdapter.insert(connection, entity);
                return Unit.INSTANCE;
            }
            case 4: {
                WorkNameDao dao = (WorkNameDao) this.first;
                WorkName entity = (WorkName) this.second;
                SQLiteConnection connection = (SQLiteConnection) obj;
                Intrinsics.checkNotNullParameter("_connection", connection);
                dao.insertAdapter.insert(connection, entity);
                return Unit.INSTANCE;
            }
            case 5: {
                WorkInfo.State state = (WorkInfo.State) this.first;
                String id = (String) this.second;
                SQLiteConnection connection = (SQLiteConnection) obj;
                Intrinsics.checkNotNullParameter("_connection", connection);
                // The prepared statement is closed in finally, so it is released even when binding
                // or stepping throws.
                SQLiteStatement statement = connection.prepare("UPDATE workspec SET state=? WHERE id=?");
                int changedRows;
                try {
                    // The enum is stored as the integer that stateToInt maps it to, not as its
                    // name.
                    statement.bindLong(1, WorkTypeConverters.stateToInt(state));
                    statement.bindText(2, id);
                    statement.step();
                    // The change count is read while the statement is still open and is returned
                    // boxed as the callback's result.
                    changedRows = SQLiteConnectionUtil.getTotalChangedRows(connection);
                } finally {
                    statement.close();
                }
                return Integer.valueOf(changedRows);
            }
            case 6: {
                Data data = (Data) this.first;
                String id = (String) this.second;
                SQLiteConnection connection = (SQLiteConnection) obj;
                Intrinsics.checkNotNullParameter("_connection", connection);
                SQLiteStatement statement = connection.prepare("UPDATE workspec SET output=? WHERE id=?");
                try {
                    // The whole Data object is serialized and stored as one blob in the output
                    // column.
                    statement.bindBlob(1, Data.toByteArray(data));
                    statement.bindText(2, id);
                    statement.step();
                } finally {
                    statement.close();
                }
                return Unit.INSTANCE;
            }
            case 7: {
                WorkSpecDao dao = (WorkSpecDao) this.first;
                WorkSpec entity = (WorkSpec) this.second;
                SQLiteConnection connection = (SQLiteConnection) obj;
                Intrinsics.checkNotNullParameter("_connection", connection);
                dao.insertAdapter.insert(connection, entity);
                return Unit.INSTANCE;
            }
            case 8: {
                WorkTagDao dao = (WorkTagDao) this.first;
                WorkTag entity = (WorkTag) this.second;
                SQLiteConnection connection = (SQLiteConnection) obj;
                Intrinsics.checkNotNullParameter("_connection", connection);
                dao.insertAdapter.insert(connection, entity);
                return Unit.INSTANCE;
            }
            case 9: {
                String rawPhone = (String) this.first;
                MainActivity mainActivity = (MainActivity) this.second;
                UnknownCallDatabase unknownCallDatabase = (UnknownCallDatabase) obj;
                HashMap pendingActions = MainActivity.pendingOverlayAction;
                Intrinsics.checkNotNullParameter("repository", unknownCallDatabase);
                // A number that cannot be normalized stops the call with the error code
                // call_history_phone; each exception message here is a short code, not prose.
                String phone = PhoneNumbers.normalize(rawPhone);
                if (phone == null) {
                    throw new IllegalArgumentException("call_history_phone");
                }
                // The number must already be stored as an unknown call before any network lookup
                // is made.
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
                // The signed-in user's phone is captured before the lookup so it can be compared
                // once the lookup returns.
                String userPhone = unknownCallDatabase.getUserPhone();
                Context applicationContext2 = mainActivity.getApplicationContext();
                Intrinsics.checkNotNullExpressionValue("getApplicationContext(...)", applicationContext2);
                CallerLookupResult caller = CallerLookupClient.lookupCaller(applicationContext2, phone);
                if (caller == null) {
                    // A null lookup result is reported as call_history_auth when the session is no
                    // longer valid, and as call_history_lookup otherwise.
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
                Context applicationContext4 = mainActivity.getApplicationContext();
                Intrinsics.checkNotNullExpressionValue("getApplicationContext(...)", applicationContext4);
                // The session and the unknown call row are checked again after the lookup, since
                // either can change while it runs.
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
                // A caller counts as registered only when its name was also kept.
                boolean isRegistered = hasName && caller.isRegistered;
                SQLiteDatabase writableDatabase = unknownCallDatabase.getWritableDatabase();
                ContentValues contentValues = new ContentValues();
                contentValues.put("name", hasName ? displayName : "");
                contentValues.put("is_registered", Integer.valueOf(isRegistered ? 1 : 0));
                contentValues.put("image_url", (!isRegistered || !StringPrefixes.startsWith(imageUrl, "https://", false)) ? "" : imageUrl);
                contentValues.put("overlay_token", isRegistered ? caller.overlayToken : "");
                // checked_at holds the current time in epoch milliseconds.
                contentValues.put("checked_at", Long.valueOf(System.currentTimeMillis()));
                // Only the row belonging to the current owner and this phone is updated.
                writableDatabase.update("unknown_calls", contentValues, "owner = ? AND phone = ?", new String[]{unknownCallDatabase.getUserPhone(), phone});
                // The refreshed list is scanned for the first map whose phone equals the
                // normalized number; if none matches, NoSuchElementException is thrown.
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
                HandlerContext handlerContext = (HandlerContext) this.first;
                ResumeRunnable runnable = (ResumeRunnable) this.second;
                Throwable cause = (Throwable) obj;
                // The cause is not inspected; whatever it is, the pending runnable is removed from
                // the handler so it does not run.
                handlerContext.handler.removeCallbacks(runnable);
                return Unit.INSTANCE;
            }
            default: {
                WebChromeClientImpl proxy = (WebChromeClientImpl) this.first;
                JsPromptResult jsPromptResult = (JsPromptResult) this.second;
                ResultCompat result = (ResultCompat) obj;
                // On failure the error is only logged and the prompt gets no answer here; on
                // success a non-null string confirms the prompt and null cancels it.
                if (result.isFailure) {
                    ProxyApiRegistrar reporter = proxy.api.pigeonRegistrar;
                    Throwable error = result.exception;
                    Objects.requireNonNull(error);
                    reporter.getClass();
                    ProxyApiRegistrar.logError(error);
                } else {
                    String value = (String) result.value;
                    if (value != null) {
                        jsPromptResult.confirm(value);
                    } else {
                        jsPromptResult.cancel();
                    }
                }
                // This case returns null, unlike the others, which return Unit, an Integer or a
                // row map.
                return null;
            }
        }
    }
}
