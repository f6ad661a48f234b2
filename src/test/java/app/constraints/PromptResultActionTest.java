/*
 * Checks how kind 11 of DatabaseTransactionAction settles a JavaScript prompt from a value/failure
 * pair. A value confirms the prompt with that text, a null value cancels it, and a failure is
 * logged while the prompt is left unanswered.
 */
package app.constraints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.util.Log;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowJsResult;
import org.robolectric.shadows.ShadowLog;

import io.flutter.plugins.webviewflutter.ProxyApiRegistrar;
import io.flutter.plugins.webviewflutter.ResultCompat;
import io.flutter.plugins.webviewflutter.WebChromeClientImpl;
import io.flutter.plugins.webviewflutter.WebChromeClientProxyApi;

@RunWith(RobolectricTestRunner.class)
public class PromptResultActionTest {
    /**
     * The prompt's receiver adds to this list each time the prompt completes, so its size counts
     * confirm or cancel events.
     */
    private final List<JsResult> completed = new ArrayList<>();
    private final JsPromptResult prompt = new JsPromptResult(completed::add);
    private final WebChromeClientImpl proxy = new WebChromeClientImpl(new WebChromeClientProxyApi(new ProxyApiRegistrar()));

    @Test
    public void valueConfirmsThePrompt() {
        // invoke returns null here, and ResultCompat("typed", null) carries a value with no
        // failure.
        assertNull(new DatabaseTransactionAction(11, proxy, prompt).invoke(new ResultCompat("typed", null)));
        assertEquals(1, completed.size());
        assertTrue(prompt.getResult());
        assertEquals("typed", prompt.getStringResult());
    }

    @Test
    public void nullValueCancelsThePrompt() {
        new DatabaseTransactionAction(11, proxy, prompt).invoke(new ResultCompat(null, null));
        // The shadow records the cancel, which getResult alone cannot tell apart from an
        // unanswered prompt.
        assertTrue(((ShadowJsResult) Shadow.extract(prompt)).wasCancelled());
        assertFalse(prompt.getResult());
    }

    @Test
    public void failureIsReportedAndThePromptLeftOpen() {
        IllegalStateException failure = new IllegalStateException("channel closed");
        new DatabaseTransactionAction(11, proxy, prompt).invoke(new ResultCompat(null, failure));
        // An empty list together with no cancel shows the prompt was neither confirmed nor
        // cancelled.
        assertTrue(completed.isEmpty());
        assertFalse(((ShadowJsResult) Shadow.extract(prompt)).wasCancelled());
        // The last log entry must be an error that carries the very same failure object.
        ShadowLog.LogItem report = ShadowLog.getLogs().get(ShadowLog.getLogs().size() - 1);
        assertEquals(Log.ERROR, report.type);
        assertSame(failure, report.throwable);
    }
}
