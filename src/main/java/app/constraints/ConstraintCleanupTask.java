/*
 * Runs one of three teardown actions chosen by kind: detaching a listener from the shared network
 * callback, removing a listener from a constraint tracker, or cancelling work by id and then
 * rescheduling. Each case casts first and second to the types it needs, so a wrong pairing throws
 * ClassCastException. Shared listener collections are changed only while holding the lock of the
 * object that owns them. Every case returns Unit.
 */
package app.constraints;

import androidx.work.Logger;
import androidx.work.impl.Schedulers;
import androidx.work.impl.WorkDatabase;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.constraints.SharedNetworkCallback;
import androidx.work.impl.constraints.controllers.BaseConstraintController;
import androidx.work.impl.constraints.controllers.ConstraintListener;
import androidx.work.impl.constraints.trackers.ConstraintTracker;
import androidx.work.impl.utils.CancelWorkRunnable;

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
        switch (this.kind) {
            case 0: {
                DatabaseTransactionAction databaseTransactionAction = (DatabaseTransactionAction) this.first;
                ConnectivityManager connectivityManager = (ConnectivityManager) this.second;
                // The removal and the emptiness check happen under one lock, so the decision to
                // unregister reflects the map exactly as this removal left it.
                synchronized (SharedNetworkCallback.lock) {
                    Map map = SharedNetworkCallback.listeners;
                    map.remove(databaseTransactionAction);
                    // The shared callback is dropped once no listener is left.
                    if (map.isEmpty()) {
                        Logger.get().debug(WorkConstraintsTracker.TAG, "NetworkRequestConstraintController unregister shared callback");
                        connectivityManager.unregisterNetworkCallback(SharedNetworkCallback.INSTANCE);
                        // The cached state and network are cleared together with the registration
                        // flag, so nothing from the unregistered callback remains.
                        SharedNetworkCallback.lastState = null;
                        SharedNetworkCallback.lastNetwork = null;
                        SharedNetworkCallback.isRegistered = false;
                    }
                }
                break;
            }
            case 1: {
                BaseConstraintController controller = (BaseConstraintController) this.first;
                ConstraintListener listener = (ConstraintListener) this.second;
                ConstraintTracker tracker = controller.tracker;
                // getClass() here throws NullPointerException if the controller has no tracker,
                // before the lock is taken.
                tracker.getClass();
                synchronized (tracker.lock) {
                    // stopTracking() runs only when this call removed the last listener; removing an
                    // absent listener does nothing.
                    if (tracker.listeners.remove(listener) && tracker.listeners.isEmpty()) {
                        tracker.stopTracking();
                    }
                }
                break;
            }
            default: {
                String id = (String) this.first;
                WorkManagerImpl workManager = (WorkManagerImpl) this.second;
                WorkDatabase workDatabase = workManager.workDatabase;
                Intrinsics.checkNotNullExpressionValue("getWorkDatabase(...)", workDatabase);
                CancelWorkRunnable task = new CancelWorkRunnable(workDatabase, id, workManager, 4);
                // The task runs in a transaction that is marked successful only when run()
                // returns normally.
                workDatabase.beginTransaction();
                try {
                    task.run();
                    workDatabase.setTransactionSuccessful();
                } finally {
                    workDatabase.endTransaction();
                }
                // Scheduling runs after endTransaction, so it reads the database with the
                // cancellation either committed or rolled back.
                Schedulers.schedule(workManager.context, workManager.workDatabase, workManager.handler);
                break;
            }
        }
        return Unit.INSTANCE;
    }
}
