/*
 * Calls onChange when the device configuration changes or when the theme preference in
 * FlutterSharedPreferences changes. Neither source fires until register is called.
 */
package app.call;

import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import runtime.Intrinsics;

public final class ThemeConfigWatcher implements ComponentCallbacks {
    public final Context context;
    public final ContactActionTask onChange;
    public final SharedPreferences prefs;
    /**
     * Kept in a field because SharedPreferences holds its listeners weakly. Without this reference
     * the listener could be garbage collected and stop firing.
     */
    public final app.call.ThemeChangeListener prefsListener;

    public ThemeConfigWatcher(Context context, ContactActionTask onChange) {
        this.context = context;
        this.onChange = onChange;
        this.prefs = context.getSharedPreferences("FlutterSharedPreferences", 0);
        this.prefsListener = new app.call.ThemeChangeListener(this);
    }

    public final void register() {
        this.prefs.registerOnSharedPreferenceChangeListener(this.prefsListener);
        this.context.registerComponentCallbacks(this);
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        Intrinsics.checkNotNullParameter("newConfig", newConfig);
        // Fires for any configuration change, not only changes that touch the theme.
        this.onChange.invoke();
    }

    @Override
    public final void onLowMemory() {
    }
}
