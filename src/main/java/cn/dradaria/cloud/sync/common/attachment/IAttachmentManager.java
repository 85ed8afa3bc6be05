/*
 * Binder interface for asking the attachment service to download attachments, either by server ID
 * or by cloud path. AttachmentManager obtains it through asInterface and calls the Proxy, which
 * packs the arguments and the IAttachCallback binder into a Parcel. In the service process
 * Stub.onTransact unpacks them in the same order, runs the implementation and writes back a
 * nullable ParcelableJson. Progress reaches the client separately through the passed callback.
 */
package cn.dradaria.cloud.sync.common.attachment;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import cn.dradaria.cloud.utils.ParcelableJson;

public interface IAttachmentManager extends IInterface {

    String DESCRIPTOR = "cn.dradaria.cloud.sync.common.attachment.IAttachmentManager";

    /**
     * Returns the service's immediate JSON reply, which AttachmentManager reads as an array under
     * its result key; progress arrives later through the callback.
     */
    ParcelableJson downloadAttachBySrverIds(long[] serverIds, int priority, IAttachCallback callback) throws RemoteException;

    ParcelableJson downloadAttachByCloudPaths(String[] paths, int priority, IAttachCallback callback) throws RemoteException;

    abstract class Stub extends Binder implements IAttachmentManager {

        /**
         * Transaction codes; the Proxy and onTransact must use the same value for each method.
         */
        static final int TRANSACTION_downloadAttachBySrverIds = 1;

        static final int TRANSACTION_downloadAttachByCloudPaths = 2;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Same-process callers get the Stub directly and remote ones get a Proxy; a null binder
         * yields null.
         */
        public static IAttachmentManager asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iInterface = obj.queryLocalInterface(DESCRIPTOR);
                return iInterface != null && iInterface instanceof IAttachmentManager ? (IAttachmentManager) iInterface : new Proxy(obj);
            }
        }

        /**
         * Each case reads arguments in the exact order the matching Proxy method wrote them:
         * interface token, array, priority, then callback binder.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_downloadAttachBySrverIds:
                    data.enforceInterface(DESCRIPTOR);
                    long[] serverIds = data.createLongArray();
                    int priority = data.readInt();
                    // Wraps the client's callback binder in an IAttachCallback Proxy so the
                    // implementation can report progress across processes; a null binder arrives
                    // as a null callback.
                    IAttachCallback callback = IAttachCallback.Stub.asInterface(data.readStrongBinder());
                    ParcelableJson json = this.downloadAttachBySrverIds(serverIds, priority, callback);
                    // The no-exception marker must precede the result, because the Proxy calls
                    // readException before reading the presence flag.
                    reply.writeNoException();
                    if (json != null) {
                        reply.writeInt(1);
                        // Flag 1 is Parcelable.PARCELABLE_WRITE_RETURN_VALUE, marking the object
                        // as a return value.
                        json.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                // Same layout as the server-ID case, with a string array of cloud paths in place
                // of the long array.
                case TRANSACTION_downloadAttachByCloudPaths:
                    data.enforceInterface(DESCRIPTOR);
                    String[] paths = data.createStringArray();
                    int priority0 = data.readInt();
                    IAttachCallback callback0 = IAttachCallback.Stub.asInterface(data.readStrongBinder());
                    ParcelableJson json0 = this.downloadAttachByCloudPaths(paths, priority0, callback0);
                    reply.writeNoException();
                    if (json0 != null) {
                        reply.writeInt(1);
                        json0.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * One-time installation of the fallback shared by every Proxy; a second call after a
         * successful one throws IllegalStateException, and a null argument returns false.
         */
        public static boolean setDefaultImpl(IAttachmentManager impl) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }

            if (impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }

            return false;
        }

        public static IAttachmentManager getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements IAttachmentManager {

            public static IAttachmentManager sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            /**
             * Writes the token, server IDs, priority and callback binder in the order onTransact
             * reads them; a null callback is sent as a null binder.
             */
            @Override
            public ParcelableJson downloadAttachBySrverIds(long[] serverIds, int priority, IAttachCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                ParcelableJson _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeLongArray(serverIds);
                    _data.writeInt(priority);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // Flags 0 makes this a blocking two-way call that waits for the reply.
                    boolean _status = this.mRemote.transact(Stub.TRANSACTION_downloadAttachBySrverIds, _data, _reply, 0);
                    // Falls back to the default implementation only when the remote did not handle
                    // the code and a fallback is installed.
                    if (!_status && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().downloadAttachBySrverIds(serverIds, priority, callback);
                    }

                    _reply.readException();
                    // A nonzero int means a ParcelableJson follows; 0 means the service returned
                    // null, which getResultList turns into a null list.
                    _result = _reply.readInt() != 0 ? ParcelableJson.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    // Both parcels are recycled in finally, so they return to the pool even if
                    // transact or readException throws.
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            /**
             * Mirrors the server-ID method, writing a string array of paths instead of the long
             * array.
             */
            @Override
            public ParcelableJson downloadAttachByCloudPaths(String[] paths, int priority, IAttachCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                ParcelableJson _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStringArray(paths);
                    _data.writeInt(priority);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    boolean _status = this.mRemote.transact(Stub.TRANSACTION_downloadAttachByCloudPaths, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().downloadAttachByCloudPaths(paths, priority, callback);
                    }

                    _reply.readException();
                    _result = _reply.readInt() != 0 ? ParcelableJson.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }
        }
    }

    /**
     * Returns null from both methods; AttachmentManager maps such a reply to a null list.
     */
    class Default implements IAttachmentManager {

        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public ParcelableJson downloadAttachBySrverIds(long[] serverIds, int priority, IAttachCallback callback) throws RemoteException {
            return null;
        }

        @Override
        public ParcelableJson downloadAttachByCloudPaths(String[] paths, int priority, IAttachCallback callback) throws RemoteException {
            return null;
        }
    }
}
