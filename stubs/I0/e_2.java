// Small working replacement of the work scheduler's work constraints: a is the required network
// type, a() the network request (null when none was given). The other flags and content triggers
// are accepted but not read.
package I0;

import java.util.Set;

public final class e_2 {
    public final t_2 a;
    public final R0.e_2 networkRequest;

    public e_2(R0.e_2 networkRequest, t_2 networkType, boolean requiresCharging, boolean requiresDeviceIdle,
            boolean requiresBatteryNotLow, boolean requiresStorageNotLow, long triggerUpdateDelay,
            long triggerMaxDelay, Set contentUriTriggers) {
        this.networkRequest = networkRequest;
        this.a = networkType;
    }

    public Object a() {
        return networkRequest.a;
    }
}
