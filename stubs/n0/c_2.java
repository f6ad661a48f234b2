// Small working replacement of a prepared SQLite statement, handing on to Android's
// SQLiteStatement. Parameter indexes start at 1.
package n0;

import android.database.sqlite.SQLiteStatement;

public final class c_2 {
    public final SQLiteStatement statement;

    public c_2(SQLiteStatement statement) {
        this.statement = statement;
    }

    public void d(int index, long value) {
        statement.bindLong(index, value);
    }

    public void H(int index, String value) {
        statement.bindString(index, value);
    }

    public void f(byte[] value, int index) {
        statement.bindBlob(index, value);
    }

    /** Runs the statement; it returns no row. */
    public boolean Q() {
        statement.execute();
        return false;
    }

    public void close() {
        statement.close();
    }
}
