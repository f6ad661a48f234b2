// Small working replacement of the work scheduler's database: an in-memory Android SQLite database
// with its work tables. workspec.state holds WorkTypeConverters.stateToInt of WorkInfo.State
// (0 enqueued, 1 running, 2 succeeded, 3 failed, 4 blocked, 5 cancelled); scheduled_at is -1 until
// Schedulers hands the work to the handler.
package androidx.work.impl;

import android.database.sqlite.SQLiteDatabase;
import androidx.sqlite.SQLiteConnection;

public class WorkDatabase {
    /**
     * Nothing outlives the process, unlike WorkManager's database on disk, so queued work is gone
     * in every new run.
     */
    public final SQLiteDatabase db = SQLiteDatabase.create(null);
    public final SQLiteConnection connection = new SQLiteConnection(db);

    public WorkDatabase() {
        db.execSQL("CREATE TABLE workspec(id TEXT PRIMARY KEY, state INTEGER NOT NULL, worker_class_name TEXT NOT NULL, initial_delay INTEGER NOT NULL, interval_duration INTEGER NOT NULL, flex_duration INTEGER NOT NULL, output BLOB, scheduled_at INTEGER NOT NULL DEFAULT -1)");
        db.execSQL("CREATE TABLE workname(name TEXT NOT NULL, work_spec_id TEXT NOT NULL, PRIMARY KEY(name, work_spec_id))");
        db.execSQL("CREATE TABLE worktag(tag TEXT NOT NULL, work_spec_id TEXT NOT NULL, PRIMARY KEY(tag, work_spec_id))");
        db.execSQL("CREATE TABLE dependency(work_spec_id TEXT NOT NULL, prerequisite_id TEXT NOT NULL, PRIMARY KEY(work_spec_id, prerequisite_id))");
        db.execSQL("CREATE TABLE preference(key TEXT PRIMARY KEY, long_value INTEGER)");
        db.execSQL("CREATE TABLE systemidinfo(work_spec_id TEXT PRIMARY KEY, system_id INTEGER NOT NULL)");
    }

    public void beginTransaction() {
        db.beginTransaction();
    }

    public void setTransactionSuccessful() {
        db.setTransactionSuccessful();
    }

    public void endTransaction() {
        db.endTransaction();
    }
}
