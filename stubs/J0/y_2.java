// Small working replacement of the work scheduler's manager, one per application: work is kept in
// its database f, started on the main-thread handler h after its initial delay, and its worker is
// created with the application context e and run on a background thread (J0.k_2). Under
// Robolectric the delays pass with the main looper's clock (ShadowLooper.idleFor).
package J0;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;

public final class y_2 {
    private static y_2 instance;

    public final Context e;
    public final f0.s_2 f = new f0.s_2();
    public final Handler h = new Handler(Looper.getMainLooper());

    private y_2(Context applicationContext) {
        this.e = applicationContext;
    }

    public static synchronized y_2 c0(Context context) {
        Context applicationContext = context.getApplicationContext();
        if (instance == null || instance.e != applicationContext) {
            instance = new y_2(applicationContext);
        }
        return instance;
    }

    /** Cancels the unfinished work queued under the unique name. */
    public void b0(String name) {
        f.b();
        try {
            ArrayList<String> ids = new ArrayList<>();
            Cursor cursor = f.db.rawQuery("SELECT work_spec_id FROM workname WHERE name = ?", new String[]{name});
            try {
                while (cursor.moveToNext()) {
                    ids.add(cursor.getString(0));
                }
            } finally {
                cursor.close();
            }
            for (String id : ids) {
                new I0.K_2(f, id, this, 4).run();
            }
            f.o();
        } finally {
            f.f();
        }
    }

    /** Queues one-time work under the unique name, keeping unfinished work already there. */
    public void p(String name, I0.v_2 request) {
        new r_2(this, name, I0.j_2.KEEP, Collections.singletonList(request), 0).W();
    }
}
