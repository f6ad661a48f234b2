// Stand-in for the database helper that reads how many rows the last statement on a connection
// changed (SQLite's changes()).
package androidx.room.util;

import android.database.sqlite.SQLiteStatement;
import androidx.sqlite.SQLiteConnection;

public final class SQLiteConnectionUtil {
    public static int getTotalChangedRows(SQLiteConnection connection) {
        try (SQLiteStatement statement = connection.db.compileStatement("SELECT changes()")) {
            return (int) statement.simpleQueryForLong();
        }
    }
}
