/*
 * Runnable that passes a prepared list to callback.success when run, so the reply can be posted to
 * the thread that must deliver it.
 */
package app.call;

import result.MethodResult;

import java.util.ArrayList;

/**
 * Replies the overlay history rows to the waiting UI call (DalbeVexTask mode 0).
 */
public final class HistoryReplyTask implements Runnable {
    public final MethodResult callback;
    public final ArrayList items;

    public HistoryReplyTask(MethodResult callback, ArrayList items) {
        this.callback = callback;
        this.items = items;
    }

    @Override
    public final void run() {
        this.callback.success(this.items);
    }
}
