// Small working replacement of the work scheduler's system-id DAO: b inserts one row.
package Q0;

public final class i_2 {
    public final InsertAdapter b = new InsertAdapter();

    public static final class InsertAdapter {
        public void c(n0.a_2 connection, g_2 entity) {
            n0.c_2 statement = connection.a0("INSERT OR REPLACE INTO systemidinfo(work_spec_id, system_id) VALUES(?, ?)");
            try {
                statement.H(1, entity.workSpecId);
                statement.d(2, entity.systemId);
                statement.Q();
            } finally {
                statement.close();
            }
        }
    }
}
