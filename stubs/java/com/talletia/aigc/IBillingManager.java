/*
 * Stand-in for the Binder interface com.talletia.aigc.IBillingManager of the vendor billing app,
 * written from its callers in this project in the style of AIDL-generated code (interface, Stub,
 * Proxy). The billing service is not part of this project; this is only its interface.
 */
package com.talletia.aigc;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The billing service: named calls with bundles, and login-state callbacks.
 */
public interface IBillingManager extends IInterface {
    String DESCRIPTOR = "com.talletia.aigc.IBillingManager";

    /** Runs the named call (such as "getUserInfo" or "billingStatus") and returns its result. */
    Bundle call(String method, Bundle args) throws RemoteException;

    void registerCallback(IBillingCallback callback) throws RemoteException;

    void unregisterCallback(IBillingCallback callback) throws RemoteException;

    /**
     * The service side, subclassed by the service.
     */
    abstract class Stub extends Binder implements IBillingManager {
        static final int TRANSACTION_call = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_registerCallback = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_unregisterCallback = IBinder.FIRST_CALL_TRANSACTION + 2;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The local object in the same process, else a proxy for the remote one. */
        public static IBillingManager asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return (iin instanceof IBillingManager) ? (IBillingManager) iin : new Proxy(obj);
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
                case TRANSACTION_call: {
                    data.enforceInterface(DESCRIPTOR);
                    String method = data.readString();
                    Bundle args = data.readTypedObject(Bundle.CREATOR);
                    Bundle result = call(method, args);
                    reply.writeNoException();
                    reply.writeTypedObject(result, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_registerCallback:
                    data.enforceInterface(DESCRIPTOR);
                    registerCallback(IBillingCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_unregisterCallback:
                    data.enforceInterface(DESCRIPTOR);
                    unregisterCallback(IBillingCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * The calling side for a service in another process.
         */
        private static class Proxy implements IBillingManager {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public Bundle call(String method, Bundle args) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(method);
                    data.writeTypedObject(args, 0);
                    mRemote.transact(TRANSACTION_call, data, reply, 0);
                    reply.readException();
                    return reply.readTypedObject(Bundle.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void registerCallback(IBillingCallback callback) throws RemoteException {
                sendCallback(TRANSACTION_registerCallback, callback);
            }

            @Override
            public void unregisterCallback(IBillingCallback callback) throws RemoteException {
                sendCallback(TRANSACTION_unregisterCallback, callback);
            }

            private void sendCallback(int code, IBillingCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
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
