// Small working replacement of the work scheduler's work-tag DAO: b inserts one row.
package Q0;

public final class t_2 {
    public final InsertAdapter b = new InsertAdapter();

    public static final class InsertAdapter {
        public void c(n0.a_2 connection, s_2 entity) {
            n0.c_2 statement = connection.a0("INSERT OR REPLACE INTO worktag(tag, work_spec_id) VALUES(?, ?)");
            try {
                statement.H(1, entity.tag);
                statement.H(2, entity.workSpecId);
                statement.Q();
            } finally {
                statement.close();
            }
        }
    }
}
