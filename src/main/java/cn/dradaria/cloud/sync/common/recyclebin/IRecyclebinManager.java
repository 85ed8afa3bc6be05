/*
 * Declares a Binder interface with six operations, each taking a module string and a callback, and
 * all but collect also an integer sync type. No method returns a value: results reach the caller
 * only through the IRecyclebinCallback passed in. Proxy writes each call's arguments into a Parcel
 * in declaration order, and the Stub reads them back in the same order before invoking the
 * abstract method on its subclass. asInterface chooses between a local Stub and a Proxy, and a
 * once-only process-wide default implementation handles calls the remote side reports as
 * unhandled.
 */
package cn.dradaria.cloud.sync.common.recyclebin;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IRecyclebinManager extends IInterface {

    /**
     * Used as the interface token on every call and checked by enforceInterface, so both processes
     * must carry the same value.
     */
    String DESCRIPTOR = "cn.dradaria.cloud.sync.common.recyclebin.IRecyclebinManager";

    public static abstract class Stub extends Binder implements IRecyclebinManager {

        /**
         * Codes are FIRST_CALL_TRANSACTION plus the method's position, for example restoreMulti is
         * +5; inserting a method earlier would shift the later codes and desynchronise a peer that
         * was not rebuilt.
         */
        static final int TRANSACTION_list = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_clear = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_restore = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_collect = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_delete = (IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_restoreMulti = (IBinder.FIRST_CALL_TRANSACTION + 5);

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null Binder, the local object when the service runs in this process,
         * and otherwise a Proxy that parcels every call.
         */
        public static IRecyclebinManager asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface iInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (null != iInterface && iInterface instanceof IRecyclebinManager) {
                return (IRecyclebinManager) iInterface;
            }
            return new Proxy(iBinder);
        }

        /**
         * Installs the fallback used when transact returns false; it can succeed at most once per
         * process because Proxy.sDefaultImpl is static.
         */
        public static boolean setDefaultImpl(IRecyclebinManager impl) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static IRecyclebinManager getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    // Descriptor queries are answered with DESCRIPTOR before the per-method
                    // switch.
                    reply.writeString(DESCRIPTOR);
                    return true;

            }

            switch (code) {
                case TRANSACTION_list: {
                    // enforceInterface throws SecurityException if the token does not match
                    // DESCRIPTOR, so a mismatched client is rejected before any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    // The read order module, syncType, start, count, callback must mirror
                    // Proxy.list; a swapped pair of ints would be misread without any error.
                    _arg0 = data.readString();
                    int _arg1;
                    _arg1 = data.readInt();
                    int _arg2;
                    _arg2 = data.readInt();
                    int _arg3;
                    _arg3 = data.readInt();
                    IRecyclebinCallback _arg4;
                    // A null binder from the caller becomes a null callback, because asInterface
                    // returns null for null input, so the implementation may receive null.
                    _arg4 = IRecyclebinCallback.Stub.asInterface(data.readStrongBinder());
                    this.list(_arg0, _arg1, _arg2, _arg3, _arg4);
                    // The reply carries only the no-exception header; any result comes back
                    // through the callback.
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_clear: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    // clear reads only module, syncType and callback, in that order.
                    _arg0 = data.readString();
                    int _arg1;
                    _arg1 = data.readInt();
                    IRecyclebinCallback _arg2;
                    _arg2 = IRecyclebinCallback.Stub.asInterface(data.readStrongBinder());
                    this.clear(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_restore: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    int _arg1;
                    _arg1 = data.readInt();
                    long[] _arg2;
                    // createLongArray reads a length-prefixed array and yields null when the
                    // sender wrote null, so ids may be null here.
                    _arg2 = data.createLongArray();
                    IRecyclebinCallback _arg3;
                    _arg3 = IRecyclebinCallback.Stub.asInterface(data.readStrongBinder());
                    this.restore(_arg0, _arg1, _arg2, _arg3);
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_collect: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    // collect is the only transaction without a sync type: module, then callback.
                    _arg0 = data.readString();
                    IRecyclebinCallback _arg1;
                    _arg1 = IRecyclebinCallback.Stub.asInterface(data.readStrongBinder());
                    this.collect(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_delete: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    int _arg1;
                    _arg1 = data.readInt();
                    long _arg2;
                    // delete and restoreMulti share the layout module, syncType, modificationTime,
                    // ids, callback, so they differ only by code.
                    _arg2 = data.readLong();
                    long[] _arg3;
                    _arg3 = data.createLongArray();
                    IRecyclebinCallback _arg4;
                    _arg4 = IRecyclebinCallback.Stub.asInterface(data.readStrongBinder());
                    this.delete(_arg0, _arg1, _arg2, _arg3, _arg4);
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_restoreMulti: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    int _arg1;
                    _arg1 = data.readInt();
                    long _arg2;
                    _arg2 = data.readLong();
                    long[] _arg3;
                    _arg3 = data.createLongArray();
                    IRecyclebinCallback _arg4;
                    _arg4 = IRecyclebinCallback.Stub.asInterface(data.readStrongBinder());
                    // Dispatch depends on the code alone; swapping the delete and restoreMulti
                    // constants would run the other operation, because the arguments parse
                    // identically.
                    this.restoreMulti(_arg0, _arg1, _arg2, _arg3, _arg4);
                    reply.writeNoException();
                    return true;
                }

            }
            // Unknown codes go to Binder.onTransact, which returns false for codes it does not
            // handle, prompting the default-implementation fallback in Proxy.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IRecyclebinManager {

            /**
             * Process-wide fallback shared by all Proxy instances; null until setDefaultImpl
             * succeeds.
             */
            public static IRecyclebinManager sDefaultImpl;

            private IBinder mRemote;

            /**
             * Holds the remote Binder; every method below sends through it.
             */
            Proxy(IBinder mRemote) {
                this.mRemote = mRemote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void list(String module, int syncType, int start, int count, IRecyclebinCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    // Token first, then arguments in the exact order the Stub reads them.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(module);
                    _data.writeInt(syncType);
                    _data.writeInt(start);
                    _data.writeInt(count);
                    // A null callback is sent as a null binder rather than failing, so the service
                    // receives null for it.
                    _data.writeStrongBinder((callback != null) ? callback.asBinder() : null);
                    // Flags 0 makes this a blocking two-way call that returns once the Stub has
                    // written its reply.
                    boolean _status = mRemote.transact(TRANSACTION_list, _data, _reply, 0);
                    // false means the remote did not handle the code; the call is replayed on the
                    // default implementation if one is installed, and otherwise readException runs
                    // on the reply.
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().list(module, syncType, start, count, callback);
                        return;
                    }
                    // Rethrows any exception the Stub side recorded in the reply; a normal return
                    // leaves nothing to throw.
                    _reply.readException();
                } finally {
                    // Both parcels are recycled in finally, so the pooled objects are returned
                    // even when transact or readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void clear(String module, int syncType, IRecyclebinCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(module);
                    // Same framing as list with fewer fields: module, syncType, callback.
                    _data.writeInt(syncType);
                    _data.writeStrongBinder((callback != null) ? callback.asBinder() : null);
                    boolean _status = mRemote.transact(TRANSACTION_clear, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().clear(module, syncType, callback);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void restore(String module, int syncType, long[] ids, IRecyclebinCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(module);
                    _data.writeInt(syncType);
                    // writeLongArray accepts null and writes a marker that createLongArray turns
                    // back into null.
                    _data.writeLongArray(ids);
                    _data.writeStrongBinder((callback != null) ? callback.asBinder() : null);
                    boolean _status = mRemote.transact(TRANSACTION_restore, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().restore(module, syncType, ids, callback);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void collect(String module, IRecyclebinCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(module);
                    // No sync type is written for collect, matching the two reads in the Stub.
                    _data.writeStrongBinder((callback != null) ? callback.asBinder() : null);
                    boolean _status = mRemote.transact(TRANSACTION_collect, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().collect(module, callback);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void delete(String module, int syncType, long modificationTime, long[] ids, IRecyclebinCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(module);
                    _data.writeInt(syncType);
                    // modificationTime goes before ids; the Stub reads a long and then a long
                    // array in that order.
                    _data.writeLong(modificationTime);
                    _data.writeLongArray(ids);
                    _data.writeStrongBinder((callback != null) ? callback.asBinder() : null);
                    boolean _status = mRemote.transact(TRANSACTION_delete, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().delete(module, syncType, modificationTime, ids, callback);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void restoreMulti(String module, int syncType, long modificationTime, long[] ids, IRecyclebinCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(module);
                    _data.writeInt(syncType);
                    _data.writeLong(modificationTime);
                    _data.writeLongArray(ids);
                    _data.writeStrongBinder((callback != null) ? callback.asBinder() : null);
                    // Identical framing to delete; only TRANSACTION_restoreMulti tells the Stub
                    // which operation to run.
                    boolean _status = mRemote.transact(TRANSACTION_restoreMulti, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().restoreMulti(module, syncType, modificationTime, ids, callback);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Not part of the interface; returns the descriptor without a remote call.
             */
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }
        }
    }

    /**
     * Inert implementation: every method returns at once and never calls the callback, and
     * asBinder is null; it can serve as the setDefaultImpl fallback.
     */
    class Default implements IRecyclebinManager {

        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public void list(String module, int syncType, int start, int count, IRecyclebinCallback callback) throws RemoteException {
            return;
        }

        @Override
        public void clear(String module, int syncType, IRecyclebinCallback callback) throws RemoteException {
            return;
        }

        @Override
        public void restore(String module, int syncType, long[] recycleIds, IRecyclebinCallback callback) throws RemoteException {
            return;
        }

        @Override
        public void collect(String module, IRecyclebinCallback callback) throws RemoteException {
            return;
        }

        @Override
        public void delete(String module, int syncType, long modificationTime, long[] recycleIds, IRecyclebinCallback callback) throws RemoteException {
            return;
        }

        @Override
        public void restoreMulti(String module, int syncType, long modificationTime, long[] recycleIds, IRecyclebinCallback callback) throws RemoteException {
            return;
        }
    }

    /**
     * start and count travel as plain ints with no checks on this side, so negative values reach
     * the service unchanged.
     */
    void list(String module, int syncType, int start, int count, IRecyclebinCallback callback) throws RemoteException;

    void clear(String module, int syncType, IRecyclebinCallback callback) throws RemoteException;

    /**
     * restore takes ids without a modification time, unlike restoreMulti and delete.
     */
    void restore(String module, int syncType, long[] recycleIds, IRecyclebinCallback callback) throws RemoteException;

    void collect(String module, IRecyclebinCallback callback) throws RemoteException;

    void delete(String module, int syncType, long modificationTime, long[] recycleIds, IRecyclebinCallback callback) throws RemoteException;

    void restoreMulti(String module, int syncType, long modificationTime, long[] recycleIds, IRecyclebinCallback callback) throws RemoteException;
}
