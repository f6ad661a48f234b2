// Stand-in for the UI engine (FlutterEngine): one engine with its own messenger.
package app.engine;

import android.content.Context;

import app.dart.DartRunner;

public final class FlutterEngineHolder {
    public final DartRunner dartExecutor = new DartRunner();

    public FlutterEngineHolder(Context context, String[] args) {
    }
}
