// Small working replacement of the SQLite connection the work scheduler's database hands to its
// DAOs: prepare prepares a statement on Android's SQLiteDatabase.
package androidx.sqlite;

import android.database.sqlite.SQLiteDatabase;

public final class SQLiteConnection {
    public final SQLiteDatabase db;

    public SQLiteConnection(SQLiteDatabase db) {
        this.db = db;
    }

    public SQLiteStatement prepare(String sql) {
        return new SQLiteStatement(db.compileStatement(sql));
    }
}
