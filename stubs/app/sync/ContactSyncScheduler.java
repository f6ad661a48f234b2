// Stand-in for the messaging plugin's context holder: the application context the plugin was given.
package app.sync;

import android.content.Context;

public final class ContactSyncScheduler {
    public static Context appContext;
}
