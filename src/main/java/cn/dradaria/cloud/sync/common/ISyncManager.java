/*
 * Lets a client start syncs in the cloud app's sync service and manage sync listeners over binder.
 * The service implements Stub, whose onTransact decodes each call by its transaction code. Clients
 * in other processes get a Proxy from asInterface, which writes the arguments in the same order
 * and blocks until the reply arrives. Every call except getLastSyncTime sends an ISyncCallback as
 * a strong binder, so the service can report back through it. A SyncModule crosses as a 1/0
 * presence flag plus its parcel form, and an unhandled call falls back to the setDefaultImpl
 * default.
 */
package cn.dradaria.cloud.sync.common;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import cn.dradaria.cloud.service.common.Module;
import cn.dradaria.cloud.service.common.SyncModule;

/**
 * Binder interface of the cloud app's sync service: starts syncs and keeps sync listeners.
 */
public interface ISyncManager extends IInterface {

    /**
     * Every Proxy call sends this as the interface token, and enforceInterface checks it before
     * any argument is read, so both processes must agree on it.
     */
    String DESCRIPTOR = "cn.dradaria.cloud.sync.common.ISyncManager";

    public static abstract class Stub extends Binder implements ISyncManager {

        /**
         * Codes are positional; both processes must use the same order.
         */
        static final int TRANSACTION_syncByType = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_syncByModuleToken = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_sync = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_regeditSyncListener = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_unregeditSyncListener = (IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_getLastSyncTime = (IBinder.FIRST_CALL_TRANSACTION + 5);

        public Stub() {
            // Attaching under DESCRIPTOR makes queryLocalInterface return this object to callers
            // in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the object itself when the binder lives in this process; otherwise a Proxy.
         */
        public static ISyncManager asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            // When the service runs in the caller's process, the object itself comes back, so
            // arguments such as a SyncModule are passed by reference instead of being parcelled.
            IInterface iInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (iInterface != null && iInterface instanceof ISyncManager) {
                return (ISyncManager) iInterface;
            }
            return new Proxy(iBinder);
        }

        public static boolean setDefaultImpl(ISyncManager impl) {
            // The first non-null implementation stays for the life of the process; setting again
            // throws IllegalStateException, and null returns false without storing anything.
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static ISyncManager getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // INTERFACE_TRANSACTION is answered with DESCRIPTOR, so the framework can identify the
            // interface.
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    break;
            }
            switch (code) {
                case TRANSACTION_syncByType: {
                    // Rejects the call with SecurityException if the interface token is not
                    // DESCRIPTOR.
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    // A null binder yields a null callback. A binder from the same process yields
                    // the caller's own object, and one from another process yields a new
                    // ISyncCallback proxy.
                    ISyncCallback _arg1 = ISyncCallback.Stub.asInterface(data.readStrongBinder());
                    this.syncByType(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_syncByModuleToken: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    ISyncCallback _arg1 = ISyncCallback.Stub.asInterface(data.readStrongBinder());
                    this.syncByModuleToken(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_sync: {
                    data.enforceInterface(DESCRIPTOR);
                    SyncModule _arg0;
                    // Reads the flag the Proxy wrote, where 0 means a null module. For a nonzero
                    // flag, the object that Module.CREATOR builds is cast to SyncModule, so the
                    // parcel must hold a SyncModule or the cast throws ClassCastException.
                    if ((0 != data.readInt())) {
                        // Module.writeToParcel puts the type int first; Module.CREATOR reads it.
                        _arg0 = (SyncModule) Module.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    ISyncCallback _arg1 = ISyncCallback.Stub.asInterface(data.readStrongBinder());
                    this.sync(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_regeditSyncListener: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    ISyncCallback _arg1 = ISyncCallback.Stub.asInterface(data.readStrongBinder());
                    boolean _result = this.regeditSyncListener(_arg0, _arg1);
                    reply.writeNoException();
                    // The boolean result crosses as an int, 1 for true and 0 for false, after the
                    // no-exception marker.
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_unregeditSyncListener: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    // Each transaction wraps the received binder anew, so the callback here and
                    // the one given to regeditSyncListener are different proxy objects that wrap
                    // the callback's binder.
                    ISyncCallback _arg1 = ISyncCallback.Stub.asInterface(data.readStrongBinder());
                    boolean _result = this.unregeditSyncListener(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_getLastSyncTime: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    long _result = this.getLastSyncTime(_arg0);
                    reply.writeNoException();
                    // The last sync time goes back as a long, after the no-exception marker.
                    reply.writeLong(_result);
                    return true;
                }
            }
            // Unknown codes fall through to Binder's default handling, which returns false for
            // codes it does not recognise.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Used for a service binder from another process. Each method packs its arguments, calls
         * transact synchronously with flag 0, and unpacks the reply.
         */
        private static class Proxy implements ISyncManager {

            /**
             * One default shared by every ISyncManager proxy in the process.
             */
            public static ISyncManager sDefaultImpl;

            private IBinder mRemote;

            Proxy(IBinder iBinder) {
                mRemote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void syncByType(int syncType, ISyncCallback callback) throws RemoteException {
                // Both parcels are recycled in finally, including when transact throws
                // RemoteException or the reply carries an exception.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(syncType);
                    // Only the callback's binder is written; the service rebuilds an ISyncCallback
                    // from it with asInterface, and null stays null.
                    _data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    boolean _status = mRemote.transact(Stub.TRANSACTION_syncByType, _data, _reply, 0);
                    // transact returns false when the service did not handle the code; the default
                    // implementation, when one is set, then handles the call locally.
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().syncByType(syncType, callback);
                        return;
                    }
                    // Rethrows any exception that the service's onTransact wrote into the reply.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void syncByModuleToken(String moduleToken, ISyncCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(moduleToken);
                    _data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    boolean _status = mRemote.transact(Stub.TRANSACTION_syncByModuleToken, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().syncByModuleToken(moduleToken, callback);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void sync(SyncModule syncModule, ISyncCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Writes 1 and then the module's parcel form, or 0 for null, to match the flag
                    // check in onTransact.
                    if ((syncModule != null)) {
                        _data.writeInt(1);
                        syncModule.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // The callback goes after the module because onTransact reads them in that
                    // order.
                    _data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    boolean _status = mRemote.transact(Stub.TRANSACTION_sync, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().sync(syncModule, callback);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean regeditSyncListener(String moduleToken, ISyncCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(moduleToken);
                    _data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    boolean _status = mRemote.transact(Stub.TRANSACTION_regeditSyncListener, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        // The default's answer is returned directly, and the finally block still
                        // recycles both parcels.
                        return Stub.getDefaultImpl().regeditSyncListener(moduleToken, callback);
                    }
                    _reply.readException();
                    // Any nonzero int means true, which matches the 1/0 written by onTransact.
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean unregeditSyncListener(String moduleToken, ISyncCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(moduleToken);
                    _data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    boolean _status = mRemote.transact(Stub.TRANSACTION_unregeditSyncListener, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().unregeditSyncListener(moduleToken, callback);
                    }
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public long getLastSyncTime(String moduleToken) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                long _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(moduleToken);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_getLastSyncTime, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getLastSyncTime(moduleToken);
                    }
                    _reply.readException();
                    // Read after readException, in the same order as writeNoException and then
                    // writeLong in onTransact.
                    _result = _reply.readLong();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

        }
    }

    /**
     * No-op implementation with no binder of its own.
     */
    class Default implements ISyncManager {

        /**
         * Default has no binder and does nothing: syncs are ignored, listener calls return false,
         * and getLastSyncTime returns 0.
         */
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public void syncByType(int syncType, ISyncCallback callback) throws RemoteException {
        }

        @Override
        public void syncByModuleToken(String moduleToken, ISyncCallback callback) throws RemoteException {
        }

        @Override
        public void sync(SyncModule syncModule, ISyncCallback callback) throws RemoteException {
        }

        @Override
        public boolean regeditSyncListener(String moduleToken, ISyncCallback callback) throws RemoteException {
            return false;
        }

        @Override
        public boolean unregeditSyncListener(String moduleToken, ISyncCallback callback) throws RemoteException {
            return false;
        }

        @Override
        public long getLastSyncTime(String moduleToken) throws RemoteException {
            return 0L;
        }

    }

    /**
     * Syncs the module of the given sync type.
     */
    void syncByType(int syncType, ISyncCallback callback) throws RemoteException;

    /**
     * Syncs the module with the given token.
     */
    void syncByModuleToken(String moduleToken, ISyncCallback callback) throws RemoteException;

    /**
     * Passes the module and the callback to the service; a null module crosses as a 0 flag and a
     * null callback as a null binder.
     */
    void sync(SyncModule syncModule, ISyncCallback callback) throws RemoteException;

    /**
     * Returns true when the listener was registered.
     */
    boolean regeditSyncListener(String moduleToken, ISyncCallback callback) throws RemoteException;

    /**
     * Counterpart of regeditSyncListener for the same token and callback; it returns the service's
     * answer as a boolean.
     */
    boolean unregeditSyncListener(String moduleToken, ISyncCallback callback) throws RemoteException;

    /**
     * Milliseconds of the module's last finished sync, 0 if none.
     */
    long getLastSyncTime(String moduleToken) throws RemoteException;

}
