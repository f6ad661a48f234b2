// Small working replacement of the work scheduler's unique-work continuation: enqueue() stores the
// work under its name, unless unfinished work is already queued there (KEEP), and schedules it.
// KEEP is the only policy; the last constructor argument is not used.
package androidx.work.impl;

import android.database.Cursor;

import java.util.List;
import androidx.work.ExistingWorkPolicy;
import androidx.work.WorkRequest;
import androidx.work.impl.model.WorkName;
import androidx.work.impl.model.WorkNameDao;
import androidx.work.impl.model.WorkSpec;
import androidx.work.impl.model.WorkSpecDao;

public final class WorkContinuationImpl {
    public final WorkManagerImpl workManager;
    public final String name;
    public final List work;

    public WorkContinuationImpl(WorkManagerImpl workManager, String name, ExistingWorkPolicy policy, List work, int unused) {
        this.workManager = workManager;
        this.name = name;
        this.work = work;
    }

    /**
     * Runs on the caller's thread and returns nothing; WorkManager's enqueue hands the work to its
     * task executor and returns an Operation.
     */
    public void enqueue() {
        WorkDatabase database = workManager.workDatabase;
        database.beginTransaction();
        try {
            Cursor cursor = database.db.rawQuery("SELECT 1 FROM workname n JOIN workspec s ON s.id = n.work_spec_id WHERE n.name = ? AND s.state IN (0, 1, 4) LIMIT 1", new String[]{name});
            boolean unfinished;
            try {
                unfinished = cursor.moveToFirst();
            } finally {
                cursor.close();
            }
            // KEEP, the only policy, leaves unfinished work in place and drops the new request.
            if (!unfinished) {
                for (Object request : work) {
                    WorkSpec workSpec = ((WorkRequest) request).workSpec;
                    new WorkSpecDao().insertAdapter.insert(database.connection, workSpec);
                    new WorkNameDao().insertAdapter.insert(database.connection, new WorkName(name, workSpec.id));
                }
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        Schedulers.schedule(workManager.context, database, workManager.handler);
    }
}
