// Stand-in for the UI engine's callback registry (FlutterCallbackInformation): the UI registers a
// callback and gets its handle; the app looks the handle up.
package io.flutter.view;

import app.dart.DartRunner;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;

public final class FlutterCallbackInformation {
    static final Map<Long, FlutterCallbackInformation> registered = new ConcurrentHashMap<>();
    static final AtomicLong nextHandle = new AtomicLong(1);
    /** The UI code to run, given the messenger of the engine it runs on. */
    public final Consumer<DartRunner> callback;

    FlutterCallbackInformation(Consumer<DartRunner> callback) {
        this.callback = callback;
    }

    /** Registers a UI callback and returns its handle. */
    public static long registerCallback(Consumer<DartRunner> callback) {
        // Handles here count up from 1; Flutter's come from Dart's
        // PluginUtilities.getCallbackHandle.
        long handle = nextHandle.getAndIncrement();
        registered.put(handle, new FlutterCallbackInformation(callback));
        return handle;
    }

    /** The callback registered under handle, or null. */
    public static FlutterCallbackInformation lookupCallbackInformation(long handle) {
        return registered.get(handle);
    }
}
