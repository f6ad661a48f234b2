// Small working replacement of the work scheduler's work constraints: the required network type
// and network request (null when none was given). The other flags and content triggers are
// accepted but not read.
package androidx.work;

import java.util.Set;
import androidx.work.impl.utils.NetworkRequestCompat;

public final class Constraints {
    public final NetworkType requiredNetworkType;
    public final NetworkRequestCompat networkRequest;

    public Constraints(NetworkRequestCompat networkRequest, NetworkType networkType, boolean requiresCharging, boolean requiresDeviceIdle,
            boolean requiresBatteryNotLow, boolean requiresStorageNotLow, long triggerUpdateDelay,
            long triggerMaxDelay, Set contentUriTriggers) {
        // The other arguments are dropped; WorkManager keeps them and holds work until they are
        // met.
        this.networkRequest = networkRequest;
        this.requiredNetworkType = networkType;
    }

    public Object getRequiredNetworkRequest() {
        return networkRequest.networkRequest;
    }
}
