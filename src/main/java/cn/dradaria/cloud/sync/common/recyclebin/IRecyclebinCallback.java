/*
 * Defines a two-method callback that crosses process boundaries over Binder: one call delivers an
 * optional JSON payload on success, the other an error code and message. The abstract Stub is the
 * receiving side; it unpacks incoming transactions and calls the subclass's onComplete or
 * onException. Proxy is the sending side and packs arguments into a Parcel in the same order the
 * Stub reads them. asInterface picks between the local object and a Proxy, and an optional
 * process-wide default implementation takes over calls the remote side does not handle.
 */
package cn.dradaria.cloud.sync.common.recyclebin;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import cn.dradaria.cloud.utils.ParcelableJson;

public interface IRecyclebinCallback extends IInterface {

    /**
     * Written as the interface token by Proxy and checked by enforceInterface in the Stub, so both
     * sides must use the same string.
     */
    String DESCRIPTOR = "cn.dradaria.cloud.sync.common.recyclebin.IRecyclebinCallback";

    public static abstract class Stub extends Binder implements IRecyclebinCallback {

        /**
         * Transaction codes are positional offsets from the first user code; the peer must agree
         * on them, so reordering them changes the wire protocol.
         */
        static final int TRANSACTION_onComplete = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_onException = (IBinder.FIRST_CALL_TRANSACTION + 1);

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IRecyclebinCallback asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            // In the same process the Binder is the Stub itself, so calls go straight to it
            // without parcelling; otherwise a Proxy wraps the remote Binder.
            IInterface iInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (iInterface != null && iInterface instanceof IRecyclebinCallback) {
                return (IRecyclebinCallback) iInterface;
            }
            return new Proxy(iBinder);
        }

        /**
         * Once a default is installed, any further call throws, even with null; with none
         * installed, passing null returns false and changes nothing.
         */
        public static boolean setDefaultImpl(IRecyclebinCallback impl) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static IRecyclebinCallback getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // INTERFACE_TRANSACTION lets callers ask which descriptor this Binder implements.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    break;
            }
            switch (code) {
                case TRANSACTION_onComplete : {
                    data.enforceInterface(DESCRIPTOR);
                    ParcelableJson _arg0;
                    // A leading int flag of 0 means the sender passed null, matching the 1 or 0
                    // written by Proxy.onComplete.
                    if (0 != data.readInt()) {
                        _arg0 = ParcelableJson.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.onComplete(_arg0);
                    // Marks a normal return so the caller's readException has nothing to rethrow.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onException : {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    _arg0 = data.readInt();
                    String _arg1;
                    _arg1 = data.readString();
                    this.onException(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
            }
            // Unknown codes fall back to Binder's own handling, which returns false for codes it
            // does not know, so Proxy may route the call to the default implementation.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IRecyclebinCallback {

            /**
             * Proxy methods consult this when transact returns false.
             */
            public static IRecyclebinCallback sDefaultImpl;

            private IBinder mRemote;

            Proxy(IBinder iBinder) {
                mRemote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onComplete(ParcelableJson in) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (in != null) {
                        _data.writeInt(1);
                        in.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Flags 0 makes this a blocking two-way call that returns once the Stub has
                    // written its reply.
                    boolean _status = mRemote.transact(TRANSACTION_onComplete, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onComplete(in);
                        return;
                    }
                    // Rethrows any exception the receiving side wrote into the reply.
                    _reply.readException();
                } finally {
                    // Parcels come from a pool, so both are returned in finally even when the call
                    // throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onException(int code, String msg) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(code);
                    _data.writeString(msg);
                    boolean _status = mRemote.transact(TRANSACTION_onException, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onException(code, msg);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

        }
    }

    /**
     * No-op implementation whose asBinder is null; it can be installed through setDefaultImpl as
     * the fallback.
     */
    class Default implements IRecyclebinCallback {

        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public void onComplete(ParcelableJson in) throws RemoteException {
            return;
        }

        @Override
        public void onException(int code, String msg) throws RemoteException {
            return;
        }
    }

    void onComplete(ParcelableJson in) throws RemoteException;

    void onException(int code, String msg) throws RemoteException;

}
