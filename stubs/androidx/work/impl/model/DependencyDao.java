// Small working replacement of the work scheduler's dependency DAO: insertAdapter inserts a row.
package androidx.work.impl.model;

import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

public final class DependencyDao {
    public final InsertAdapter insertAdapter = new InsertAdapter();

    public static final class InsertAdapter {
        public void insert(SQLiteConnection connection, Dependency entity) {
            // REPLACE is used here, while WorkManager's dependency insert uses IGNORE and keeps
            // any existing row.
            SQLiteStatement statement = connection.prepare("INSERT OR REPLACE INTO dependency(work_spec_id, prerequisite_id) VALUES(?, ?)");
            try {
                statement.bindText(1, entity.workSpecId);
                statement.bindText(2, entity.prerequisiteId);
                statement.step();
            } finally {
                statement.close();
            }
        }
    }
}
