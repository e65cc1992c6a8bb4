/*
 * Local stand-in for Bmob's IM client (no IM server here): binds the in-process IMService and
 * keeps the connection status.
 */
package cn.bmob.newim.core;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import cn.bmob.newim.core.aidl.IMServiceStub;
import cn.bmob.newim.listener.MessageListener;
import cn.bmob.newim.util.ConnectionManager;
import cn.bmob.newim.util.IMLogger;
import cn.bmob.v3.exception.BmobException;

/**
 * The one IM client: binds IMService and reconnects with a delay that grows with each retry.
 */
public class BmobIMClient {

    /** Error code when no service handle is bound or the service call fails. */
    static final int ERROR_SERVICE_UNAVAILABLE = 1002;

    private static BmobIMClient instance;

    Context context;
    IMServiceStub imService;
    boolean serviceBound;
    int retryCount;
    ConnectionStatus connectionStatus = ConnectionStatus.DISCONNECT;
    /** Last code given to handleErrorCode, 0 if none. */
    int lastErrorCode;

    final IBinder.DeathRecipient deathRecipient = new IBinder.DeathRecipient() {
        @Override
        public void binderDied() {
            IMLogger.e("IM service binder died");
            imService = null;
            serviceBound = false;
            setConnectionStatus(ConnectionStatus.DISCONNECT);
            bindService();
        }
    };

    private final IMServiceConnection serviceConnection = new IMServiceConnection(this);

    private final ConnectionManager connectionManager = new ConnectionManager();

    private BmobIMClient(Context context) {
        this.context = context;
    }

    /**
     * Makes the client on the first call (or for a new application) and binds IMService on
     * every call.
     */
    public static BmobIMClient init(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        BmobIMClient client;
        synchronized (BmobIMClient.class) {
            if (instance == null || instance.context != app) {
                instance = new BmobIMClient(app);
            }
            client = instance;
        }
        client.bindService();
        return client;
    }

    private void bindService() {
        Intent intent = new Intent(context, IMService.class);
        if (!context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)) {
            IMLogger.e("bindService failed");
        }
    }

    void onServiceBound() {
        IMLogger.d("IM service bound");
    }

    /**
     * Schedules a reconnect after 1000 ms * (retryCount + 1) and counts the retry; the scheduled
     * ReconnectRunnable reconnects without a listener.
     */
    void reConnect(MessageListener listener) {
        long delay = 1000L * (retryCount + 1);
        retryCount++;
        IMLogger.d("reConnect in " + delay + " ms, retry " + retryCount);
        connectionManager.sendDelayed(new ReconnectRunnable(this), delay);
    }

    /**
     * Asks the bound service to connect; CONNECTED on success, DISCONNECT with an error to
     * listener (after handleErrorCode) otherwise.
     */
    void doReconnect(MessageListener listener) {
        MessageListener callback = new MessageListenerWrapper(this, listener);
        IMServiceStub service = imService;
        int code = ERROR_SERVICE_UNAVAILABLE;
        if (service != null) {
            setConnectionStatus(ConnectionStatus.CONNECTING);
            try {
                code = service.connect();
            } catch (RemoteException e) {
                IMLogger.e("doReconnect-->connect error：" + e.getMessage());
            }
        }
        if (code == IMServiceStub.CONNECT_OK) {
            setConnectionStatus(ConnectionStatus.CONNECTED);
            callback.done(null);
        } else {
            setConnectionStatus(ConnectionStatus.DISCONNECT);
            callback.done(new BmobException(code, "IM connect failed"));
        }
    }

    void setConnectionStatus(ConnectionStatus status) {
        IMLogger.d("connection status: " + status);
        connectionStatus = status;
    }

    /**
     * Drops any pending reconnect; the rebind starts a new one.
     */
    void handleServiceLost() {
        IMLogger.e("IM service lost");
        connectionManager.cancel();
    }

    void handleErrorCode(int code) {
        IMLogger.e("IM error code: " + code);
        lastErrorCode = code;
    }
}
