/*
 * MethodResult for a dispatched action: an overlay action when kind is 0 and a tel action
 * otherwise. success clears the matching pending action on MainActivity. error and notImplemented
 * only log, so the pending action stays stored.
 */
package app.call;

import android.util.Log;

import com.weltatra.weltatra.MainActivity;
import runtime.Intrinsics;

import java.util.HashMap;
import result.MethodResult;

public final class OverlayActionHandler implements MethodResult {
    /**
     * Holds the dispatched action; only its "id" entry is read.
     */
    public final HashMap map;
    public final int kind;

    public OverlayActionHandler(HashMap map, int kind) {
        this.kind = kind;
        this.map = map;
    }

    @Override
    public final void notImplemented() {
        switch(this.kind) {
            case 0:
                Log.d("WeltatraApp", "OVERLAY ACTION HANDLER NOT READY");
                break;
            default:
                Log.d("WeltatraApp", "TEL ACTION HANDLER NOT READY");
        }
    }

    @Override
    public final void error(String id, String message, Object data) {
        switch(this.kind) {
            case 0:
                Intrinsics.checkNotNullParameter("errorCode", id);
                Log.e("WeltatraApp", "OVERLAY ACTION DISPATCH ERROR: ".concat(id));
                break;
            default:
                Intrinsics.checkNotNullParameter("errorCode", id);
                Log.e("WeltatraApp", "TEL ACTION DISPATCH ERROR: ".concat(id));
        }
    }

    @Override
    public final void success(Object notify) {
        switch(this.kind) {
            case 0:
                HashMap pendingAction = MainActivity.pendingOverlayAction;
                // Clears the pending action only when it still has this dispatch's id, so a newer
                // action stored after this dispatch survives. Example: if the dispatched id is "a"
                // and the pending id is now "b", nothing is cleared. areEqual treats two nulls as
                // equal.
                if (Intrinsics.areEqual(pendingAction == null ? null : pendingAction.get("id"), this.map.get("id"))) {
                    MainActivity.pendingOverlayAction = null;
                }
                break;
            default:
                pendingAction = MainActivity.pendingTelAction;
                if (Intrinsics.areEqual(pendingAction == null ? null : (String) pendingAction.get("id"), this.map.get("id"))) {
                    MainActivity.pendingTelAction = null;
                }
        }
    }
}
