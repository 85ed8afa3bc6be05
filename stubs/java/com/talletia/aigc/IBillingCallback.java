/*
 * Stand-in for the Binder interface com.talletia.aigc.IBillingCallback of the vendor billing app,
 * written from its callers in this project in the style of AIDL-generated code (interface, Stub,
 * Proxy). The billing service calls it back with the user's login state.
 */
package com.talletia.aigc;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callback of the billing service.
 */
public interface IBillingCallback extends IInterface {
    String DESCRIPTOR = "com.talletia.aigc.IBillingCallback";

    void onUserLoginResult(Bundle result) throws RemoteException;

    void onUserLoginStateChanged(Bundle result) throws RemoteException;

    /**
     * The receiving side, subclassed by the app.
     */
    abstract class Stub extends Binder implements IBillingCallback {
        static final int TRANSACTION_onUserLoginResult = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_onUserLoginStateChanged = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The local object in the same process, else a proxy for the remote one. */
        public static IBillingCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return (iin instanceof IBillingCallback) ? (IBillingCallback) iin : new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onUserLoginResult:
                    data.enforceInterface(DESCRIPTOR);
                    onUserLoginResult(data.readTypedObject(Bundle.CREATOR));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onUserLoginStateChanged:
                    data.enforceInterface(DESCRIPTOR);
                    onUserLoginStateChanged(data.readTypedObject(Bundle.CREATOR));
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * The calling side for a callback in another process.
         */
        private static class Proxy implements IBillingCallback {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onUserLoginResult(Bundle result) throws RemoteException {
                send(TRANSACTION_onUserLoginResult, result);
            }

            @Override
            public void onUserLoginStateChanged(Bundle result) throws RemoteException {
                send(TRANSACTION_onUserLoginStateChanged, result);
            }

            private void send(int code, Bundle result) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeTypedObject(result, 0);
                    mRemote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
