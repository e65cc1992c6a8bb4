/*
 * Local stand-in for Bmob's IM client (no IM server here): receives the reconnect broadcast.
 */
package cn.bmob.newim.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.bmob.newim.util.IMLogger;

/**
 * Target of ReconnectRunnable's explicit "cn.bmob.action.RECONNECT" broadcast; only logs it.
 */
public class ConnectChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        IMLogger.d("ConnectChangeReceiver--->" + intent.getAction());
    }
}
