// Stand-in for the work scheduler's constraint controller: track builds the flow of states for
// the constraints, hasConstraint tells whether a work spec is subject to this controller.
package androidx.work.impl.constraints.controllers;

import androidx.work.Constraints;
import androidx.work.impl.model.WorkSpec;
import kotlinx.coroutines.flow.CallbackFlowBuilder;

public interface ConstraintController {
    CallbackFlowBuilder track(Constraints constraints);

    boolean hasConstraint(WorkSpec workSpec);
}
