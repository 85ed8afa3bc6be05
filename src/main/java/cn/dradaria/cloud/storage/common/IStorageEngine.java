/*
 * Carries the storage service's operations across processes. A client holds a Proxy that writes
 * each call's arguments into a Parcel under a numbered transaction code. The service's
 * Stub.onTransact reads them back in the same order and calls its own implementation. Reads in
 * each onTransact case must mirror the writes in the matching Proxy method value for value, and
 * both sides must agree on DESCRIPTOR and every code. The reply carries only an exception marker,
 * plus one int for getStorageEngineVersion. A Proxy turns to the process-wide default
 * implementation only when the service reports a code it does not handle.
 */
package cn.dradaria.cloud.storage.common;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import cn.dradaria.cloud.storage.common.account.AuthReq;
import cn.dradaria.cloud.storage.common.bean.FileTransferTask;
import cn.dradaria.cloud.storage.common.bean.FromToInfo;

import java.util.List;

/**
 * Binder interface of the cloud app's storage service. Requests answer through the
 * IStorageEngineCallback; transfers report through the IFileTaskCallback.
 */
public interface IStorageEngine extends IInterface {

    /**
     * Written as the interface token by every Proxy call and checked by enforceInterface at the
     * top of each onTransact case. Any mismatch throws SecurityException there, so client and
     * service must carry the identical string.
     */
    String DESCRIPTOR = "cn.dradaria.cloud.storage.common.IStorageEngine";

    /**
     * A service subclasses Stub and implements the IStorageEngine methods; onTransact unpacks each
     * incoming Parcel and calls the matching method on that subclass.
     */
    public static abstract class Stub extends Binder implements IStorageEngine {

        /**
         * Codes are positional; both processes must use the same order.
         */
        static final int TRANSACTION_loginPCS = (IBinder.FIRST_CALL_TRANSACTION + 0);
        /**
         * Code 2, since FIRST_CALL_TRANSACTION is 1 and loginPCS takes +0. Each method after it
         * adds one, ending at 32 for getStorageEngineVersion.
         */
        static final int TRANSACTION_getQuota = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_updateQuota = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_deleteFiles = (IBinder.FIRST_CALL_TRANSACTION + 3);
        /**
         * Code 5; makeDir sends one string and the callback.
         */
        static final int TRANSACTION_makeDir = (IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_getFileMeta = (IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_getFileList = (IBinder.FIRST_CALL_TRANSACTION + 6);
        /**
         * Code 8, between getFileList and getMediaStreamList. Removing or moving it would shift
         * every later code by one, so an unchanged peer would run the wrong method.
         */
        static final int TRANSACTION_queryRemoteFileList = (IBinder.FIRST_CALL_TRANSACTION + 7);
        static final int TRANSACTION_getMediaStreamList = (IBinder.FIRST_CALL_TRANSACTION + 8);
        static final int TRANSACTION_moveFiles = (IBinder.FIRST_CALL_TRANSACTION + 9);
        static final int TRANSACTION_renameFiles = (IBinder.FIRST_CALL_TRANSACTION + 10);
        static final int TRANSACTION_copyFiles = (IBinder.FIRST_CALL_TRANSACTION + 11);
        static final int TRANSACTION_search = (IBinder.FIRST_CALL_TRANSACTION + 12);
        static final int TRANSACTION_thumbnail = (IBinder.FIRST_CALL_TRANSACTION + 13);
        static final int TRANSACTION_diffWithCursor = (IBinder.FIRST_CALL_TRANSACTION + 14);
        /**
         * Code 16. Its arguments go on the wire as string, string, long, long, string, then the
         * callback binder.
         */
        static final int TRANSACTION_addCloudDownloadTask = (IBinder.FIRST_CALL_TRANSACTION + 15);
        static final int TRANSACTION_getCloudDownloadTaskList = (IBinder.FIRST_CALL_TRANSACTION + 16);
        static final int TRANSACTION_queryCloudDownloadTaskStatus = (IBinder.FIRST_CALL_TRANSACTION + 17);
        static final int TRANSACTION_queryCloudDownloadTaskProgress = (IBinder.FIRST_CALL_TRANSACTION + 18);
        static final int TRANSACTION_cancelCloudDownloadTask = (IBinder.FIRST_CALL_TRANSACTION + 19);
        /**
         * Code 21, the first call carrying an IFileTaskCallback. The transfer calls through
         * restartAllTask take one too, apart from cloudMatch.
         */
        static final int TRANSACTION_getFileTaskList = (IBinder.FIRST_CALL_TRANSACTION + 20);
        static final int TRANSACTION_downloadFile = (IBinder.FIRST_CALL_TRANSACTION + 21);
        static final int TRANSACTION_uploadFile = (IBinder.FIRST_CALL_TRANSACTION + 22);
        /**
         * Code 24; cloudMatch is the one transfer call that takes an IStorageEngineCallback rather
         * than an IFileTaskCallback.
         */
        static final int TRANSACTION_cloudMatch = (IBinder.FIRST_CALL_TRANSACTION + 23);
        static final int TRANSACTION_pauseTask = (IBinder.FIRST_CALL_TRANSACTION + 24);
        static final int TRANSACTION_restartTask = (IBinder.FIRST_CALL_TRANSACTION + 25);
        static final int TRANSACTION_removeTask = (IBinder.FIRST_CALL_TRANSACTION + 26);
        /**
         * Codes 28 to 30 belong to the three all-task calls, which share one layout: an int task
         * type, then the IFileTaskCallback binder.
         */
        static final int TRANSACTION_pauseAllTask = (IBinder.FIRST_CALL_TRANSACTION + 27);
        static final int TRANSACTION_removeAllTask = (IBinder.FIRST_CALL_TRANSACTION + 28);
        static final int TRANSACTION_restartAllTask = (IBinder.FIRST_CALL_TRANSACTION + 29);
        static final int TRANSACTION_checkCloudFilesExit = (IBinder.FIRST_CALL_TRANSACTION + 30);
        /**
         * Code 32, the last, and the only transaction whose reply carries a value after the
         * exception marker.
         */
        static final int TRANSACTION_getStorageEngineVersion = (IBinder.FIRST_CALL_TRANSACTION + 31);

        public Stub() {
            // Registers this object under DESCRIPTOR; queryLocalInterface in the same process
            // returns it because of this call.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the object itself when the binder lives in this process; otherwise a Proxy.
         */
        public static IStorageEngine asInterface(IBinder iBinder) {
            if (iBinder == null) {
                // A null binder gives a null interface rather than a Proxy, so callers must check
                // the result.
                return null;
            }
            // Non-null only when the Stub lives in this process. Calls then run as plain Java
            // calls, so the lists and tasks passed are the caller's own objects, not copies made
            // by parceling.
            IInterface iInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (iInterface != null && iInterface instanceof IStorageEngine) {
                return (IStorageEngine) iInterface;
            }
            // Each call makes a fresh Proxy around the same remote binder. A Proxy holds no state
            // beyond mRemote, so several can exist side by side.
            return new Proxy(iBinder);
        }

        public static boolean setDefaultImpl(IStorageEngine impl) {
            // The fallback can be installed once per process. A second non-null install throws,
            // while a null argument returns false and leaves the slot free for a later install.
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        /**
         * Returns null until setDefaultImpl has succeeded; every Proxy checks it before falling
         * back.
         */
        public static IStorageEngine getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        @Override
        public IBinder asBinder() {
            // The Stub is its own binder, so what a client receives and wraps in a Proxy is this
            // object.
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Answers descriptor queries before the method switch. This code carries no interface
            // token, so it is handled without enforceInterface.
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    break;
            }
            // Every case checks the token, reads arguments in exactly the order the matching Proxy
            // method wrote them, calls the implementation on the binder thread that took the
            // transaction, then writes the no-exception marker.
            switch (code) {
                case TRANSACTION_loginPCS: {
                    // Checking the token first keeps a Parcel meant for another interface from
                    // being read with this method's layout.
                    data.enforceInterface(DESCRIPTOR);
                    AuthReq _arg0;
                    // A leading 0 means the client passed a null AuthReq; any other value means
                    // one follows, matching the 1/0 flag written by Proxy.loginPCS.
                    if ((0 != data.readInt())) {
                        _arg0 = AuthReq.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    // A null binder becomes a null callback. A binder from this process comes back
                    // as the caller's own Stub, and any other binder as a Proxy to the client.
                    IStorageEngineCallback _arg1 = IStorageEngineCallback.Stub.asInterface(data.readStrongBinder());
                    this.loginPCS(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getQuota: {
                    data.enforceInterface(DESCRIPTOR);
                    // getQuota sends only the callback binder, so nothing else is read here.
                    IStorageEngineCallback _arg0 = IStorageEngineCallback.Stub.asInterface(data.readStrongBinder());
                    this.getQuota(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_updateQuota: {
                    data.enforceInterface(DESCRIPTOR);
                    IStorageEngineCallback _arg0 = IStorageEngineCallback.Stub.asInterface(data.readStrongBinder());
                    // The long comes after the binder because Proxy.updateQuota writes callback
                    // then quota; reading them the other way round would misread both.
                    long _arg1 = data.readLong();
                    this.updateQuota(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_deleteFiles: {
                    data.enforceInterface(DESCRIPTOR);
                    // Returns null when the client passed a null list, since writeStringList marks
                    // null with -1. An empty list arrives as an empty list.
                    List<String> _arg0 = data.createStringArrayList();
                    IStorageEngineCallback _arg1 = IStorageEngineCallback.Stub.asInterface(data.readStrongBinder());
                    this.deleteFiles(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_makeDir: {
                    data.enforceInterface(DESCRIPTOR);
                    // May be null, because writeString carries a null string through.
                    String _arg0 = data.readString();
                    IStorageEngineCallback _arg1 = IStorageEngineCallback.Stub.asInterface(data.readStrongBinder());
                    this.makeDir(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getFileMeta: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    // Booleans travel as ints: the Proxy writes 1 or 0, and any non-zero value
                    // reads as true.
                    boolean _arg1 = (0 != data.readInt());
                    IStorageEngineCallback _arg2 = IStorageEngineCallback.Stub.asInterface(data.readStrongBinder());
                    this.getFileMeta(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getFileList: {
                    data.enforceInterface(DESCRIPTOR);
                    // sortBy, dir and order are all strings, so a swap on either side would not
                    // fail; it would hand the service mixed-up values.
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    String _arg2 = data.readString();
                    IStorageEngineCallback _arg3 = IStorageEngineCallback.Stub.asInterface(data.readStrongBinder());
                    this.getFileList(_arg0, _arg1, _arg2, _arg3);
                    reply.writeNoException();
                    return true;
                }
                // Same wire layout as getFileList; only the code and the method called differ.
                case TRANSACTION_queryRemoteFileList: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    String _arg2 = data.readString();
                    IStorageEngineCallback _arg3 = IStorageEngineCallback.Stub.asInterface(data.readStrongBinder());
                    this.queryRemoteFileList(_arg0, _arg1, _arg2, _arg3);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getMediaStreamList: {
                    data.enforceInterface(DESCRIPTOR);
                    // Read as mediaType, size, offset, the order in which Proxy.getMediaStreamList
                    // writes them.
                    int _arg0 = data.readInt();
                    int _arg1 = data.readInt();
                    int _arg2 = data.readInt();
                    IStorageEngineCallback _arg3 = IStorageEngineCallback.Stub.asInterface(data.readStrongBinder());
                    this.getMediaStreamList(_arg0, _arg1, _arg2, _arg3);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_moveFiles: {
                    data.enforceInterface(DESCRIPTOR);
                    // Rebuilds each element with FromToInfo.CREATOR. A null element written by
                    // writeTypedList comes back as null, and a null list comes back as null.
                    List<FromToInfo> _arg0 = data.createTypedArrayList(FromToInfo.CREATOR);
                    IStorageEngineCallback _arg1 = IStorageEngineCallback.Stub.asInterface(data.readStrongBinder());
                    this.moveFiles(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_renameFiles: {
                    data.enforceInterface(DESCRIPTOR);
                    // Same layout as moveFiles; only the code and the method differ.
                    List<FromToInfo> _arg0 = data.createTypedArrayList(FromToInfo.CREATOR);
                    IStorageEngineCallback _arg1 = IStorageEngineCallback.Stub.asInterface(data.readStrongBinder());
                    this.renameFiles(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_copyFiles: {
                    data.enforceInterface(DESCRIPTOR);
                    // Same layout again; the three list operations differ only by transaction
                    // code.
                    List<FromToInfo> _arg0 = data.createTypedArrayList(FromToInfo.CREATOR);
                    IStorageEngineCallback _arg1 = IStorageEngineCallback.Stub.asInterface(data.readStrongBinder());
                    this.copyFiles(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_search: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    // needDetail then fuzzyMatch, each sent as a 0/1 int after the two strings.
                    boolean _arg2 = (0 != data.readInt());
                    boolean _arg3 = (0 != data.readInt());
                    IStorageEngineCallback _arg4 = IStorageEngineCallback.Stub.asInterface(data.readStrongBinder());
                    this.search(_arg0, _arg1, _arg2, _arg3, _arg4);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_thumbnail: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    // type, width and height follow the path as three ints, read in that order.
                    int _arg1 = data.readInt();
                    int _arg2 = data.readInt();
                    int _arg3 = data.readInt();
                    IStorageEngineCallback _arg4 = IStorageEngineCallback.Stub.asInterface(data.readStrongBinder());
                    this.thumbnail(_arg0, _arg1, _arg2, _arg3, _arg4);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_diffWithCursor: {
                    data.enforceInterface(DESCRIPTOR);
                    // The cursor string may be null and is passed on as read.
                    String _arg0 = data.readString();
                    IStorageEngineCallback _arg1 = IStorageEngineCallback.Stub.asInterface(data.readStrongBinder());
                    this.diffWithCursor(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_addCloudDownloadTask: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    // The two longs sit between the second and third strings, matching
                    // Proxy.addCloudDownloadTask; all five values are read before the callback.
                    long _arg2 = data.readLong();
                    long _arg3 = data.readLong();
                    String _arg4 = data.readString();
                    IStorageEngineCallback _arg5 = IStorageEngineCallback.Stub.asInterface(data.readStrongBinder());
                    this.addCloudDownloadTask(_arg0, _arg1, _arg2, _arg3, _arg4, _arg5);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getCloudDownloadTaskList: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    int _arg1 = data.readInt();
                    int _arg2 = data.readInt();
                    // desc is the fourth value, a 0/1 int after the three ints start, limit and
                    // orderBy.
                    boolean _arg3 = (0 != data.readInt());
                    IStorageEngineCallback _arg4 = IStorageEngineCallback.Stub.asInterface(data.readStrongBinder());
                    this.getCloudDownloadTaskList(_arg0, _arg1, _arg2, _arg3, _arg4);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_queryCloudDownloadTaskStatus: {
                    data.enforceInterface(DESCRIPTOR);
                    // Both query calls carry a string list of task ids and then the callback, the
                    // same layout as deleteFiles.
                    List<String> _arg0 = data.createStringArrayList();
                    IStorageEngineCallback _arg1 = IStorageEngineCallback.Stub.asInterface(data.readStrongBinder());
                    this.queryCloudDownloadTaskStatus(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_queryCloudDownloadTaskProgress: {
                    data.enforceInterface(DESCRIPTOR);
                    List<String> _arg0 = data.createStringArrayList();
                    IStorageEngineCallback _arg1 = IStorageEngineCallback.Stub.asInterface(data.readStrongBinder());
                    this.queryCloudDownloadTaskProgress(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_cancelCloudDownloadTask: {
                    data.enforceInterface(DESCRIPTOR);
                    // Cancel takes a single task id string, unlike the status and progress
                    // queries, which take a list.
                    String _arg0 = data.readString();
                    IStorageEngineCallback _arg1 = IStorageEngineCallback.Stub.asInterface(data.readStrongBinder());
                    this.cancelCloudDownloadTask(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getFileTaskList: {
                    data.enforceInterface(DESCRIPTOR);
                    // Two binders in a row: the IStorageEngineCallback first, then the
                    // IFileTaskCallback, each turned into its own interface; either may be null.
                    IStorageEngineCallback _arg0 = IStorageEngineCallback.Stub.asInterface(data.readStrongBinder());
                    IFileTaskCallback _arg1 = IFileTaskCallback.Stub.asInterface(data.readStrongBinder());
                    this.getFileTaskList(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_downloadFile: {
                    data.enforceInterface(DESCRIPTOR);
                    // Rebuilds each FileTransferTask with its CREATOR; a null list arrives as
                    // null.
                    List<FileTransferTask> _arg0 = data.createTypedArrayList(FileTransferTask.CREATOR);
                    IFileTaskCallback _arg1 = IFileTaskCallback.Stub.asInterface(data.readStrongBinder());
                    this.downloadFile(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_uploadFile: {
                    data.enforceInterface(DESCRIPTOR);
                    // uploadFile has the same layout as downloadFile; the code alone tells them
                    // apart.
                    List<FileTransferTask> _arg0 = data.createTypedArrayList(FileTransferTask.CREATOR);
                    IFileTaskCallback _arg1 = IFileTaskCallback.Stub.asInterface(data.readStrongBinder());
                    this.uploadFile(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_cloudMatch: {
                    data.enforceInterface(DESCRIPTOR);
                    FileTransferTask _arg0;
                    // The task is flagged for null first, then read in full only when the flag is
                    // non-zero.
                    if ((0 != data.readInt())) {
                        _arg0 = FileTransferTask.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    // policy is read after the whole task, so FileTransferTask's createFromParcel
                    // must consume exactly what its writeToParcel wrote, or this int is misread.
                    int _arg1 = data.readInt();
                    IStorageEngineCallback _arg2 = IStorageEngineCallback.Stub.asInterface(data.readStrongBinder());
                    this.cloudMatch(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_pauseTask: {
                    data.enforceInterface(DESCRIPTOR);
                    FileTransferTask _arg0;
                    if ((0 != data.readInt())) {
                        _arg0 = FileTransferTask.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    // pause, restart and remove share one layout: a flagged task, then the
                    // IFileTaskCallback binder.
                    IFileTaskCallback _arg1 = IFileTaskCallback.Stub.asInterface(data.readStrongBinder());
                    this.pauseTask(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_restartTask: {
                    data.enforceInterface(DESCRIPTOR);
                    FileTransferTask _arg0;
                    if ((0 != data.readInt())) {
                        _arg0 = FileTransferTask.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    IFileTaskCallback _arg1 = IFileTaskCallback.Stub.asInterface(data.readStrongBinder());
                    this.restartTask(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_removeTask: {
                    data.enforceInterface(DESCRIPTOR);
                    FileTransferTask _arg0;
                    if ((0 != data.readInt())) {
                        _arg0 = FileTransferTask.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    IFileTaskCallback _arg1 = IFileTaskCallback.Stub.asInterface(data.readStrongBinder());
                    this.removeTask(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_pauseAllTask: {
                    data.enforceInterface(DESCRIPTOR);
                    // taskType arrives as the raw int, for example 2 for FileTaskType.ALL. This
                    // case passes any int on unchecked.
                    int _arg0 = data.readInt();
                    IFileTaskCallback _arg1 = IFileTaskCallback.Stub.asInterface(data.readStrongBinder());
                    this.pauseAllTask(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_removeAllTask: {
                    data.enforceInterface(DESCRIPTOR);
                    // Same layout as pauseAllTask under code 29.
                    int _arg0 = data.readInt();
                    IFileTaskCallback _arg1 = IFileTaskCallback.Stub.asInterface(data.readStrongBinder());
                    this.removeAllTask(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_restartAllTask: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    IFileTaskCallback _arg1 = IFileTaskCallback.Stub.asInterface(data.readStrongBinder());
                    this.restartAllTask(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_checkCloudFilesExit: {
                    data.enforceInterface(DESCRIPTOR);
                    // checkCloudFilesExit reads a string list, then the callback.
                    List<String> _arg0 = data.createStringArrayList();
                    IStorageEngineCallback _arg1 = IStorageEngineCallback.Stub.asInterface(data.readStrongBinder());
                    this.checkCloudFilesExit(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getStorageEngineVersion: {
                    data.enforceInterface(DESCRIPTOR);
                    // The implementation's value comes back in the reply itself rather than
                    // through a callback.
                    int _result = this.getStorageEngineVersion();
                    reply.writeNoException();
                    // The int follows the no-exception marker, the order in which
                    // Proxy.getStorageEngineVersion reads them.
                    reply.writeInt(_result);
                    return true;
                }
            }
            // Unknown codes go to Binder.onTransact, which returns false for codes it does not
            // handle. That false is the status a Proxy checks before using the default
            // implementation.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IStorageEngine {

            /**
             * Process-wide fallback shared by all Proxies of this interface; written only by
             * Stub.setDefaultImpl and read through Stub.getDefaultImpl.
             */
            public static IStorageEngine sDefaultImpl;

            private IBinder mRemote;

            Proxy(IBinder iBinder) {
                // The service's binder, set only here and used by every method for transact.
                mRemote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                // Returns the remote binder, so passing this Proxy on sends the same service
                // binder rather than a new one.
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                // Returns the local constant without asking the service; it is not part of
                // IStorageEngine.
                return DESCRIPTOR;
            }

            @Override
            public void loginPCS(AuthReq authReq, IStorageEngineCallback callback) throws RemoteException {
                // Both Parcels come from a pool and go back in the finally block, including when
                // transact throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Writes 1 and the request, or 0 for null, so onTransact can tell a null
                    // AuthReq from a present one.
                    if ((authReq != null)) {
                        _data.writeInt(1);
                        authReq.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // A null callback, or one whose asBinder returns null, goes out as a null
                    // binder and reaches the service as a null callback.
                    _data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    // Flags 0 make this a two-way call, so the calling thread waits until the
                    // service's onTransact has returned.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_loginPCS, _data, _reply, 0);
                    // The fallback runs only when transact returns false, meaning the service did
                    // not handle the code. Other failures throw from transact or are read from the
                    // reply instead.
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().loginPCS(authReq, callback);
                        return;
                    }
                    // Rethrows an exception the service side recorded in the reply; after
                    // writeNoException it returns quietly.
                    _reply.readException();
                } finally {
                    // Recycled here, so neither Parcel may be touched once the method has
                    // returned.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void getQuota(IStorageEngineCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // getQuota sends only the token and the callback binder.
                    _data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    boolean _status = mRemote.transact(Stub.TRANSACTION_getQuota, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().getQuota(callback);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void updateQuota(IStorageEngineCallback callback, long quota) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    // The quota goes after the callback, the order in which onTransact reads them.
                    _data.writeLong(quota);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_updateQuota, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().updateQuota(callback, quota);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void deleteFiles(List<String> files, IStorageEngineCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null list is written as -1 and read back as null; element order is kept.
                    _data.writeStringList(files);
                    _data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    boolean _status = mRemote.transact(Stub.TRANSACTION_deleteFiles, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().deleteFiles(files, callback);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void makeDir(String dir, IStorageEngineCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // dir may be null; writeString carries it as null.
                    _data.writeString(dir);
                    _data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    boolean _status = mRemote.transact(Stub.TRANSACTION_makeDir, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().makeDir(dir, callback);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void getFileMeta(String path, boolean showDir, IStorageEngineCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(path);
                    // showDir goes as 1 or 0 between the path and the callback.
                    _data.writeInt(((showDir) ? (1) : (0)));
                    _data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    boolean _status = mRemote.transact(Stub.TRANSACTION_getFileMeta, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().getFileMeta(path, showDir, callback);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void getFileList(String sortBy, String dir, String order, IStorageEngineCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Written in the order sortBy, dir, order. onTransact reads by position, so
                    // the parameter names give no protection against a swap.
                    _data.writeString(sortBy);
                    _data.writeString(dir);
                    _data.writeString(order);
                    _data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    boolean _status = mRemote.transact(Stub.TRANSACTION_getFileList, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().getFileList(sortBy, dir, order, callback);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void queryRemoteFileList(String sortBy, String dir, String order, IStorageEngineCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(sortBy);
                    _data.writeString(dir);
                    _data.writeString(order);
                    _data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    // Same Parcel as getFileList; only the code sent differs, so the service tells
                    // the two apart by code alone.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_queryRemoteFileList, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().queryRemoteFileList(sortBy, dir, order, callback);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void getMediaStreamList(int mediaType, int size, int offset, IStorageEngineCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // mediaType is a plain int here, and nothing in this method checks its range.
                    _data.writeInt(mediaType);
                    _data.writeInt(size);
                    _data.writeInt(offset);
                    _data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    boolean _status = mRemote.transact(Stub.TRANSACTION_getMediaStreamList, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().getMediaStreamList(mediaType, size, offset, callback);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void moveFiles(List<FromToInfo> fromToInfos, IStorageEngineCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // writeTypedList writes the count, then for each element either 1 and its
                    // writeToParcel output, or 0 for a null element.
                    _data.writeTypedList(fromToInfos);
                    _data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    boolean _status = mRemote.transact(Stub.TRANSACTION_moveFiles, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().moveFiles(fromToInfos, callback);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void renameFiles(List<FromToInfo> fromToInfos, IStorageEngineCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Same Parcel layout as moveFiles, sent under code 11.
                    _data.writeTypedList(fromToInfos);
                    _data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    boolean _status = mRemote.transact(Stub.TRANSACTION_renameFiles, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().renameFiles(fromToInfos, callback);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void copyFiles(List<FromToInfo> fromToInfos, IStorageEngineCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // copyFiles again, under code 12; the three list operations differ only by
                    // code.
                    _data.writeTypedList(fromToInfos);
                    _data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    boolean _status = mRemote.transact(Stub.TRANSACTION_copyFiles, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().copyFiles(fromToInfos, callback);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void search(String sortBy, String dir, boolean needDetail, boolean fuzzyMatch, IStorageEngineCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(sortBy);
                    _data.writeString(dir);
                    // needDetail and fuzzyMatch go as 1 or 0, in that order.
                    _data.writeInt(((needDetail) ? (1) : (0)));
                    _data.writeInt(((fuzzyMatch) ? (1) : (0)));
                    _data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    boolean _status = mRemote.transact(Stub.TRANSACTION_search, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().search(sortBy, dir, needDetail, fuzzyMatch, callback);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void thumbnail(String path, int type, int width, int height, IStorageEngineCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(path);
                    // type, width and height are three ints after the path, passed without any
                    // range check.
                    _data.writeInt(type);
                    _data.writeInt(width);
                    _data.writeInt(height);
                    _data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    boolean _status = mRemote.transact(Stub.TRANSACTION_thumbnail, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().thumbnail(path, type, width, height, callback);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void diffWithCursor(String cursor, IStorageEngineCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Only the cursor and the callback are sent.
                    _data.writeString(cursor);
                    _data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    boolean _status = mRemote.transact(Stub.TRANSACTION_diffWithCursor, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().diffWithCursor(cursor, callback);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void addCloudDownloadTask(String originUrl, String remotePath, long modifyMtime, long originMtime, String callBackUrl, IStorageEngineCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(originUrl);
                    _data.writeString(remotePath);
                    // Two longs go after remotePath and before callBackUrl; onTransact reads them
                    // in that position.
                    _data.writeLong(modifyMtime);
                    _data.writeLong(originMtime);
                    _data.writeString(callBackUrl);
                    _data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    boolean _status = mRemote.transact(Stub.TRANSACTION_addCloudDownloadTask, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().addCloudDownloadTask(originUrl, remotePath, modifyMtime, originMtime, callBackUrl, callback);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void getCloudDownloadTaskList(int start, int limit, int orderBy, boolean desc, IStorageEngineCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(start);
                    _data.writeInt(limit);
                    _data.writeInt(orderBy);
                    // desc goes as 1 or 0 after the three ints.
                    _data.writeInt(((desc) ? (1) : (0)));
                    _data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    boolean _status = mRemote.transact(Stub.TRANSACTION_getCloudDownloadTaskList, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().getCloudDownloadTaskList(start, limit, orderBy, desc, callback);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void queryCloudDownloadTaskStatus(List<String> taskIds, IStorageEngineCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Task ids go as a string list; the progress query uses the same layout.
                    _data.writeStringList(taskIds);
                    _data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    boolean _status = mRemote.transact(Stub.TRANSACTION_queryCloudDownloadTaskStatus, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().queryCloudDownloadTaskStatus(taskIds, callback);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void queryCloudDownloadTaskProgress(List<String> taskIds, IStorageEngineCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Same layout as the status query, under its own code.
                    _data.writeStringList(taskIds);
                    _data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    boolean _status = mRemote.transact(Stub.TRANSACTION_queryCloudDownloadTaskProgress, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().queryCloudDownloadTaskProgress(taskIds, callback);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void cancelCloudDownloadTask(String taskId, IStorageEngineCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A single task id, written as one string.
                    _data.writeString(taskId);
                    _data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    boolean _status = mRemote.transact(Stub.TRANSACTION_cancelCloudDownloadTask, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().cancelCloudDownloadTask(taskId, callback);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void getFileTaskList(IStorageEngineCallback callback, IFileTaskCallback fileTaskCallback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The IStorageEngineCallback binder is written first and the IFileTaskCallback
                    // second, matching the read order in onTransact.
                    _data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    _data.writeStrongBinder((((fileTaskCallback != null)) ? (fileTaskCallback.asBinder()) : (null)));
                    boolean _status = mRemote.transact(Stub.TRANSACTION_getFileTaskList, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().getFileTaskList(callback, fileTaskCallback);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void downloadFile(List<FileTransferTask> fileTaskList, IFileTaskCallback fileTaskCallback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Each task is written through its own writeToParcel, and the service rebuilds
                    // it with FileTransferTask.CREATOR.
                    _data.writeTypedList(fileTaskList);
                    _data.writeStrongBinder((((fileTaskCallback != null)) ? (fileTaskCallback.asBinder()) : (null)));
                    boolean _status = mRemote.transact(Stub.TRANSACTION_downloadFile, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().downloadFile(fileTaskList, fileTaskCallback);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void uploadFile(List<FileTransferTask> fileTaskList, IFileTaskCallback fileTaskCallback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Same layout as downloadFile; only the code differs.
                    _data.writeTypedList(fileTaskList);
                    _data.writeStrongBinder((((fileTaskCallback != null)) ? (fileTaskCallback.asBinder()) : (null)));
                    boolean _status = mRemote.transact(Stub.TRANSACTION_uploadFile, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().uploadFile(fileTaskList, fileTaskCallback);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void cloudMatch(FileTransferTask fileTask, int policy, IStorageEngineCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The null flag comes first, then the task, and policy is written only after
                    // the task's full output.
                    if ((fileTask != null)) {
                        _data.writeInt(1);
                        fileTask.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // policy goes as a bare int after the task.
                    _data.writeInt(policy);
                    _data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    boolean _status = mRemote.transact(Stub.TRANSACTION_cloudMatch, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().cloudMatch(fileTask, policy, callback);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void pauseTask(FileTransferTask fileTask, IFileTaskCallback fileTaskCallback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The null flag comes first, then the task; restartTask and removeTask write
                    // the same layout under their own codes.
                    if ((fileTask != null)) {
                        _data.writeInt(1);
                        fileTask.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeStrongBinder((((fileTaskCallback != null)) ? (fileTaskCallback.asBinder()) : (null)));
                    boolean _status = mRemote.transact(Stub.TRANSACTION_pauseTask, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().pauseTask(fileTask, fileTaskCallback);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void restartTask(FileTransferTask fileTask, IFileTaskCallback fileTaskCallback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((fileTask != null)) {
                        _data.writeInt(1);
                        fileTask.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeStrongBinder((((fileTaskCallback != null)) ? (fileTaskCallback.asBinder()) : (null)));
                    boolean _status = mRemote.transact(Stub.TRANSACTION_restartTask, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().restartTask(fileTask, fileTaskCallback);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void removeTask(FileTransferTask fileTask, IFileTaskCallback fileTaskCallback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((fileTask != null)) {
                        _data.writeInt(1);
                        fileTask.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeStrongBinder((((fileTaskCallback != null)) ? (fileTaskCallback.asBinder()) : (null)));
                    boolean _status = mRemote.transact(Stub.TRANSACTION_removeTask, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().removeTask(fileTask, fileTaskCallback);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void pauseAllTask(int taskType, IFileTaskCallback fileTaskCallback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // An int such as FileTaskType.intValue gives: 0, 1 or 2 for upload, download
                    // or all.
                    _data.writeInt(taskType);
                    _data.writeStrongBinder((((fileTaskCallback != null)) ? (fileTaskCallback.asBinder()) : (null)));
                    boolean _status = mRemote.transact(Stub.TRANSACTION_pauseAllTask, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().pauseAllTask(taskType, fileTaskCallback);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void removeAllTask(int taskType, IFileTaskCallback fileTaskCallback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Same layout as pauseAllTask; removeAllTask and restartAllTask differ only by
                    // code.
                    _data.writeInt(taskType);
                    _data.writeStrongBinder((((fileTaskCallback != null)) ? (fileTaskCallback.asBinder()) : (null)));
                    boolean _status = mRemote.transact(Stub.TRANSACTION_removeAllTask, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().removeAllTask(taskType, fileTaskCallback);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void restartAllTask(int taskType, IFileTaskCallback fileTaskCallback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(taskType);
                    _data.writeStrongBinder((((fileTaskCallback != null)) ? (fileTaskCallback.asBinder()) : (null)));
                    boolean _status = mRemote.transact(Stub.TRANSACTION_restartAllTask, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().restartAllTask(taskType, fileTaskCallback);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void checkCloudFilesExit(List<String> list, IStorageEngineCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The names go as a string list; a null list arrives as null.
                    _data.writeStringList(list);
                    _data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    boolean _status = mRemote.transact(Stub.TRANSACTION_checkCloudFilesExit, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().checkCloudFilesExit(list, callback);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getStorageEngineVersion() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                // Declared outside the try so the value read inside survives the finally block
                // that recycles the reply.
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Only the interface token is sent, since the call takes no arguments.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_getStorageEngineVersion, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        // With a fallback installed and the code unhandled remotely, the
                        // fallback's version is returned instead of a remote one.
                        return Stub.getDefaultImpl().getStorageEngineVersion();
                    }
                    // readException comes before readInt because onTransact writes the marker
                    // before the result.
                    _reply.readException();
                    _result = _reply.readInt();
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
    class Default implements IStorageEngine {

        @Override
        public IBinder asBinder() {
            // Has no binder, so a Default written with writeStrongBinder would go as null; it can
            // only be called in-process.
            return null;
        }

        /**
         * Does nothing and never calls the callback, so a caller waiting on the callback gets no
         * answer.
         */
        @Override
        public void loginPCS(AuthReq authReq, IStorageEngineCallback callback) throws RemoteException {
        }

        @Override
        public void getQuota(IStorageEngineCallback callback) throws RemoteException {
        }

        @Override
        public void updateQuota(IStorageEngineCallback callback, long quota) throws RemoteException {
        }

        @Override
        public void deleteFiles(List<String> files, IStorageEngineCallback callback) throws RemoteException {
        }

        @Override
        public void makeDir(String dir, IStorageEngineCallback callback) throws RemoteException {
        }

        @Override
        public void getFileMeta(String path, boolean showDir, IStorageEngineCallback callback) throws RemoteException {
        }

        @Override
        public void getFileList(String sortBy, String dir, String order, IStorageEngineCallback callback) throws RemoteException {
        }

        @Override
        public void queryRemoteFileList(String sortBy, String dir, String order, IStorageEngineCallback callback) throws RemoteException {
        }

        @Override
        public void getMediaStreamList(int mediaType, int size, int offset, IStorageEngineCallback callback) throws RemoteException {
        }

        @Override
        public void moveFiles(List<FromToInfo> fromToInfos, IStorageEngineCallback callback) throws RemoteException {
        }

        @Override
        public void renameFiles(List<FromToInfo> fromToInfos, IStorageEngineCallback callback) throws RemoteException {
        }

        @Override
        public void copyFiles(List<FromToInfo> fromToInfos, IStorageEngineCallback callback) throws RemoteException {
        }

        @Override
        public void search(String sortBy, String dir, boolean needDetail, boolean fuzzyMatch, IStorageEngineCallback callback) throws RemoteException {
        }

        @Override
        public void thumbnail(String path, int type, int width, int height, IStorageEngineCallback callback) throws RemoteException {
        }

        @Override
        public void diffWithCursor(String cursor, IStorageEngineCallback callback) throws RemoteException {
        }

        @Override
        public void addCloudDownloadTask(String originUrl, String remotePath, long modifyMtime, long originMtime, String callBackUrl, IStorageEngineCallback callback) throws RemoteException {
        }

        @Override
        public void getCloudDownloadTaskList(int start, int limit, int orderBy, boolean desc, IStorageEngineCallback callback) throws RemoteException {
        }

        @Override
        public void queryCloudDownloadTaskStatus(List<String> taskIds, IStorageEngineCallback callback) throws RemoteException {
        }

        @Override
        public void queryCloudDownloadTaskProgress(List<String> taskIds, IStorageEngineCallback callback) throws RemoteException {
        }

        @Override
        public void cancelCloudDownloadTask(String taskId, IStorageEngineCallback callback) throws RemoteException {
        }

        /**
         * Neither callback is called, so no task list and no progress ever arrive from a Default.
         */
        @Override
        public void getFileTaskList(IStorageEngineCallback callback, IFileTaskCallback fileTaskCallback) throws RemoteException {
        }

        @Override
        public void downloadFile(List<FileTransferTask> fileTaskList, IFileTaskCallback fileTaskCallback) throws RemoteException {
        }

        @Override
        public void uploadFile(List<FileTransferTask> fileTaskList, IFileTaskCallback fileTaskCallback) throws RemoteException {
        }

        @Override
        public void cloudMatch(FileTransferTask fileTask, int policy, IStorageEngineCallback callback) throws RemoteException {
        }

        @Override
        public void pauseTask(FileTransferTask fileTask, IFileTaskCallback fileTaskCallback) throws RemoteException {
        }

        @Override
        public void restartTask(FileTransferTask fileTask, IFileTaskCallback fileTaskCallback) throws RemoteException {
        }

        @Override
        public void removeTask(FileTransferTask fileTask, IFileTaskCallback fileTaskCallback) throws RemoteException {
        }

        @Override
        public void pauseAllTask(int taskType, IFileTaskCallback fileTaskCallback) throws RemoteException {
        }

        @Override
        public void removeAllTask(int taskType, IFileTaskCallback fileTaskCallback) throws RemoteException {
        }

        @Override
        public void restartAllTask(int taskType, IFileTaskCallback fileTaskCallback) throws RemoteException {
        }

        @Override
        public void checkCloudFilesExit(List<String> list, IStorageEngineCallback callback) throws RemoteException {
        }

        @Override
        public int getStorageEngineVersion() throws RemoteException {
            // Returns 0. Installed as the fallback, it makes getStorageEngineVersion report 0
            // whenever the service does not handle code 32.
            return 0;
        }

    }

    /**
     * Both arguments may be null; onTransact passes a null AuthReq and a null callback straight
     * through.
     */
    void loginPCS(AuthReq authReq, IStorageEngineCallback callback) throws RemoteException;

    void getQuota(IStorageEngineCallback callback) throws RemoteException;

    void updateQuota(IStorageEngineCallback callback, long quota) throws RemoteException;

    void deleteFiles(List<String> files, IStorageEngineCallback callback) throws RemoteException;

    void makeDir(String dir, IStorageEngineCallback callback) throws RemoteException;

    void getFileMeta(String path, boolean showDir, IStorageEngineCallback callback) throws RemoteException;

    void getFileList(String sortBy, String dir, String order, IStorageEngineCallback callback) throws RemoteException;

    /**
     * Same parameters as getFileList, but a separate transaction code.
     */
    void queryRemoteFileList(String sortBy, String dir, String order, IStorageEngineCallback callback) throws RemoteException;

    /**
     * mediaType is an int here; IStorage takes a MediaType in its place.
     */
    void getMediaStreamList(int mediaType, int size, int offset, IStorageEngineCallback callback) throws RemoteException;

    void moveFiles(List<FromToInfo> fromToInfos, IStorageEngineCallback callback) throws RemoteException;

    void renameFiles(List<FromToInfo> fromToInfos, IStorageEngineCallback callback) throws RemoteException;

    void copyFiles(List<FromToInfo> fromToInfos, IStorageEngineCallback callback) throws RemoteException;

    void search(String sortBy, String dir, boolean needDetail, boolean fuzzyMatch, IStorageEngineCallback callback) throws RemoteException;

    void thumbnail(String path, int type, int width, int height, IStorageEngineCallback callback) throws RemoteException;

    void diffWithCursor(String cursor, IStorageEngineCallback callback) throws RemoteException;

    void addCloudDownloadTask(String originUrl, String remotePath, long modifyMtime, long originMtime, String callBackUrl, IStorageEngineCallback callback) throws RemoteException;

    void getCloudDownloadTaskList(int start, int limit, int orderBy, boolean desc, IStorageEngineCallback callback) throws RemoteException;

    void queryCloudDownloadTaskStatus(List<String> taskIds, IStorageEngineCallback callback) throws RemoteException;

    void queryCloudDownloadTaskProgress(List<String> taskIds, IStorageEngineCallback callback) throws RemoteException;

    void cancelCloudDownloadTask(String taskId, IStorageEngineCallback callback) throws RemoteException;

    /**
     * Takes two callbacks, written to the Parcel in this order.
     */
    void getFileTaskList(IStorageEngineCallback callback, IFileTaskCallback fileTaskCallback) throws RemoteException;

    void downloadFile(List<FileTransferTask> fileTaskList, IFileTaskCallback fileTaskCallback) throws RemoteException;

    void uploadFile(List<FileTransferTask> fileTaskList, IFileTaskCallback fileTaskCallback) throws RemoteException;

    /**
     * policy is an int here, where IStorage takes a FileTransferTask.UpDownloadPolicy.
     */
    void cloudMatch(FileTransferTask fileTask, int policy, IStorageEngineCallback callback) throws RemoteException;

    void pauseTask(FileTransferTask fileTask, IFileTaskCallback fileTaskCallback) throws RemoteException;

    void restartTask(FileTransferTask fileTask, IFileTaskCallback fileTaskCallback) throws RemoteException;

    void removeTask(FileTransferTask fileTask, IFileTaskCallback fileTaskCallback) throws RemoteException;

    /**
     * taskType is an int here, where IStorage takes a FileTaskType.
     */
    void pauseAllTask(int taskType, IFileTaskCallback fileTaskCallback) throws RemoteException;

    void removeAllTask(int taskType, IFileTaskCallback fileTaskCallback) throws RemoteException;

    void restartAllTask(int taskType, IFileTaskCallback fileTaskCallback) throws RemoteException;

    void checkCloudFilesExit(List<String> list, IStorageEngineCallback callback) throws RemoteException;

    /**
     * The only method returning a value through the reply; the others return void and give back
     * only the exception marker.
     */
    int getStorageEngineVersion() throws RemoteException;

}
