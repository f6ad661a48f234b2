// Stand-in for the database helper that reads how many rows the last statement on a connection
// changed (SQLite's changes()).
package android.support.v4.media.session;

import android.database.sqlite.SQLiteStatement;

public final class a_2 {
    public static int v(n0.a_2 connection) {
        try (SQLiteStatement statement = connection.db.compileStatement("SELECT changes()")) {
            return (int) statement.simpleQueryForLong();
        }
    }
}
