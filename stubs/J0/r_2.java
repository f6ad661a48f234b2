// Small working replacement of the work scheduler's unique-work continuation: W() stores the work
// under its name, unless unfinished work is already queued there (KEEP), and schedules it. KEEP is
// the only policy; the last constructor argument is not used.
package J0;

import android.database.Cursor;

import java.util.List;

public final class r_2 {
    public final y_2 workManager;
    public final String name;
    public final List work;

    public r_2(y_2 workManager, String name, I0.j_2 policy, List work, int unused) {
        this.workManager = workManager;
        this.name = name;
        this.work = work;
    }

    public void W() {
        f0.s_2 database = workManager.f;
        database.b();
        try {
            Cursor cursor = database.db.rawQuery("SELECT 1 FROM workname n JOIN workspec s ON s.id = n.work_spec_id WHERE n.name = ? AND s.state IN (0, 1, 4) LIMIT 1", new String[]{name});
            boolean unfinished;
            try {
                unfinished = cursor.moveToFirst();
            } finally {
                cursor.close();
            }
            // KEEP, the only policy, leaves unfinished work in place and drops the new request.
            if (!unfinished) {
                for (Object request : work) {
                    Q0.o_2 workSpec = request instanceof I0.C_2 ? ((I0.C_2) request).a : ((I0.v_2) request).a;
                    new Q0.r_2().b.c(database.connection, workSpec);
                    new Q0.l_2().b.c(database.connection, new Q0.k_2(name, workSpec.id));
                }
            }
            database.o();
        } finally {
            database.f();
        }
        k_2.b(workManager.e, database, workManager.h);
    }
}
