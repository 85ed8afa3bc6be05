/*
 * Binder interface through which the attachment service reports download progress back to the
 * client. The client side extends Stub, so incoming transactions are unpacked into onStatus calls.
 * The service side obtains a Proxy via asInterface that packs the same arguments into a Parcel, so
 * the write order in Proxy.onStatus and the read order in Stub.onTransact must match field for
 * field.
 */
package cn.dradaria.cloud.sync.common.attachment;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import cn.dradaria.cloud.utils.ParcelableJson;

public interface IAttachCallback extends IInterface {

    /**
     * Written as the interface token by the Proxy and checked by enforceInterface in the Stub, so
     * both sides need the same string.
     */
    String DESCRIPTOR = "cn.dradaria.cloud.sync.common.attachment.IAttachCallback";

    void onStatus(int status, long total, long process, ParcelableJson result) throws RemoteException;

    abstract class Stub extends Binder implements IAttachCallback {

        static final int TRANSACTION_onStatus = 1;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Within the same process queryLocalInterface returns the Stub itself, so calls skip
         * marshalling. Otherwise a Proxy wraps the remote binder, and a null binder gives null.
         */
        public static IAttachCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iInterface = obj.queryLocalInterface(DESCRIPTOR);
                return iInterface != null && iInterface instanceof IAttachCallback ? (IAttachCallback) iInterface : new Proxy(obj);
            }
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onStatus:
                    data.enforceInterface(DESCRIPTOR);
                    int status = data.readInt();
                    long total = data.readLong();
                    long process = data.readLong();
                    // A leading int of 0 means the result was null; any other value means a
                    // ParcelableJson follows.
                    ParcelableJson json = data.readInt() != 0 ? ParcelableJson.CREATOR.createFromParcel(data) : null;
                    this.onStatus(status, total, process, json);
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Installs the process-wide fallback used when transact returns false. Once set it cannot
         * be replaced, and a null argument returns false without setting anything.
         */
        public static boolean setDefaultImpl(IAttachCallback impl) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }

            if (impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }

            return false;
        }

        public static IAttachCallback getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements IAttachCallback {

            public static IAttachCallback sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public void onStatus(int status, long total, long process, ParcelableJson result) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(status);
                    _data.writeLong(total);
                    _data.writeLong(process);
                    if (result != null) {
                        _data.writeInt(1);
                        result.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }

                    // transact returns false when the remote side did not handle the code. Only
                    // then, and only if a fallback is installed, does the call go to the default
                    // implementation instead.
                    boolean _status = this.mRemote.transact(Stub.TRANSACTION_onStatus, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onStatus(status, total, process, result);
                        return;
                    }

                    // Rethrows an exception the remote onTransact recorded in the reply.
                    _reply.readException();
                } finally {
                    // Recycling in finally returns both parcels to the pool even when transact or
                    // readException throws.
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
     * No-op implementation whose asBinder returns null.
     */
    class Default implements IAttachCallback {

        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public void onStatus(int status, long total, long process, ParcelableJson result) throws RemoteException {
        }
    }
}
