// Stand-in for the UI engine's host activity (FlutterActivity): it sets up an engine when created
// and lets the subclass create its channels on it.
package activity;

import android.app.Activity;
import android.os.Bundle;

import app.engine.FlutterEngineHolder;

public class BaseActivity extends Activity {
    /** The engine this activity hosts; its dartExecutor is the messenger channels are created on. */
    public FlutterEngineHolder engine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        engine = new FlutterEngineHolder(this, null);
        configureFlutterEngine(engine);
    }

    /** Called once the engine is set up, before the subclass's own onCreate work continues. */
    public void configureFlutterEngine(FlutterEngineHolder engine) {
    }
}
