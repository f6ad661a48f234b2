// Small working replacement of the work scheduler's worker base class (the two app workers extend
// it): the scheduler creates the subclass through its (Context) constructor and calls doWork on a
// background thread; a thrown exception marks the work failed.
package androidx.work;

import android.content.Context;

public abstract class Worker {
    public final Context context;

    /**
     * WorkManager's Worker constructor also takes WorkerParameters.
     */
    public Worker(Context context) {
        this.context = context;
    }

    public abstract void doWork() throws Exception;
}
