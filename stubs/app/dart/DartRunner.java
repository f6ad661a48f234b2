// Stand-in for the UI engine's Dart executor (DartExecutor): the messenger that channels are
// created on, and the runner of registered callbacks.
package app.dart;

import app.background.BackgroundIsolate;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import messaging.Dispatcher;

public final class DartRunner {
    /** The channels created on this messenger, by name. */
    public final Map<String, Dispatcher> channels = new ConcurrentHashMap<>();

    /** Runs the callback registered for the given callback's information, with this messenger. */
    public void executeDartCallback(BackgroundIsolate callback) {
        // Runs here, synchronously; DartExecutor hands it to the engine instead.
        callback.information.callback.accept(this);
    }
}
