// Small working replacement of the work scheduler's preference DAO: insertAdapter inserts a row.
package androidx.work.impl.model;

import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

public final class PreferenceDao {
    public final InsertAdapter insertAdapter = new InsertAdapter();

    public static final class InsertAdapter {
        public void insert(SQLiteConnection connection, Preference entity) {
            SQLiteStatement statement = connection.prepare("INSERT OR REPLACE INTO preference(key, long_value) VALUES(?, ?)");
            try {
                statement.bindText(1, entity.key);
                statement.bindLong(2, entity.value);
                statement.step();
            } finally {
                statement.close();
            }
        }
    }
}
