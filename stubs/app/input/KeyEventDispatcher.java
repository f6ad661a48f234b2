// Stand-in for the UI engine's key responder (KeyEmbedderResponder): synthesizes key events for the
// UI, which reads them from sent.
package app.input;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class KeyEventDispatcher {
    /** Events sent to the UI: {isDown, key, timestamp, eventTime}. */
    public final List<Object[]> sent = new CopyOnWriteArrayList<>();

    public void dispatch(boolean isDown, Object key, long timestamp, long eventTime) {
        sent.add(new Object[] {isDown, key, timestamp, eventTime});
    }
}
