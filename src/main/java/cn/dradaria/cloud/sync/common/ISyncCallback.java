/*
 * Carries sync progress from the sync service back to the caller over binder. The receiving side
 * extends Stub, whose onTransact unpacks each call by its transaction code. The other process
 * holds a Proxy from asInterface, which writes the same arguments into a Parcel in the same order
 * and waits for the reply. SyncStatus values cross as a 1/0 presence flag followed by the
 * parcelled object. When the remote side does not handle a code, a Proxy falls back to the
 * process-wide default set through setDefaultImpl.
 */
package cn.dradaria.cloud.sync.common;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface the sync service uses to report the progress and the end of a sync to the caller.
 */
public interface ISyncCallback extends IInterface {

    /**
     * Every Proxy call writes this as the interface token, and enforceInterface in onTransact
     * checks it, so both sides must use the same text.
     */
    String DESCRIPTOR = "cn.dradaria.cloud.sync.common.ISyncCallback";

    public static abstract class Stub extends Binder implements ISyncCallback {

        /**
         * Codes are positional; both processes must use the same order.
         */
        static final int TRANSACTION_progressInterval = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_onProgress = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_onException = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_onComplete = (IBinder.FIRST_CALL_TRANSACTION + 3);

        public Stub() {
            // Registers this object under DESCRIPTOR, so queryLocalInterface in asInterface finds
            // it when the caller and the service share a process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the object itself when the binder lives in this process; otherwise a Proxy.
         */
        public static ISyncCallback asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            // A local object is returned as it is, so its methods are called directly, with no
            // parceling.
            IInterface iInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (iInterface != null && iInterface instanceof ISyncCallback) {
                return (ISyncCallback) iInterface;
            }
            return new Proxy(iBinder);
        }

        public static boolean setDefaultImpl(ISyncCallback impl) {
            // Only the first non-null implementation is kept: a later call while one is set
            // throws, and a null argument returns false without storing anything.
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static ISyncCallback getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // INTERFACE_TRANSACTION is answered first with DESCRIPTOR, so the framework can ask
            // which interface this binder implements.
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    break;
            }
            switch (code) {
                case TRANSACTION_progressInterval: {
                    // Throws SecurityException when the token written by the Proxy is not
                    // DESCRIPTOR, before any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    long _result = this.progressInterval();
                    // writeNoException comes before the result because the Proxy calls
                    // readException before readLong.
                    reply.writeNoException();
                    reply.writeLong(_result);
                    return true;
                }
                case TRANSACTION_onProgress: {
                    data.enforceInterface(DESCRIPTOR);
                    SyncStatus _arg0;
                    // A leading 0 means the caller passed null; otherwise a SyncStatus follows, as
                    // the Proxy's onProgress wrote it.
                    if ((0 != data.readInt())) {
                        _arg0 = SyncStatus.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.onProgress(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onException: {
                    data.enforceInterface(DESCRIPTOR);
                    // Arguments are read in the order the Proxy wrote them: the int code first,
                    // then the text.
                    int _arg0 = data.readInt();
                    String _arg1 = data.readString();
                    this.onException(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onComplete: {
                    data.enforceInterface(DESCRIPTOR);
                    SyncStatus _arg0;
                    if ((0 != data.readInt())) {
                        _arg0 = SyncStatus.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.onComplete(_arg0);
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes not listed here go to Binder's default handling, which returns false for codes
            // it does not recognise.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ISyncCallback {

            /**
             * Shared by all proxies of this interface and written only through
             * Stub.setDefaultImpl.
             */
            public static ISyncCallback sDefaultImpl;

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
            public long progressInterval() throws RemoteException {
                // Parcels come from a pool and are recycled in finally, so they go back to the
                // pool even when transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                long _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flag 0 makes the call synchronous; the result is false when the remote side
                    // did not handle the code.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_progressInterval, _data, _reply, 0);
                    // In that case the default implementation, if one is set, answers in place of
                    // the remote side.
                    if (!_status && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().progressInterval();
                    }
                    // Rethrows an exception that the remote onTransact reported, before the result
                    // is read.
                    _reply.readException();
                    _result = _reply.readLong();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void onProgress(SyncStatus status) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The 1/0 flag lets null cross the binder; the Stub reads the same flag before
                    // it creates a SyncStatus.
                    if ((status != null)) {
                        _data.writeInt(1);
                        status.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onProgress, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onProgress(status);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onException(int errorCode, String errorDesc) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The write order here must match the read order in the onException case of
                    // onTransact.
                    _data.writeInt(errorCode);
                    _data.writeString(errorDesc);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onException, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onException(errorCode, errorDesc);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onComplete(SyncStatus status) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((status != null)) {
                        _data.writeInt(1);
                        status.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onComplete, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onComplete(status);
                        return;
                    }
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
    class Default implements ISyncCallback {

        /**
         * Default returns no binder and answers every call with nothing or 0, so it can serve as
         * the fallback given to setDefaultImpl.
         */
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public long progressInterval() throws RemoteException {
            return 0L;
        }

        @Override
        public void onProgress(SyncStatus status) throws RemoteException {
        }

        @Override
        public void onException(int errorCode, String errorDesc) throws RemoteException {
        }

        @Override
        public void onComplete(SyncStatus status) throws RemoteException {
        }

    }

    /**
     * How often onProgress is wanted.
     */
    long progressInterval() throws RemoteException;

    /**
     * Called with the current state during a sync; status may be null, which crosses as a 0 flag.
     */
    void onProgress(SyncStatus status) throws RemoteException;

    /**
     * Reports a failure as a numeric code plus a description.
     */
    void onException(int errorCode, String errorDesc) throws RemoteException;

    /**
     * Reports the end of a sync with its final status, which may be null.
     */
    void onComplete(SyncStatus status) throws RemoteException;

}
