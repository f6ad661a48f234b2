// Small working replacement of a prepared SQLite statement, handing on to Android's
// SQLiteStatement. Parameter indexes start at 1.
package androidx.sqlite;

public final class SQLiteStatement {
    public final android.database.sqlite.SQLiteStatement statement;

    public SQLiteStatement(android.database.sqlite.SQLiteStatement statement) {
        this.statement = statement;
    }

    public void bindLong(int index, long value) {
        statement.bindLong(index, value);
    }

    public void bindText(int index, String value) {
        statement.bindString(index, value);
    }

    public void bindBlob(int index, byte[] value) {
        statement.bindBlob(index, value);
    }

    /** Runs the statement; it returns no row. */
    public boolean step() {
        statement.execute();
        // Always false here; in androidx.sqlite, step returns true while a result row is ready.
        return false;
    }

    public void close() {
        statement.close();
    }
}
