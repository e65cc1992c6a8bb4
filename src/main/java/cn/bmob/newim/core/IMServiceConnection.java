/*
 * Binds the client to the remote IM service and reacts when that binding comes and goes, writing
 * straight into the client's package-visible fields. On connect it stores the AIDL proxy, marks
 * the client bound and resets the retry count. It then runs the service's init, starts a reconnect
 * unless one is already live, and links the client's death recipient to the binder. On disconnect
 * it clears the proxy, sets DISCONNECT and lets the client handle the loss. It initialises the
 * client again only when a process named after the package is still running.
 */
package cn.bmob.newim.core;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import cn.bmob.newim.core.aidl.IMServiceStub;
import cn.bmob.newim.util.IMLogger;

import java.util.List;

final class IMServiceConnection implements ServiceConnection {

    private BmobIMClient client;

    IMServiceConnection(BmobIMClient client) {
        this.client = client;
    }

    @Override
    public final void onServiceConnected(ComponentName comp, IBinder binder) {
        // The proxy is stored first because the init call below goes through this field.
        client.imService = IMServiceStub.asInterface(binder);
        client.serviceBound = true;

        client.retryCount = 0;
        client.onServiceBound();

        try {
            // A RemoteException here is only logged and printed, so the reconnect check and death
            // link still run.
            client.imService.init();
        } catch (RemoteException e) {
            IMLogger.e("onServiceConnected-->init error：" + e.getMessage());

            e.printStackTrace();
        }

        // 重连
        if (client.connectionStatus != ConnectionStatus.CONNECTED
                && client.connectionStatus != ConnectionStatus.CONNECTING) {
            // Skipped while CONNECTED or CONNECTING, so an attempt already under way is not
            // started twice.
            client.reConnect(null);
        }

        // 给服务端设置死亡回调
        try {
            // A failure here is only printed, and the binding then has no death callback.
            binder.linkToDeath(client.deathRecipient, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName comp) {
        client.imService = null;
        client.serviceBound = false;

        client.setConnectionStatus(ConnectionStatus.DISCONNECT);
        client.handleServiceLost();

        ActivityManager am = (ActivityManager) client.context.getSystemService(Context.ACTIVITY_SERVICE);
        // Android names the main process after the package by default, so this is the name the
        // loop looks for.
        String mainProcessName = client.context.getPackageName();

        boolean keepRunning = false;
        if (!TextUtils.isEmpty(mainProcessName)) {
            List<ActivityManager.RunningAppProcessInfo> procInfos = am.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo procInfo : procInfos) {
                if (procInfo.processName.equals(mainProcessName)) {
                    // 主进程仍在运行则再次绑定
                    keepRunning = true;
                    break;
                }
            }
        }

        // If no such process is found, the client stays unbound.
        if (keepRunning) {
            BmobIMClient.init(client.context);
        }
    }
}
