// Small working replacement of the work scheduler's manager, one per application: work is kept in
// its workDatabase, started on the main-thread handler after its initial delay, and its worker is
// created with the application context and run on a background thread (Schedulers). Under
// Robolectric the delays pass with the main looper's clock (ShadowLooper.idleFor).
package androidx.work.impl;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.impl.utils.CancelWorkRunnable;

public final class WorkManagerImpl {
    private static WorkManagerImpl instance;

    public final Context context;
    public final WorkDatabase workDatabase = new WorkDatabase();
    public final Handler handler = new Handler(Looper.getMainLooper());

    private WorkManagerImpl(Context applicationContext) {
        this.context = applicationContext;
    }

    public static synchronized WorkManagerImpl getInstance(Context context) {
        Context applicationContext = context.getApplicationContext();
        // A new application context replaces the instance here; WorkManager keeps its one
        // instance.
        if (instance == null || instance.context != applicationContext) {
            instance = new WorkManagerImpl(applicationContext);
        }
        return instance;
    }

    /** Cancels the unfinished work queued under the unique name. */
    public void cancelUniqueWork(String name) {
        // Cancelling runs at once on the calling thread; WorkManager returns an Operation and
        // cancels on its task executor.
        workDatabase.beginTransaction();
        try {
            ArrayList<String> ids = new ArrayList<>();
            Cursor cursor = workDatabase.db.rawQuery("SELECT work_spec_id FROM workname WHERE name = ?", new String[]{name});
            try {
                while (cursor.moveToNext()) {
                    ids.add(cursor.getString(0));
                }
            } finally {
                cursor.close();
            }
            for (String id : ids) {
                new CancelWorkRunnable(workDatabase, id, this, 4).run();
            }
            workDatabase.setTransactionSuccessful();
        } finally {
            workDatabase.endTransaction();
        }
    }

    /** Queues one-time work under the unique name, keeping unfinished work already there. */
    public void enqueueUniqueWork(String name, OneTimeWorkRequest request) {
        new WorkContinuationImpl(this, name, ExistingWorkPolicy.KEEP, Collections.singletonList(request), 0).enqueue();
    }
}
