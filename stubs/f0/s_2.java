// Small working replacement of the work scheduler's database: an in-memory Android SQLite database
// with its work tables; b, o and f begin, mark successful and end a transaction. workspec.state
// holds a.a_2.R of I0.D_2 (0 enqueued, 1 running, 2 succeeded, 3 failed, 4 blocked, 5 cancelled);
// scheduled_at is -1 until J0.k_2 hands the work to the handler.
package f0;

import android.database.sqlite.SQLiteDatabase;

public class s_2 {
    public final SQLiteDatabase db = SQLiteDatabase.create(null);
    public final n0.a_2 connection = new n0.a_2(db);

    public s_2() {
        db.execSQL("CREATE TABLE workspec(id TEXT PRIMARY KEY, state INTEGER NOT NULL, worker_class_name TEXT NOT NULL, initial_delay INTEGER NOT NULL, interval_duration INTEGER NOT NULL, flex_duration INTEGER NOT NULL, output BLOB, scheduled_at INTEGER NOT NULL DEFAULT -1)");
        db.execSQL("CREATE TABLE workname(name TEXT NOT NULL, work_spec_id TEXT NOT NULL, PRIMARY KEY(name, work_spec_id))");
        db.execSQL("CREATE TABLE worktag(tag TEXT NOT NULL, work_spec_id TEXT NOT NULL, PRIMARY KEY(tag, work_spec_id))");
        db.execSQL("CREATE TABLE dependency(work_spec_id TEXT NOT NULL, prerequisite_id TEXT NOT NULL, PRIMARY KEY(work_spec_id, prerequisite_id))");
        db.execSQL("CREATE TABLE preference(key TEXT PRIMARY KEY, long_value INTEGER)");
        db.execSQL("CREATE TABLE systemidinfo(work_spec_id TEXT PRIMARY KEY, system_id INTEGER NOT NULL)");
    }

    public void b() {
        db.beginTransaction();
    }

    public void o() {
        db.setTransactionSuccessful();
    }

    public void f() {
        db.endTransaction();
    }
}
