// Small working replacement of the work scheduler's work-tag DAO: insertAdapter inserts a row.
package androidx.work.impl.model;

import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

public final class WorkTagDao {
    public final InsertAdapter insertAdapter = new InsertAdapter();

    public static final class InsertAdapter {
        public void insert(SQLiteConnection connection, WorkTag entity) {
            // REPLACE is used here, while WorkManager's work-tag insert uses IGNORE and keeps any
            // existing row.
            SQLiteStatement statement = connection.prepare("INSERT OR REPLACE INTO worktag(tag, work_spec_id) VALUES(?, ?)");
            try {
                statement.bindText(1, entity.tag);
                statement.bindText(2, entity.workSpecId);
                statement.step();
            } finally {
                statement.close();
            }
        }
    }
}
