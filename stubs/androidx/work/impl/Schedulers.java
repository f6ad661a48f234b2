// Small working replacement of the work scheduler's scheduling step: schedule hands every enqueued
// work of the database that is not scheduled yet to the handler, which starts it after its initial
// delay. A started work runs its worker on a background thread; one-time work then ends succeeded
// or failed, periodic work is queued again after its interval. Cancelled work never starts and a
// periodic work cancelled while running is not queued again.
package androidx.work.impl;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import androidx.work.Logger;
import androidx.work.Worker;

public final class Schedulers {
    /**
     * One thread runs all workers one after another; WorkManager's default executor runs several
     * at once.
     */
    private static final ExecutorService background = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "work-scheduler");
        thread.setDaemon(true);
        return thread;
    });

    /**
     * Constraints are never read, so work starts with no network too, unlike WorkManager, which
     * waits until they are met.
     */
    public static void schedule(Context context, WorkDatabase workDatabase, Handler handler) {
        ArrayList<String> ids = new ArrayList<>();
        ArrayList<Long> delays = new ArrayList<>();
        workDatabase.beginTransaction();
        try {
            Cursor cursor = workDatabase.db.rawQuery("SELECT id, initial_delay FROM workspec WHERE state = 0 AND scheduled_at = -1", null);
            try {
                while (cursor.moveToNext()) {
                    ids.add(cursor.getString(0));
                    delays.add(cursor.getLong(1));
                }
            } finally {
                cursor.close();
            }
            for (String id : ids) {
                workDatabase.db.execSQL("UPDATE workspec SET scheduled_at = ? WHERE id = ?", new Object[]{SystemClock.uptimeMillis(), id});
            }
            workDatabase.setTransactionSuccessful();
        } finally {
            workDatabase.endTransaction();
        }
        for (int index = 0; index < ids.size(); index++) {
            String id = ids.get(index);
            handler.postDelayed(() -> start(context, workDatabase, handler, id), delays.get(index));
        }
    }

    private static void start(Context context, WorkDatabase workDatabase, Handler handler, String id) {
        // Claimed in one statement, so a work cancelled in the meantime never starts.
        android.database.sqlite.SQLiteStatement claim = workDatabase.db.compileStatement("UPDATE workspec SET state = 1 WHERE id = ? AND state = 0");
        claim.bindString(1, id);
        if (claim.executeUpdateDelete() == 0) {
            return;
        }
        String workerClassName;
        long interval;
        Cursor cursor = workDatabase.db.rawQuery("SELECT worker_class_name, interval_duration FROM workspec WHERE id = ?", new String[]{id});
        try {
            cursor.moveToFirst();
            workerClassName = cursor.getString(0);
            interval = cursor.getLong(1);
        } finally {
            cursor.close();
        }
        background.execute(() -> {
            boolean succeeded = false;
            try {
                ((Worker) Class.forName(workerClassName).getConstructor(Context.class).newInstance(context)).doWork();
                succeeded = true;
            } catch (Throwable error) {
                Logger.get().warning(Logger.tagWithPrefix("WorkerWrapper"), "Work " + workerClassName + " failed: " + error);
            }
            boolean result = succeeded;
            handler.post(() -> finish(context, workDatabase, handler, id, interval, result));
        });
    }

    private static void finish(Context context, WorkDatabase workDatabase, Handler handler, String id, long interval, boolean succeeded) {
        if (interval > 0L) {
            // The next run starts a full interval after this one ends, and flex_duration is never
            // read, unlike WorkManager, which runs periodic work within the flex window at the end
            // of each interval.
            workDatabase.db.execSQL("UPDATE workspec SET state = 0, scheduled_at = -1, initial_delay = interval_duration WHERE id = ? AND state = 1", new Object[]{id});
            schedule(context, workDatabase, handler);
        } else {
            workDatabase.db.execSQL("UPDATE workspec SET state = ? WHERE id = ? AND state = 1", new Object[]{succeeded ? 2 : 3, id});
        }
    }
}
