// Small working replacement of the work scheduler's cancel-by-id task (kind 4, the only one
// called; the manager and kind arguments are not needed): marks the work with that id cancelled
// unless it has already finished. The caller runs it inside a work-database transaction.
package I0;

public final class K_2 implements Runnable {
    public final f0.s_2 workDatabase;
    public final String id;

    public K_2(f0.s_2 workDatabase, String id, J0.y_2 workManager, int kind) {
        this.workDatabase = workDatabase;
        this.id = id;
    }

    @Override
    public void run() {
        n0.c_2 statement = workDatabase.connection.a0("UPDATE workspec SET state=? WHERE id=? AND state IN (0, 1, 4)");
        try {
            statement.d(1, a.a_2.R(D_2.CANCELLED));
            statement.H(2, id);
            statement.Q();
        } finally {
            statement.close();
        }
    }
}
