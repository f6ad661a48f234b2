/*
 * MethodResult whose latch field means different things depending on kind. Kind 0 treats it as the
 * String payment link. There, success clears MainActivity.pendingPaymentLink if it still equals
 * that link, while error and notImplemented only log. Any other kind treats it as a CountDownLatch
 * and counts it down on every outcome, so a thread waiting on the latch is released whether or not
 * the call succeeded.
 */
package app.call;

import android.util.Log;

import com.weltatra.weltatra.MainActivity;
import runtime.Intrinsics;

import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import result.MethodResult;

public final class PaymentLinkHandler implements MethodResult {
    public final int kind;
    public final Object latch;

    /**
     * latch must be a String for kind 0 and a CountDownLatch otherwise. A mismatch fails with
     * ClassCastException on the first reply.
     */
    public PaymentLinkHandler(int kind, Object latch) {
        this.kind = kind;
        this.latch = latch;
    }

    public void notImplemented() {
        switch (this.kind) {
            case 0:
                Log.d("WeltatraApp", "PAYMENT APP LINK HANDLER NOT READY");
                break;
            default:
                ((CountDownLatch) this.latch).countDown();
                break;
        }
    }

    public void error(String errorCode, String message, Object details) {
        switch (this.kind) {
            case 0:
                Intrinsics.checkNotNullParameter("errorCode", errorCode);
                Log.e("WeltatraApp", "PAYMENT APP LINK DISPATCH ERROR: " + errorCode);
                break;
            default:
                ((CountDownLatch) this.latch).countDown();
                break;
        }
    }

    public void success(Object result) {
        switch (this.kind) {
            case 0:
                String pendingLink = MainActivity.pendingPaymentLink;
                // The equality check keeps a newer pending link that has replaced this one.
                if (Intrinsics.areEqual(pendingLink, (String) this.latch)) {
                    HashMap<String, Object> pendingOverlayAction = MainActivity.pendingOverlayAction;
                    MainActivity.pendingPaymentLink = null;
                }
                break;
            default:
                ((CountDownLatch) this.latch).countDown();
                break;
        }
    }
}
