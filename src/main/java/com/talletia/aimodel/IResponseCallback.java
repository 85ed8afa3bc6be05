/*
 * Binder interface through which the model service streams results back. onSuccess delivers a
 * chunk with an end flag and returns whether to stop, and onFailure delivers an error text. Stub
 * is the receiving side: it unpacks incoming transactions and calls the local methods. Proxy is
 * the sending side and packs the arguments into a Parcel, while Default does nothing. Both sides
 * must write and read the fields in the same order under the same transaction codes.
 */
package com.talletia.aimodel;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IResponseCallback extends IInterface {
    String DESCRIPTOR = "com.talletia.aimodel.IResponseCallback";

    boolean onSuccess(String result, boolean isEnd) throws RemoteException;

    void onFailure(String errorMessage) throws RemoteException;

    abstract class Stub extends Binder implements IResponseCallback {
        /**
         * These codes must equal the literals that Proxy passes to transact.
         */
        static final int TRANSACTION_onFailure = 2;

        static final int TRANSACTION_onSuccess = 1;

        /**
         * Registers this object under the descriptor, so queryLocalInterface on it returns the
         * object itself within the same process.
         */
        public Stub() {
            this.attachInterface(this, "com.talletia.aimodel.IResponseCallback");
        }

        /**
         * Returns null for a null binder and the object itself when the binder is local. Otherwise
         * it returns a Proxy that forwards each call across processes.
         */
        public static IResponseCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface("com.talletia.aimodel.IResponseCallback");
                return (iin instanceof IResponseCallback) ? (IResponseCallback) iin : new Stub.Proxy(obj);
            }
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String descriptor;
            // Only codes in this range carry an interface token, which is checked against
            // DESCRIPTOR. The descriptor query code below lies outside this range and is answered
            // without reading any data.
            if (code >= 1 && code <= 16777215) {
                data.enforceInterface(DESCRIPTOR);
            }

            switch (code) {
                case 1598968902:
                    reply.writeString("com.talletia.aimodel.IResponseCallback");
                    return true;
                case 1:
                    // descriptor holds the chunk text here. enforceNoDataAvail rejects a parcel
                    // that still has bytes left after the two arguments.
                    descriptor = data.readString();
                    boolean _arg1 = data.readBoolean();
                    data.enforceNoDataAvail();
                    boolean _result = this.onSuccess(descriptor, _arg1);
                    reply.writeNoException();
                    reply.writeBoolean(_result);
                    return true;
                case 2:
                    descriptor = data.readString();
                    data.enforceNoDataAvail();
                    this.onFailure(descriptor);
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements IResponseCallback {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public boolean onSuccess(String text, boolean isEnd) throws RemoteException {
                // Arguments are written in the order the Stub reads them. readException rethrows a
                // failure reported by the other side, and both parcels are recycled even when
                // transact or a read throws.
                Parcel data = Parcel.obtain(this.asBinder());
                Parcel reply = Parcel.obtain();

                boolean _result;
                try {
                    data.writeInterfaceToken("com.talletia.aimodel.IResponseCallback");
                    data.writeString(text);
                    data.writeBoolean(isEnd);
                    this.mRemote.transact(1, data, reply, 0);
                    reply.readException();
                    _result = reply.readBoolean();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return _result;
            }

            public void onFailure(String errorMessage) throws RemoteException {
                Parcel data = Parcel.obtain(this.asBinder());
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.talletia.aimodel.IResponseCallback");
                    data.writeString(errorMessage);
                    this.mRemote.transact(2, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            public String getInterfaceDescriptor() {
                return "com.talletia.aimodel.IResponseCallback";
            }
        }
    }

    /**
     * Returns false and ignores failures, so a caller using it never stops a stream.
     */
    class Default implements IResponseCallback {
        @Override
        public boolean onSuccess(String text, boolean isEnd) throws RemoteException {
            return false;
        }

        @Override
        public void onFailure(String errorMessage) throws RemoteException {

        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
