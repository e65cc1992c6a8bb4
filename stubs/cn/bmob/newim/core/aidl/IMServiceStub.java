/*
 * Local stand-in for Bmob's IM client (no IM server here): the IM service's binder interface,
 * shaped like an AIDL-generated one without the remote proxy (the service runs in-process).
 */
package cn.bmob.newim.core.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Calls the client makes on the bound IM service.
 */
public interface IMServiceStub extends IInterface {

    /** connect() result: success. */
    int CONNECT_OK = 0;

    /** connect() result: init() has not run yet. */
    int ERROR_NOT_INITIALIZED = 1001;

    void init() throws RemoteException;

    /**
     * Returns CONNECT_OK on success, otherwise an error code.
     */
    int connect() throws RemoteException;

    /**
     * Returns the service's interface behind binder; null for a null binder.
     */
    static IMServiceStub asInterface(IBinder binder) {
        return Stub.asInterface(binder);
    }

    /**
     * Local-side base class the service implements.
     */
    abstract class Stub extends Binder implements IMServiceStub {

        private static final String DESCRIPTOR = "cn.bmob.newim.core.aidl.IMServiceStub";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IMServiceStub asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IMServiceStub) {
                return (IMServiceStub) local;
            }
            throw new UnsupportedOperationException("IM service must run in this process");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
