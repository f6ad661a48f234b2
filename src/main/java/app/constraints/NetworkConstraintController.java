package app.constraints;

import I0.t_2;

import M0.h_2;

import android.net.ConnectivityManager;
import runtime.Intrinsics;
import kotlin.coroutines.EmptyCoroutineContext;

/**
 * Connects work constraints to ConnectivityManager network callbacks.
 */
public final class NetworkConstraintController implements N0.e_2 {
    public final ConnectivityManager connectivityManager;

    public NetworkConstraintController(ConnectivityManager connectivityManager) {
        this.connectivityManager = connectivityManager;
    }

    @Override
    public final b4.c_2 a(I0.e_2 constraints) {
        Intrinsics.checkNotNullParameter("constraints", constraints);
        h_2 producer = new h_2(constraints, this, null);
        // With a full buffer the producer suspends rather than dropping network states.
        a4.a_2 overflow = a4.a_2.SUSPEND;
        EmptyCoroutineContext context = EmptyCoroutineContext.INSTANCE;
        return new b4.c_2(producer, context, -2, overflow);
    }

    // A work spec is handled here when it has a network request or needs any network type.
    @Override
    public final boolean b(Q0.o_2 workSpec) {
        Intrinsics.checkNotNullParameter("workSpec", workSpec);
        return workSpec.j.a() != null || workSpec.j.a != t_2.NOT_REQUIRED;
    }
}
