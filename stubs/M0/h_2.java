// Stand-in for the producer block of the network-constraint flow: the constraints it tracks and the
// controller that built it.
package M0;

import app.constraints.NetworkConstraintController;

public final class h_2 {
    public final I0.e_2 constraints;
    public final NetworkConstraintController controller;

    public h_2(I0.e_2 constraints, NetworkConstraintController controller, Object continuation) {
        this.constraints = constraints;
        this.controller = controller;
    }
}
