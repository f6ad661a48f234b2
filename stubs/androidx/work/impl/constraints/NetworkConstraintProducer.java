// Stand-in for the producer block of the network-constraint flow: the constraints it tracks and the
// controller that built it.
package androidx.work.impl.constraints;

import app.constraints.NetworkConstraintController;
import androidx.work.Constraints;

public final class NetworkConstraintProducer {
    public final Constraints constraints;
    public final NetworkConstraintController controller;

    public NetworkConstraintProducer(Constraints constraints, NetworkConstraintController controller, Object continuation) {
        this.constraints = constraints;
        this.controller = controller;
    }
}
