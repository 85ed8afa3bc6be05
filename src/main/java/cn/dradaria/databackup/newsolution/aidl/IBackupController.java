package cn.dradaria.databackup.newsolution.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import cn.dradaria.databackup.newsolution.aidl.bean.BackupEntry;

import java.util.List;

/**
 * Binder interface that the backup app calls to list, back up and restore this app's data.
 * Written in the form the AIDL compiler generates (interface, Stub, Proxy).
 */
public interface IBackupController extends IInterface {

    List<BackupEntry> getBackupEntries() throws RemoteException;

    boolean startBackup(int token, String pkg, IBackupStatusListener listener) throws RemoteException;

    void cancelBackup(String pkg) throws RemoteException;

    void cancelRestore(String pkg) throws RemoteException;

    void setPauseBackup(boolean pause, String pkg) throws RemoteException;

    void setPauseRestore(boolean pause, String pkg) throws RemoteException;

    boolean startRestore(int token, String id, String dataFile, IBackupStatusListener listener)
            throws RemoteException;

    void deleteData(String uriStr) throws RemoteException;

    /**
     * Receiving side: unpacks each call and runs it on the implementation.
     */
    abstract class Stub extends Binder implements IBackupController {
        private static final String DESCRIPTOR =
                "cn.dradaria.databackup.newsolution.aidl.IBackupController";

        static final int TRANSACTION_getBackupEntries = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_startBackup = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_cancelBackup = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_cancelRestore = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_setPauseBackup = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_setPauseRestore = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_startRestore = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_deleteData = IBinder.FIRST_CALL_TRANSACTION + 7;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the local object in the same process, else a proxy over the binder.
         */
        public static IBackupController asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IBackupController) {
                return (IBackupController) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case TRANSACTION_getBackupEntries: {
                    data.enforceInterface(DESCRIPTOR);
                    List<BackupEntry> result = getBackupEntries();
                    reply.writeNoException();
                    reply.writeTypedList(result);
                    return true;
                }
                case TRANSACTION_startBackup: {
                    data.enforceInterface(DESCRIPTOR);
                    int token = data.readInt();
                    String pkg = data.readString();
                    IBackupStatusListener listener =
                            IBackupStatusListener.Stub.asInterface(data.readStrongBinder());
                    boolean result = startBackup(token, pkg, listener);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_cancelBackup: {
                    data.enforceInterface(DESCRIPTOR);
                    cancelBackup(data.readString());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_cancelRestore: {
                    data.enforceInterface(DESCRIPTOR);
                    cancelRestore(data.readString());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setPauseBackup: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean pause = data.readInt() != 0;
                    setPauseBackup(pause, data.readString());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setPauseRestore: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean pause = data.readInt() != 0;
                    setPauseRestore(pause, data.readString());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_startRestore: {
                    data.enforceInterface(DESCRIPTOR);
                    int token = data.readInt();
                    String id = data.readString();
                    String dataFile = data.readString();
                    IBackupStatusListener listener =
                            IBackupStatusListener.Stub.asInterface(data.readStrongBinder());
                    boolean result = startRestore(token, id, dataFile, listener);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_deleteData: {
                    data.enforceInterface(DESCRIPTOR);
                    deleteData(data.readString());
                    reply.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Calling side: packs each call into a transaction on the remote binder.
         */
        private static class Proxy implements IBackupController {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public List<BackupEntry> getBackupEntries() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getBackupEntries, data, reply, 0);
                    reply.readException();
                    return reply.createTypedArrayList(BackupEntry.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean startBackup(int token, String pkg, IBackupStatusListener listener)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(token);
                    data.writeString(pkg);
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    mRemote.transact(TRANSACTION_startBackup, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void cancelBackup(String pkg) throws RemoteException {
                callWithString(TRANSACTION_cancelBackup, pkg);
            }

            @Override
            public void cancelRestore(String pkg) throws RemoteException {
                callWithString(TRANSACTION_cancelRestore, pkg);
            }

            @Override
            public void setPauseBackup(boolean pause, String pkg) throws RemoteException {
                callWithFlagAndString(TRANSACTION_setPauseBackup, pause, pkg);
            }

            @Override
            public void setPauseRestore(boolean pause, String pkg) throws RemoteException {
                callWithFlagAndString(TRANSACTION_setPauseRestore, pause, pkg);
            }

            @Override
            public boolean startRestore(int token, String id, String dataFile,
                    IBackupStatusListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(token);
                    data.writeString(id);
                    data.writeString(dataFile);
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    mRemote.transact(TRANSACTION_startRestore, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void deleteData(String uriStr) throws RemoteException {
                callWithString(TRANSACTION_deleteData, uriStr);
            }

            private void callWithString(int code, String value) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(value);
                    mRemote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            private void callWithFlagAndString(int code, boolean flag, String value)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(flag ? 1 : 0);
                    data.writeString(value);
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
