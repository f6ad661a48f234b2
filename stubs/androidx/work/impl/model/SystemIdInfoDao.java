// Small working replacement of the work scheduler's system-id DAO: insertAdapter inserts a row.
package androidx.work.impl.model;

import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

public final class SystemIdInfoDao {
    public final InsertAdapter insertAdapter = new InsertAdapter();

    public static final class InsertAdapter {
        public void insert(SQLiteConnection connection, SystemIdInfo entity) {
            // WorkManager's systemidinfo table also has a generation column, which this stub never
            // writes.
            SQLiteStatement statement = connection.prepare("INSERT OR REPLACE INTO systemidinfo(work_spec_id, system_id) VALUES(?, ?)");
            try {
                statement.bindText(1, entity.workSpecId);
                statement.bindLong(2, entity.systemId);
                statement.step();
            } finally {
                statement.close();
            }
        }
    }
}
