// Stand-in for the messaging plugin's background executor merged with the engine's Dart callback
// (kind 9: assets, bundle path, callback information). As the background channel's handler it
// takes the UI's "MessagingBackground#initialized", which marks the isolate started.
package app.background;

import android.content.res.AssetManager;

import io.flutter.view.FlutterCallbackInformation;

import java.util.concurrent.atomic.AtomicBoolean;

import messaging.Dispatcher;

import result.MethodResult;

public final class BackgroundIsolate implements Dispatcher.CallHandler {
    /** The callback a kind 9 object runs (the assets and bundle path are not needed here). */
    public final FlutterCallbackInformation information;
    public final AtomicBoolean started = new AtomicBoolean();
    public Object engine;
    public Dispatcher channel;

    public BackgroundIsolate(AssetManager assets, String entrypoint, FlutterCallbackInformation information, int kind) {
        this.information = information;
    }

    @Override
    public void onMethodCall(String method, Object arguments, MethodResult result) {
        if ("MessagingBackground#initialized".equals(method)) {
            // Only the flag is set; the plugin's executor also tells its background service to run
            // queued messages.
            started.set(true);
            result.success(true);
        } else {
            result.notImplemented();
        }
    }
}
