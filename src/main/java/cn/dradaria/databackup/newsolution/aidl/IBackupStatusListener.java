package cn.dradaria.databackup.newsolution.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callback of the backup app: progress and the end of a backup or a restore. Written in the form
 * the AIDL compiler generates (interface, Stub, Proxy).
 */
public interface IBackupStatusListener extends IInterface {

    void onProgressChanged(int token, int progress, int total, String desc) throws RemoteException;

    void onBackupCompleted(int token, String uri) throws RemoteException;

    void onBackupFailed(int token, String reason) throws RemoteException;

    void onRestoreCompleted(int token) throws RemoteException;

    void onRestoreFailed(int token, String reason) throws RemoteException;

    /**
     * Receiving side: unpacks each call and runs it on the implementation.
     */
    abstract class Stub extends Binder implements IBackupStatusListener {
        private static final String DESCRIPTOR =
                "cn.dradaria.databackup.newsolution.aidl.IBackupStatusListener";

        static final int TRANSACTION_onProgressChanged = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_onBackupCompleted = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_onBackupFailed = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_onRestoreCompleted = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_onRestoreFailed = IBinder.FIRST_CALL_TRANSACTION + 4;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the local object in the same process, else a proxy over the binder.
         */
        public static IBackupStatusListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IBackupStatusListener) {
                return (IBackupStatusListener) iin;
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
                case TRANSACTION_onProgressChanged: {
                    data.enforceInterface(DESCRIPTOR);
                    int token = data.readInt();
                    int progress = data.readInt();
                    int total = data.readInt();
                    String desc = data.readString();
                    onProgressChanged(token, progress, total, desc);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onBackupCompleted: {
                    data.enforceInterface(DESCRIPTOR);
                    int token = data.readInt();
                    String uri = data.readString();
                    onBackupCompleted(token, uri);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onBackupFailed: {
                    data.enforceInterface(DESCRIPTOR);
                    int token = data.readInt();
                    String reason = data.readString();
                    onBackupFailed(token, reason);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onRestoreCompleted: {
                    data.enforceInterface(DESCRIPTOR);
                    int token = data.readInt();
                    onRestoreCompleted(token);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onRestoreFailed: {
                    data.enforceInterface(DESCRIPTOR);
                    int token = data.readInt();
                    String reason = data.readString();
                    onRestoreFailed(token, reason);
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
        private static class Proxy implements IBackupStatusListener {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onProgressChanged(int token, int progress, int total, String desc)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(token);
                    data.writeInt(progress);
                    data.writeInt(total);
                    data.writeString(desc);
                    mRemote.transact(TRANSACTION_onProgressChanged, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onBackupCompleted(int token, String uri) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(token);
                    data.writeString(uri);
                    mRemote.transact(TRANSACTION_onBackupCompleted, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onBackupFailed(int token, String reason) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(token);
                    data.writeString(reason);
                    mRemote.transact(TRANSACTION_onBackupFailed, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onRestoreCompleted(int token) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(token);
                    mRemote.transact(TRANSACTION_onRestoreCompleted, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onRestoreFailed(int token, String reason) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(token);
                    data.writeString(reason);
                    mRemote.transact(TRANSACTION_onRestoreFailed, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
