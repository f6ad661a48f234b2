// Small working replacement of the work scheduler's cancel-by-id task (kind 4, the only one
// called; the manager and kind arguments are not needed): marks the work with that id cancelled
// unless it has already finished. The caller runs it inside a work-database transaction.
package androidx.work.impl.utils;

import androidx.sqlite.SQLiteStatement;
import androidx.work.WorkInfo;
import androidx.work.impl.WorkDatabase;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.model.WorkTypeConverters;

public final class CancelWorkRunnable implements Runnable {
    public final WorkDatabase workDatabase;
    public final String id;

    public CancelWorkRunnable(WorkDatabase workDatabase, String id, WorkManagerImpl workManager, int kind) {
        this.workDatabase = workDatabase;
        this.id = id;
    }

    @Override
    public void run() {
        // Only this row changes; WorkManager also cancels dependent work and stops it through its
        // processor and schedulers.
        SQLiteStatement statement = workDatabase.connection.prepare("UPDATE workspec SET state=? WHERE id=? AND state IN (0, 1, 4)");
        try {
            statement.bindLong(1, WorkTypeConverters.stateToInt(WorkInfo.State.CANCELLED));
            statement.bindText(2, id);
            statement.step();
        } finally {
            statement.close();
        }
    }
}
