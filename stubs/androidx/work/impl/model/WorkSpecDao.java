// Small working replacement of the work scheduler's work-spec DAO: its insertAdapter inserts a spec
// (a new row starts unscheduled).
package androidx.work.impl.model;

import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

public final class WorkSpecDao {
    public final InsertAdapter insertAdapter = new InsertAdapter();

    public static final class InsertAdapter {
        public void insert(SQLiteConnection connection, WorkSpec entity) {
            // Only six columns are written; WorkManager's adapter writes every work-spec column,
            // constraints included.
            SQLiteStatement statement = connection.prepare("INSERT OR REPLACE INTO workspec(id, state, worker_class_name, initial_delay, interval_duration, flex_duration) VALUES(?, ?, ?, ?, ?, ?)");
            try {
                statement.bindText(1, entity.id);
                statement.bindLong(2, WorkTypeConverters.stateToInt(entity.state));
                statement.bindText(3, entity.workerClassName);
                statement.bindLong(4, entity.initialDelay);
                statement.bindLong(5, entity.intervalDuration);
                statement.bindLong(6, entity.flexDuration);
                statement.step();
            } finally {
                statement.close();
            }
        }
    }
}
