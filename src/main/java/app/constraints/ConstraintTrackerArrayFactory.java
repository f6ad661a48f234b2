package app.constraints;

import M0.c_2;
import functions.BackgroundWork;

// Creates the array that holds one state per tracked flow.
public final class ConstraintTrackerArrayFactory implements BackgroundWork {

    public final b4.g_2[] flows;

    public ConstraintTrackerArrayFactory(b4.g_2[] flows) {
        this.flows = flows;
    }

    @Override
    public final Object invoke() {
        // One null slot per flow; an empty flows array gives an empty array.
        return new c_2[this.flows.length];
    }
}
