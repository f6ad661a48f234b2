// Small working replacement of the SQLite connection the work scheduler's database hands to its
// DAOs: a0 prepares a statement on Android's SQLiteDatabase.
package n0;

import android.database.sqlite.SQLiteDatabase;

public final class a_2 {
    public final SQLiteDatabase db;

    public a_2(SQLiteDatabase db) {
        this.db = db;
    }

    public c_2 a0(String sql) {
        return new c_2(db.compileStatement(sql));
    }
}
