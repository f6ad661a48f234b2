/*
 * Turns work constraints into a network-state flow and decides which work specs need network
 * checks. track wraps a NetworkConstraintProducer, given the constraints and this controller, in a
 * callback flow whose producer runs on collection; hasConstraint is the filter for work specs.
 */
package app.constraints;

import androidx.work.Constraints;
import androidx.work.NetworkType;
import androidx.work.impl.constraints.NetworkConstraintProducer;
import androidx.work.impl.constraints.controllers.ConstraintController;
import androidx.work.impl.model.WorkSpec;
import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.flow.CallbackFlowBuilder;

import android.net.ConnectivityManager;
import runtime.Intrinsics;
import kotlin.coroutines.EmptyCoroutineContext;

public final class NetworkConstraintController implements ConstraintController {
    public final ConnectivityManager connectivityManager;

    public NetworkConstraintController(ConnectivityManager connectivityManager) {
        this.connectivityManager = connectivityManager;
    }

    @Override
    public final CallbackFlowBuilder track(Constraints constraints) {
        Intrinsics.checkNotNullParameter("constraints", constraints);
        NetworkConstraintProducer producer = new NetworkConstraintProducer(constraints, this, null);
        BufferOverflow overflow = BufferOverflow.SUSPEND;
        EmptyCoroutineContext context = EmptyCoroutineContext.INSTANCE;
        return new CallbackFlowBuilder(producer, context, -2, overflow);
    }

    // A work spec is handled here when it has a network request or needs any network type.
    @Override
    public final boolean hasConstraint(WorkSpec workSpec) {
        Intrinsics.checkNotNullParameter("workSpec", workSpec);
        return workSpec.constraints.getRequiredNetworkRequest() != null || workSpec.constraints.requiredNetworkType != NetworkType.NOT_REQUIRED;
    }
}
