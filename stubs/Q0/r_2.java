// Small working replacement of the work scheduler's work-spec DAO: b inserts a spec (a new row
// starts unscheduled).
package Q0;

public final class r_2 {
    public final InsertAdapter b = new InsertAdapter();

    public static final class InsertAdapter {
        public void c(n0.a_2 connection, o_2 entity) {
            n0.c_2 statement = connection.a0("INSERT OR REPLACE INTO workspec(id, state, worker_class_name, initial_delay, interval_duration, flex_duration) VALUES(?, ?, ?, ?, ?, ?)");
            try {
                statement.H(1, entity.id);
                statement.d(2, a.a_2.R(entity.state));
                statement.H(3, entity.workerClassName);
                statement.d(4, entity.initialDelay);
                statement.d(5, entity.h);
                statement.d(6, entity.i);
                statement.Q();
            } finally {
                statement.close();
            }
        }
    }
}
