/*
 * Wraps a caller's MessageListener: a non-null error first goes by its code to the client's
 * handleErrorCode, then the wrapped listener, if any, receives the same result.
 */
package cn.bmob.newim.core;

import cn.bmob.newim.listener.MessageListener;
import cn.bmob.v3.exception.BmobException;

final class MessageListenerWrapper extends MessageListener {

    private BmobIMClient client;

    private MessageListener listener;

    MessageListenerWrapper(BmobIMClient client, MessageListener listener) {
        super();

        this.client = client;
        this.listener = listener;
    }

    @Override
    public final void done(BmobException e) {
        if (e != null) {
            client.handleErrorCode(e.getErrorCode());
        }

        if (listener != null) {
            listener.done(e);
        }
    }
}
