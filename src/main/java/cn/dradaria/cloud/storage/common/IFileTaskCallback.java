/*
 * Carries one kind of message, a task's new state, from the storage service back to a client
 * across processes. The sending side holds a Proxy whose onProgress writes the task into a Parcel
 * under TRANSACTION_onProgress. In the receiving process, Stub.onTransact reads the task back and
 * calls the subclass's onProgress. asInterface chooses between the local object and a Proxy, and
 * setDefaultImpl installs a process-wide fallback for when the remote side does not handle the
 * code. The call is two-way, so the sender waits until the receiver's onProgress has returned.
 */
package cn.dradaria.cloud.storage.common;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import cn.dradaria.cloud.storage.common.bean.FileTransferTask;

/**
 * Binder interface the storage service uses to report the state of upload and download tasks.
 */
public interface IFileTaskCallback extends IInterface {

    /**
     * Sent as the interface token on every call and checked by enforceInterface, which throws
     * SecurityException on a mismatch, so both processes need the identical string.
     */
    String DESCRIPTOR = "cn.dradaria.cloud.storage.common.IFileTaskCallback";

    public static abstract class Stub extends Binder implements IFileTaskCallback {

        /**
         * Codes are positional; both processes must use the same order.
         */
        static final int TRANSACTION_onProgress = (IBinder.FIRST_CALL_TRANSACTION + 0);

        public Stub() {
            // Registers this object under DESCRIPTOR, which is what lets queryLocalInterface in
            // the same process return it.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the object itself when the binder lives in this process; otherwise a Proxy.
         */
        public static IFileTaskCallback asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            // Non-null only for a Stub living in this process. Calls then go straight to it with
            // no parceling, so the receiver gets the caller's task object itself.
            IInterface iInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (iInterface != null && iInterface instanceof IFileTaskCallback) {
                return (IFileTaskCallback) iInterface;
            }
            return new Proxy(iBinder);
        }

        public static boolean setDefaultImpl(IFileTaskCallback impl) {
            // Only one fallback per process: a second install throws, while null returns false and
            // leaves the slot empty.
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static IFileTaskCallback getDefaultImpl() {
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
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    break;
            }
            switch (code) {
                case TRANSACTION_onProgress: {
                    data.enforceInterface(DESCRIPTOR);
                    FileTransferTask _arg0;
                    // A leading 0 means the sender passed null; any other value means a
                    // FileTransferTask follows, mirroring the 1/0 flag the Proxy writes.
                    if ((0 != data.readInt())) {
                        _arg0 = FileTransferTask.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.onProgress(_arg0);
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes this switch does not know go to Binder, which returns false for codes it does
            // not handle. That false is what makes the sender's transact report failure and reach
            // the fallback.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IFileTaskCallback {

            public static IFileTaskCallback sDefaultImpl;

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
            public void onProgress(FileTransferTask task) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((task != null)) {
                        _data.writeInt(1);
                        task.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Flags 0 make this a two-way call: the sending thread blocks until the
                    // receiver's onTransact returns.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onProgress, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onProgress(task);
                        return;
                    }
                    // Rethrows an exception the receiving side recorded in the reply; after
                    // writeNoException it returns normally.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

        }
    }

    /**
     * No-op implementation with no binder of its own.
     */
    class Default implements IFileTaskCallback {

        @Override
        public IBinder asBinder() {
            // With no binder, a Default handed to a Proxy call is written as a null binder, so the
            // receiving side sees a null callback.
            return null;
        }

        @Override
        public void onProgress(FileTransferTask task) throws RemoteException {
        }

    }

    /**
     * Called whenever a task's progress or state changes.
     */
    void onProgress(FileTransferTask task) throws RemoteException;

}
