/*
 * Runs on the given Looper's thread; messages with what equal to 1 call the ConnectionManager's
 * handleDelayedMessage, and any other code goes to the default Handler handling.
 */
package cn.bmob.newim.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class ClientHandler extends Handler {

    private ConnectionManager dispatcher;

    ClientHandler(ConnectionManager dispatcher, Looper looper) {
        super(looper);

        this.dispatcher = dispatcher;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                dispatcher.handleDelayedMessage();
                break;
            default:
                super.handleMessage(msg);
        }
    }
}
