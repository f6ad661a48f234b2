// Small working replacement of the work scheduler's dependency DAO: b inserts one row.
package Q0;

public final class c_2 {
    public final InsertAdapter b = new InsertAdapter();

    public static final class InsertAdapter {
        public void c(n0.a_2 connection, a_2 entity) {
            n0.c_2 statement = connection.a0("INSERT OR REPLACE INTO dependency(work_spec_id, prerequisite_id) VALUES(?, ?)");
            try {
                statement.H(1, entity.workSpecId);
                statement.H(2, entity.prerequisiteId);
                statement.Q();
            } finally {
                statement.close();
            }
        }
    }
}
