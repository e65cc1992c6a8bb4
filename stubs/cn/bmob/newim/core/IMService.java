/*
 * Local stand-in for Bmob's IM client (no IM server here): the in-process IM service.
 */
package cn.bmob.newim.core;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cn.bmob.newim.core.aidl.IMServiceStub;

/**
 * Service the client binds to; with no IM server, connect succeeds once init has run and
 * returns ERROR_NOT_INITIALIZED before.
 */
public class IMService extends Service {

    private final IMServiceStub.Stub binder = new IMServiceStub.Stub() {

        private volatile boolean initialized;

        @Override
        public void init() {
            initialized = true;
        }

        @Override
        public int connect() {
            return initialized ? CONNECT_OK : ERROR_NOT_INITIALIZED;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
