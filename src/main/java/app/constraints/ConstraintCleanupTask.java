package app.constraints;

import I0.K_2;

import J0.y_2;

import M0.l_2;

import android.net.ConnectivityManager;

import java.util.Map;
import runtime.Intrinsics;
import kotlin.Unit;
import functions.BackgroundWork;

// Several unrelated cleanup callbacks share this class; kind selects which one runs.
public final class ConstraintCleanupTask implements BackgroundWork {

    public final int kind;

    public final Object first;
    public final Object second;

    public ConstraintCleanupTask(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final Object invoke() {
        // Kind 0 drops a shared network listener, kind 1 drops a tracker listener, and any other
        // kind runs a work-database task for an id.
        switch (this.kind) {
            case 0: {
                DatabaseTransactionAction databaseTransactionAction = (DatabaseTransactionAction) this.first;
                ConnectivityManager connectivityManager = (ConnectivityManager) this.second;
                // Removal and the empty check happen under one lock, so no listener can be added
                // between them and lose the shared callback.
                synchronized (l_2.b) {
                    Map map = l_2.c;
                    map.remove(databaseTransactionAction);
                    // The shared callback is dropped once no listener is left.
                    if (map.isEmpty()) {
                        I0.s_2.e().a(WorkConstraintsTracker.TAG, "NetworkRequestConstraintController unregister shared callback");
                        connectivityManager.unregisterNetworkCallback(l_2.a);
                        // The shared fields are cleared along with the callback so that none of
                        // them refers to the unregistered one.
                        l_2.f = null;
                        l_2.d = null;
                        l_2.e = false;
                    }
                }
                break;
            }
            case 1: {
                N0.c_2 controller = (N0.c_2) this.first;
                N0.a_2 listener = (N0.a_2) this.second;
                O0.f_2 tracker = controller.a;
                tracker.getClass();
                synchronized (tracker.c) {
                    // tracker.d() runs only when this call removed the last listener; removing an
                    // absent listener does nothing.
                    if (tracker.d.remove(listener) && tracker.d.isEmpty()) {
                        tracker.d();
                    }
                }
                break;
            }
            default: {
                String id = (String) this.first;
                y_2 workManager = (y_2) this.second;
                f0.s_2 workDatabase = workManager.f;
                Intrinsics.checkNotNullExpressionValue("getWorkDatabase(...)", workDatabase);
                K_2 task = new K_2(workDatabase, id, workManager, 4);
                // The task runs between workDatabase.b() and f(); o() is reached only when run()
                // returns normally.
                workDatabase.b();
                try {
                    task.run();
                    workDatabase.o();
                } finally {
                    workDatabase.f();
                }
                // This runs only after the database block has finished without throwing.
                J0.k_2.b(workManager.e, workManager.f, workManager.h);
                break;
            }
        }
        return Unit.INSTANCE;
    }
}
