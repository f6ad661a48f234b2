/*
 * Calls the owner's onChange whenever the flutter.weltatra_theme_mode preference changes and
 * ignores every other key.
 */
package app.call;

import android.content.SharedPreferences;

public final class ThemeChangeListener
        implements SharedPreferences.OnSharedPreferenceChangeListener {
    public final ThemeConfigWatcher owner;

    public ThemeChangeListener(ThemeConfigWatcher owner) {
        this.owner = owner;
    }

    @Override
    public final void onSharedPreferenceChanged(
            SharedPreferences preferences,
            String key
    ) {
        // A null key is ignored instead of being matched against the switch.
        if (key == null) {
            return;
        }
        switch (key) {
            case "flutter.weltatra_theme_mode":
                owner.onChange.invoke();
                break;
            default:
                break;
        }
    }
}
