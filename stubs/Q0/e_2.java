// Small working replacement of the work scheduler's preference DAO: b inserts one row.
package Q0;

public final class e_2 {
    public final InsertAdapter b = new InsertAdapter();

    public static final class InsertAdapter {
        public void c(n0.a_2 connection, d_2 entity) {
            n0.c_2 statement = connection.a0("INSERT OR REPLACE INTO preference(key, long_value) VALUES(?, ?)");
            try {
                statement.H(1, entity.key);
                statement.d(2, entity.value);
                statement.Q();
            } finally {
                statement.close();
            }
        }
    }
}
