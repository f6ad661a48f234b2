package app.constraints;

import androidx.work.impl.constraints.ConstraintsState;
import kotlinx.coroutines.flow.Flow;
import functions.BackgroundWork;

// Creates the array that holds one state per tracked flow.
public final class ConstraintTrackerArrayFactory implements BackgroundWork {

    public final Flow[] flows;

    public ConstraintTrackerArrayFactory(Flow[] flows) {
        this.flows = flows;
    }

    @Override
    public final Object invoke() {
        // One null slot per flow; an empty flows array gives an empty array.
        return new ConstraintsState[this.flows.length];
    }
}
