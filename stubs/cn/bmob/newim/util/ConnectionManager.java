/*
 * Local stand-in for Bmob's IM client (no IM server here): runs delayed reconnects on the main
 * looper.
 */
package cn.bmob.newim.util;

import android.os.Looper;

/**
 * Holds one pending task and runs it when its ClientHandler gets the delayed message code 1;
 * scheduling again replaces the pending task.
 */
public class ConnectionManager {

    private static final int MSG_DELAYED = 1;

    private final ClientHandler handler = new ClientHandler(this, Looper.getMainLooper());

    private Runnable pending;

    /**
     * Runs task on the main looper after delayMillis, dropping any task still pending.
     */
    public void sendDelayed(Runnable task, long delayMillis) {
        handler.removeMessages(MSG_DELAYED);
        pending = task;
        handler.sendEmptyMessageDelayed(MSG_DELAYED, delayMillis);
    }

    /**
     * Drops the pending task, if any.
     */
    public void cancel() {
        handler.removeMessages(MSG_DELAYED);
        pending = null;
    }

    void handleDelayedMessage() {
        Runnable task = pending;
        pending = null;
        if (task != null) {
            task.run();
        }
    }
}
