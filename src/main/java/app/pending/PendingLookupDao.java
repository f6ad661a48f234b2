/*
 * Pairs an int kind with a SQLiteOpenHelper; both are public final fields that the constructor
 * sets once and nothing here changes.
 */
package app.pending;

import android.database.sqlite.SQLiteOpenHelper;

/**
 * Holds the database helper through which DalbeVex reaches the pending_lookups table.
 */
public final class PendingLookupDao {
    public final int kind;
    public final SQLiteOpenHelper helper;

    public PendingLookupDao(int kind, SQLiteOpenHelper helper) {
        this.kind = kind;
        this.helper = helper;
    }
}
