/*
 * Defines the Binder contract through which a sync process drives a storage module: reading the
 * last sync version, fetching dirty data, and callbacks for push completion, pulled items, pulled
 * attachments and exceptions. A caller turns an IBinder into an ISyncStorage with
 * Stub.asInterface. In the same process it gets the local Stub, otherwise a Proxy that writes each
 * call into a Parcel. Stub.onTransact reads that Parcel back and dispatches to the real
 * implementation. Enumerations cross the process boundary as strong binders rather than copied
 * data. A process-wide default implementation answers calls the remote side does not handle, and
 * Default supplies neutral no-op answers.
 */
package cn.dradaria.cloud.sync.common;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Data storage module.
 */
public interface ISyncStorage extends IInterface {
    /**
     * Get last sync version from storage.
     *
     * @return last sync version from local storage.
     */
    long getLastSyncVersion(String moduleToken) throws RemoteException;

    /**
     * Get dirty data from storage module.
     */
    ClosableEnumeration getDirtyData() throws RemoteException;

    /**
     * Called when all dirty item has been pushed to server.
     *
     * @param version
     *            version from server, indicate a semantic version.
     */
    void onPushComplete(long version, ClosableEnumeration syncDirtyData) throws RemoteException;

    /**
     * Called when server return some server item result.
     *
     * @param version
     *            version indicate the semantic version of local data(it is always
     *            the server version).
     */
    void onServerItemsPulled(long version, ClosableEnumeration in) throws RemoteException;

    /**
     * Notify application layer sync exception.
     *
     * @param module
     *            which module is occurring exception.
     * @param reason
     *            exception reason.
     */
    void onException(String module, String reason) throws RemoteException;

    /**
     * Called when sync pull procedure has been finished.
     * @param attachments list of pulled attachments.
     * @return list of attachments that should be deleted from attachments cache.
     */
    ClosableEnumeration onAttachmentsPulled(ClosableEnumeration attachments) throws RemoteException;

    /** Local binder implementation stub class. */
    abstract class Stub extends Binder implements ISyncStorage {
        /** Construct the stub at attach it to the interface. */
        public Stub() {
            // Registering this object under DESCRIPTOR lets queryLocalInterface in asInterface
            // find it, so a caller in the same process gets the object itself and calls skip
            // Parcel marshaling entirely.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an ISyncStorage interface,
         * generating a proxy if needed.
         */
        public static ISyncStorage asInterface(IBinder ibinder) {
            // A null binder yields null rather than a Proxy, so callers must check the result
            // before use.
            if ((ibinder == null)) {
                return null;
            }
            IInterface iinterface;
            iinterface = ibinder.queryLocalInterface(DESCRIPTOR);
            // The local object is returned only when it is registered under DESCRIPTOR and really
            // implements ISyncStorage; any other binder is wrapped in a Proxy, so every call goes
            // through transact.
            if (((iinterface != null) && (iinterface instanceof ISyncStorage))) {
                return ((ISyncStorage) (iinterface));
            } else {
                return new Proxy(ibinder);
            }
        }

        /**
         * Here i is the transaction code, parcel holds the incoming arguments, parcel1 receives
         * the reply and j carries the call flags. Each case reads its arguments in exactly the
         * order the matching Proxy method wrote them.
         */
        public boolean onTransact(int i, Parcel parcel, Parcel parcel1, int j) throws RemoteException {
            switch (i) {
                default:
                    // Codes not listed here go to Binder's handling, and a false result there
                    // makes the calling Proxy fall back to the default implementation when one is
                    // set.
                    return super.onTransact(i, parcel, parcel1, j);

                // Answers the framework's descriptor query without checking an interface token.
                case INTERFACE_TRANSACTION:
                    parcel1.writeString(DESCRIPTOR);
                    return true;

                case TRANSACTION_getLastSyncVersion:
                    // Checks the token written by writeInterfaceToken on the Proxy side, so a
                    // Parcel meant for a different interface is rejected before any argument is
                    // read.
                    parcel.enforceInterface(DESCRIPTOR);
                    long testName = getLastSyncVersion(parcel.readString());
                    // The no-exception marker must come before the result, because the Proxy calls
                    // readException before readLong; swapping them would make the reply
                    // unreadable.
                    parcel1.writeNoException();
                    parcel1.writeLong(testName);
                    return true;

                case TRANSACTION_getDirtyData:
                    parcel.enforceInterface(DESCRIPTOR);
                    ClosableEnumeration dirtyData = getDirtyData();
                    parcel1.writeNoException();
                    // A null enumeration travels as a null binder, and the Proxy's
                    // ClosableEnumeration.Stub.asInterface turns that back into null for the
                    // caller.
                    parcel1.writeStrongBinder(((dirtyData != null) ? dirtyData.asBinder() : null));
                    return true;

                case TRANSACTION_onPushComplete:
                    parcel.enforceInterface(DESCRIPTOR);
                    // The version long is read before the binder, matching Proxy.onPushComplete,
                    // which writes the long first. Changing either side alone shifts every later
                    // read.
                    onPushComplete(parcel.readLong(), ClosableEnumeration.Stub.asInterface(parcel.readStrongBinder()));
                    parcel1.writeNoException();
                    return true;

                case TRANSACTION_onServerItemsPulled:
                    parcel.enforceInterface(DESCRIPTOR);
                    onServerItemsPulled(parcel.readLong(), ClosableEnumeration.Stub.asInterface(parcel.readStrongBinder()));
                    parcel1.writeNoException();
                    return true;

                case TRANSACTION_onException:
                    parcel.enforceInterface(DESCRIPTOR);
                    onException(parcel.readString(), parcel.readString());
                    parcel1.writeNoException();
                    return true;

                case TRANSACTION_onAttachmentsPulled:
                    parcel.enforceInterface(DESCRIPTOR);
                    ClosableEnumeration attachments = onAttachmentsPulled(ClosableEnumeration.Stub.asInterface(parcel.readStrongBinder()));
                    parcel1.writeNoException();
                    parcel1.writeStrongBinder(((attachments != null) ? attachments.asBinder() : null));
                    return true;
            }
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * The default can be set only once per process: a second call throws even if it passes the
         * same object, and a null argument returns false and leaves the field unset.
         */
        public static boolean setDefaultImpl(ISyncStorage iSyncStorage) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (iSyncStorage != null) {
                Proxy.sDefaultImpl = iSyncStorage;
                return true;
            }
            return false;
        }

        public static ISyncStorage getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * The codes run consecutively from FIRST_CALL_TRANSACTION, and both Stub and Proxy use
         * these constants. Reordering them changes the wire numbering, so both processes must be
         * built with the same order.
         */
        static final int TRANSACTION_getLastSyncVersion = (IBinder.FIRST_CALL_TRANSACTION);
        static final int TRANSACTION_getDirtyData = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_onPushComplete = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_onServerItemsPulled = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_onException = (IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_onAttachmentsPulled = (IBinder.FIRST_CALL_TRANSACTION + 5);

        /** Local-side IPC implementation stub class. */
        private static class Proxy implements ISyncStorage {
            /**
             * The remote binder that every call is sent to; asBinder returns it, so a Proxy passed
             * on still points at the original remote object.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public long getLastSyncVersion(String moduleToken) throws RemoteException {
                // Both Parcels come from the platform pool and are recycled in the finally block
                // on every exit path, including the default fallback and thrown exceptions.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(moduleToken);
                    // Flag 0 makes this a synchronous call that waits for the reply. The status is
                    // false when the remote onTransact did not handle the code.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_getLastSyncVersion, _data, _reply, 0);
                    // The call is delegated locally only when the remote declined the code and a
                    // default is set. Otherwise execution goes on to read the reply as usual.
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().getLastSyncVersion(moduleToken);
                    }
                    // Rethrows an exception the remote side wrote in place of writeNoException,
                    // before the returned long is read.
                    _reply.readException();
                    return _reply.readLong();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public ClosableEnumeration getDirtyData() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_getDirtyData, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().getDirtyData();
                    }
                    _reply.readException();
                    // The returned binder is wrapped so the caller can pull items from the remote
                    // enumeration. A null binder gives a null result.
                    return ClosableEnumeration.Stub.asInterface(_reply.readStrongBinder());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onPushComplete(long version, ClosableEnumeration out) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeLong(version);
                    // The enumeration is sent as its binder, not its contents, so the storage
                    // process reads items by calling back into this object.
                    _data.writeStrongBinder(out != null ? out.asBinder() : null);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onPushComplete, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onPushComplete(version, out);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onServerItemsPulled(long version, ClosableEnumeration in) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeLong(version);
                    // Same binder handoff as in onPushComplete: the long is written first and the
                    // enumeration binder second, matching the order onTransact reads them.
                    _data.writeStrongBinder((in != null ? in.asBinder() : null));
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onServerItemsPulled, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onServerItemsPulled(version, in);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onException(String module, String reason) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(module);
                    _data.writeString(reason);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onException, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onException(module, reason);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public ClosableEnumeration onAttachmentsPulled(ClosableEnumeration in) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Unlike the other callbacks this one both sends an enumeration and receives
                    // one back, so binders flow in both directions in a single transaction.
                    _data.writeStrongBinder((in != null ? in.asBinder() : null));
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onAttachmentsPulled, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().onAttachmentsPulled(in);
                    }
                    _reply.readException();
                    return ClosableEnumeration.Stub.asInterface(_reply.readStrongBinder());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * A static field, so one default serves every Proxy in the process. It is set through
             * Stub.setDefaultImpl and read through getDefaultImpl.
             */
            public static ISyncStorage sDefaultImpl;
        }
    }

    /**
     * Binder interface unique key.
     */
    String DESCRIPTOR = "cn.dradaria.cloud.sync.common.ISyncStorage";

    /**
     * Default implementation for ISyncStorage.
     */
    public class Default implements ISyncStorage {
        /**
         * Default answers with neutral values: version 0, null enumerations and callbacks that do
         * nothing.
         */
        @Override
        public long getLastSyncVersion(String moduleToken) throws RemoteException {
            return 0;
        }

        @Override
        public ClosableEnumeration getDirtyData() throws RemoteException {
            return null;
        }

        @Override
        public void onPushComplete(long version, ClosableEnumeration out) throws RemoteException {
        }

        @Override
        public void onServerItemsPulled(long version, ClosableEnumeration in) throws RemoteException {

        }

        @Override
        public void onException(String module, String reason) throws RemoteException {

        }

        @Override
        public ClosableEnumeration onAttachmentsPulled(ClosableEnumeration in) throws RemoteException {
            return null;
        }

        @Override
        public IBinder asBinder() {
            // Default has no binder behind it, so it is suited to local use, for example as the
            // argument to setDefaultImpl, and not to being written into a Parcel.
            return null;
        }
    }
}
