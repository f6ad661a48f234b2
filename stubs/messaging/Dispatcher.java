// Stand-in for the UI engine's method channel (MethodChannel): a named channel on a messenger that
// carries method calls between the app and its UI. The UI side (tests, the example) registers
// uiHandler for calls from the app and calls invokeFromUi for calls into the app.
package messaging;

import app.dart.DartRunner;

import result.MethodResult;

public final class Dispatcher {
    /** Receives one method call and answers it through result. */
    public interface CallHandler {
        void onMethodCall(String method, Object arguments, MethodResult result);
    }

    /** The app's handler for calls from the UI. */
    public volatile CallHandler handler;
    /** The UI's handler for calls from the app. */
    public volatile CallHandler uiHandler;

    /** Creates the channel and registers it on the messenger under its name. */
    public Dispatcher(DartRunner messenger, String name) {
        // Registers here, unlike Flutter's MethodChannel, which registers with its messenger in
        // setMethodCallHandler.
        messenger.channels.put(name, this);
    }

    /** Sends a call to the UI; with no UI handler set, the call is answered notImplemented. */
    public void dispatch(String method, Object arguments, MethodResult result) {
        CallHandler ui = uiHandler;
        if (ui == null) {
            result.notImplemented();
        } else {
            // Runs synchronously with unencoded arguments, unlike Flutter, which encodes them and
            // replies asynchronously.
            ui.onMethodCall(method, arguments, result);
        }
    }

    public void setMethodCallHandler(CallHandler handler) {
        this.handler = handler;
    }

    /** A call from the UI to the app's handler; with no handler set, it is answered notImplemented. */
    public void invokeFromUi(String method, Object arguments, MethodResult result) {
        CallHandler app = handler;
        if (app == null) {
            result.notImplemented();
        } else {
            app.onMethodCall(method, arguments, result);
        }
    }
}
