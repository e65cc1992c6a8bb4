/*
 * On each run it sends an explicit broadcast with action cn.bmob.action.RECONNECT to
 * ConnectChangeReceiver, then asks the client to reconnect, passing null as the argument.
 */
package cn.bmob.newim.core;

import android.content.Intent;

import cn.bmob.newim.util.IMLogger;

final class ReconnectRunnable implements Runnable {

    private BmobIMClient client;

    public ReconnectRunnable(BmobIMClient client) {
        this.client = client;
    }

    @Override
    public final void run() {
        IMLogger.d("ReconnectRunnable--->send reconnecting broadcast...");
        Intent intent = new Intent(client.context, ConnectChangeReceiver.class);
        intent.setAction("cn.bmob.action.RECONNECT");
        client.context.sendBroadcast(intent);

        client.doReconnect(null);
    }
}
