/*
 * Delivers the results of storage operations from one process to another over Android Binder. Each
 * result is one void callback carrying a Parcelable result object, a list of transfer tasks, or an
 * error code and message. A caller holding an IBinder goes through Stub.asInterface, which returns
 * the local implementation when the binder lives in the same process and otherwise wraps it in
 * Proxy. Proxy writes the interface token, a presence flag and the object, then sends a
 * synchronous transaction whose numeric code picks the callback. On the receiving side,
 * Stub.onTransact checks the token, reads the same fields in the same order and calls the matching
 * method. A process-wide fallback, installed at most once through setDefaultImpl, runs only when
 * transact reports the code unhandled, and Default supplies empty bodies for every callback.
 */
package cn.dradaria.cloud.storage.common;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import cn.dradaria.cloud.storage.common.account.PCSAccountInfo;
import cn.dradaria.cloud.storage.common.bean.CloudDownloadListRes;
import cn.dradaria.cloud.storage.common.bean.CloudDownloadQueryProgressRes;
import cn.dradaria.cloud.storage.common.bean.CloudDownloadQueryStatusRes;
import cn.dradaria.cloud.storage.common.bean.CloudDownloadRes;
import cn.dradaria.cloud.storage.common.bean.DiffRes;
import cn.dradaria.cloud.storage.common.bean.FileInfoRes;
import cn.dradaria.cloud.storage.common.bean.FileTransferTask;
import cn.dradaria.cloud.storage.common.bean.FromToRes;
import cn.dradaria.cloud.storage.common.bean.ListInfoRes;
import cn.dradaria.cloud.storage.common.bean.MetaRes;
import cn.dradaria.cloud.storage.common.bean.QuotaRes;
import cn.dradaria.cloud.storage.common.bean.SimpleRes;
import cn.dradaria.cloud.storage.common.bean.ThumbnailRes;

import java.util.List;

public interface IStorageEngineCallback extends IInterface {
    /**
     * Both sides write and check this name as the token at the start of every call. Stub and Proxy
     * spell it out as a literal each time, so renaming the interface means changing every copy
     * together, or enforceInterface throws on incoming calls.
     */
    String DESCRIPTOR = "cn.dradaria.cloud.storage.common.IStorageEngineCallback";

    /**
     * Receiving side: a concrete callback extends this class, and the Binder runtime hands each
     * incoming transaction to onTransact, which unpacks the arguments and calls the abstract
     * callback methods on that object.
     */
    public static abstract class Stub extends Binder implements IStorageEngineCallback {
        /**
         * Transaction codes, one per callback, numbered 1 to 22 with no gaps. Proxy passes the
         * same numbers as literals to transact and onTransact switches on the literals, so a code
         * has to be changed in all three places at once and both processes must agree on every
         * number.
         */
        static final int TRANSACTION_onAddCloudDownloadTask = 14;

        static final int TRANSACTION_onCancelCloudDownloadTask = 18;

        /**
         * Code 22 carries a ListInfoRes, the same payload type as codes 6, 10 and 13, so the code
         * alone decides which callback receives it.
         */
        static final int TRANSACTION_onCheckCloudFilesExit = 22;

        static final int TRANSACTION_onCloudMatch = 20;

        /**
         * Codes 7, 8 and 9 (move, rename, copy) all carry a FromToRes and differ only in the code.
         */
        static final int TRANSACTION_onCopyFiles = 9;

        static final int TRANSACTION_onDeleteFiles = 3;

        static final int TRANSACTION_onDiffWithCursor = 12;

        /**
         * Code 21 is the only callback whose arguments are a bare int and string instead of a
         * flagged Parcelable.
         */
        static final int TRANSACTION_onException = 21;

        static final int TRANSACTION_onGetCloudDownloadTaskList = 15;

        static final int TRANSACTION_onGetFileList = 6;

        static final int TRANSACTION_onGetFileMeta = 5;

        /**
         * Code 19 is the only callback carrying a typed list rather than a single object.
         */
        static final int TRANSACTION_onGetFileTaskListFinished = 19;

        static final int TRANSACTION_onGetQuota = 2;

        static final int TRANSACTION_onLogin = 1;

        static final int TRANSACTION_onMakeDir = 4;

        static final int TRANSACTION_onMoveFiles = 7;

        static final int TRANSACTION_onQueryCloudDownloadTaskProgress = 17;

        static final int TRANSACTION_onQueryCloudDownloadTaskStatus = 16;

        static final int TRANSACTION_onRenameFiles = 8;

        static final int TRANSACTION_onSearch = 10;

        static final int TRANSACTION_onStreamWithMediaType = 13;

        static final int TRANSACTION_onThumbnail = 11;

        /**
         * Registering this object under the descriptor lets queryLocalInterface in asInterface
         * find it, so callers in the same process get direct method calls with no parceling at
         * all.
         */
        public Stub() {
            attachInterface(this, "cn.dradaria.cloud.storage.common.IStorageEngineCallback");
        }

        /**
         * Turns a raw binder into a callback. Null in gives null out. A binder whose local
         * interface was registered under the descriptor and implements this type is returned as
         * is, so its methods run directly on the caller's thread. Anything else, including a
         * binder from another process, is wrapped in a new Proxy on each call.
         */
        public static IStorageEngineCallback asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder
                    .queryLocalInterface("cn.dradaria.cloud.storage.common.IStorageEngineCallback");
            // The instanceof test covers a local object registered under the same descriptor but
            // of another type; such a binder is proxied instead of being cast, which would
            // otherwise throw ClassCastException.
            if (queryLocalInterface == null || !(queryLocalInterface instanceof IStorageEngineCallback)) {
                return new Proxy(iBinder);
            }
            return (IStorageEngineCallback) queryLocalInterface;
        }

        /**
         * Returns the shared fallback stored on Proxy, or null if none was installed.
         */
        public static IStorageEngineCallback getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * Installs the fallback at most once per process. A non-null argument is stored and the
         * method returns true. A null argument while nothing is stored returns false and changes
         * nothing. Any call once a fallback exists throws IllegalStateException, even with a null
         * argument.
         */
        public static boolean setDefaultImpl(IStorageEngineCallback istorageenginecallback) {
            if (Proxy.sDefaultImpl == null) {
                if (istorageenginecallback != null) {
                    Proxy.sDefaultImpl = istorageenginecallback;
                    return true;
                }
            } else
                throw new IllegalStateException("setDefaultImpl() called twice");
            return false;
        }

        /**
         * The stub is itself the binder, so handing it to another process exposes this very object
         * to calls from there.
         */
        public IBinder asBinder() {
            return this;
        }

        /**
         * Dispatches one incoming call. i is the transaction code, parcel holds the arguments
         * Proxy wrote, and parcel1 is the reply that gets a no-exception status once the callback
         * returns. Returning true tells the runtime the code was handled.
         */
        public boolean onTransact(int i, Parcel parcel, Parcel parcel1, int j)
                throws RemoteException {
            // The interface-query code, IBinder.INTERFACE_TRANSACTION, is answered below the
            // switch; every other code goes through the switch.
            if (i != 1598968902) {
                switch (i) {
                default:
                    // Codes outside 1 to 22 go to Binder's own handling, which returns false for
                    // codes it does not recognise. On the calling side, that unhandled result is
                    // what can send Proxy to the fallback implementation.
                    return super.onTransact(i, parcel, parcel1, j);

                case 1:
                    // enforceInterface must be the first read. It consumes the token Proxy wrote
                    // before the arguments and throws if the token names another interface, so
                    // arguments are never read from a parcel meant for another interface.
                    parcel.enforceInterface("cn.dradaria.cloud.storage.common.IStorageEngineCallback");
                    PCSAccountInfo pcsaccountinfo = null;
                    // Presence flag: 0 means the caller passed null and the callback receives
                    // null. Any nonzero value means the object's fields follow, and
                    // PCSAccountInfo.CREATOR rebuilds them. The flag is read before the object to
                    // keep the read order identical to the write order in Proxy.onLogin.
                    if (parcel.readInt() != 0) {
                        pcsaccountinfo = PCSAccountInfo.CREATOR.createFromParcel(parcel);
                    }
                    onLogin(pcsaccountinfo);
                    // Marks the reply as successful; Proxy's readException consumes this status
                    // and returns normally.
                    parcel1.writeNoException();
                    return true;

                case 2:
                    parcel.enforceInterface("cn.dradaria.cloud.storage.common.IStorageEngineCallback");
                    QuotaRes quotares = null;
                    if (parcel.readInt() != 0) {
                        quotares = QuotaRes.CREATOR.createFromParcel(parcel);
                    }
                    onGetQuota(quotares);
                    parcel1.writeNoException();
                    return true;

                // Same flag-then-object pattern as case 1, with only the result type and the
                // callback changing. Every case follows it except 19 and 21.
                case 3:
                    parcel.enforceInterface("cn.dradaria.cloud.storage.common.IStorageEngineCallback");
                    SimpleRes simpleres = null;
                    if (parcel.readInt() != 0) {
                        simpleres = SimpleRes.CREATOR.createFromParcel(parcel);
                    }
                    onDeleteFiles(simpleres);
                    parcel1.writeNoException();
                    return true;

                case 4:
                    parcel.enforceInterface("cn.dradaria.cloud.storage.common.IStorageEngineCallback");
                    FileInfoRes fileinfores = null;
                    if (parcel.readInt() != 0) {
                        fileinfores = FileInfoRes.CREATOR.createFromParcel(parcel);
                    }
                    onMakeDir(fileinfores);
                    parcel1.writeNoException();
                    return true;

                case 5:
                    parcel.enforceInterface("cn.dradaria.cloud.storage.common.IStorageEngineCallback");
                    MetaRes metares = null;
                    if (parcel.readInt() != 0) {
                        metares = MetaRes.CREATOR.createFromParcel(parcel);
                    }
                    onGetFileMeta(metares);
                    parcel1.writeNoException();
                    return true;

                case 6:
                    parcel.enforceInterface("cn.dradaria.cloud.storage.common.IStorageEngineCallback");
                    ListInfoRes listinfores = null;
                    if (parcel.readInt() != 0) {
                        listinfores = ListInfoRes.CREATOR.createFromParcel(parcel);
                    }
                    onGetFileList(listinfores);
                    parcel1.writeNoException();
                    return true;

                // Cases 7, 8 and 9 decode identical FromToRes payloads. Only the code routes the
                // result to move, rename or copy, so a mismatched code on either side delivers the
                // result to the wrong callback with no error.
                case 7:
                    parcel.enforceInterface("cn.dradaria.cloud.storage.common.IStorageEngineCallback");
                    FromToRes fromtores = null;
                    if (parcel.readInt() != 0) {
                        fromtores = FromToRes.CREATOR.createFromParcel(parcel);
                    }
                    onMoveFiles(fromtores);
                    parcel1.writeNoException();
                    return true;

                case 8:
                    parcel.enforceInterface("cn.dradaria.cloud.storage.common.IStorageEngineCallback");
                    FromToRes fromtores1 = null;
                    if (parcel.readInt() != 0) {
                        fromtores1 = FromToRes.CREATOR.createFromParcel(parcel);
                    }
                    onRenameFiles(fromtores1);
                    parcel1.writeNoException();
                    return true;

                case 9:
                    parcel.enforceInterface("cn.dradaria.cloud.storage.common.IStorageEngineCallback");
                    FromToRes fromtores2 = null;
                    if (parcel.readInt() != 0) {
                        fromtores2 = FromToRes.CREATOR.createFromParcel(parcel);
                    }
                    onCopyFiles(fromtores2);
                    parcel1.writeNoException();
                    return true;

                // Search results arrive as ListInfoRes, the same type used by cases 6, 13 and 22.
                case 10:
                    parcel.enforceInterface("cn.dradaria.cloud.storage.common.IStorageEngineCallback");
                    ListInfoRes listinfores1 = null;
                    if (parcel.readInt() != 0) {
                        listinfores1 = ListInfoRes.CREATOR.createFromParcel(parcel);
                    }
                    onSearch(listinfores1);
                    parcel1.writeNoException();
                    return true;

                case 11:
                    parcel.enforceInterface("cn.dradaria.cloud.storage.common.IStorageEngineCallback");
                    ThumbnailRes thumbnailres = null;
                    if (parcel.readInt() != 0) {
                        thumbnailres = ThumbnailRes.CREATOR.createFromParcel(parcel);
                    }
                    onThumbnail(thumbnailres);
                    parcel1.writeNoException();
                    return true;

                // DiffRes appears only under code 12.
                case 12:
                    parcel.enforceInterface("cn.dradaria.cloud.storage.common.IStorageEngineCallback");
                    DiffRes diffres = null;
                    if (parcel.readInt() != 0) {
                        diffres = DiffRes.CREATOR.createFromParcel(parcel);
                    }
                    onDiffWithCursor(diffres);
                    parcel1.writeNoException();
                    return true;

                case 13:
                    parcel.enforceInterface("cn.dradaria.cloud.storage.common.IStorageEngineCallback");
                    ListInfoRes listinfores2 = null;
                    if (parcel.readInt() != 0) {
                        listinfores2 = ListInfoRes.CREATOR.createFromParcel(parcel);
                    }
                    onStreamWithMediaType(listinfores2);
                    parcel1.writeNoException();
                    return true;

                // Cases 14 and 18 both carry CloudDownloadRes, so adding and cancelling a download
                // task are told apart only by the code.
                case 14:
                    parcel.enforceInterface("cn.dradaria.cloud.storage.common.IStorageEngineCallback");
                    CloudDownloadRes clouddownloadres = null;
                    if (parcel.readInt() != 0) {
                        clouddownloadres = CloudDownloadRes.CREATOR.createFromParcel(parcel);
                    }
                    onAddCloudDownloadTask(clouddownloadres);
                    parcel1.writeNoException();
                    return true;

                case 15:
                    parcel.enforceInterface("cn.dradaria.cloud.storage.common.IStorageEngineCallback");
                    CloudDownloadListRes clouddownloadlistres = null;
                    if (parcel.readInt() != 0) {
                        clouddownloadlistres = CloudDownloadListRes.CREATOR.createFromParcel(parcel);
                    }
                    onGetCloudDownloadTaskList(clouddownloadlistres);
                    parcel1.writeNoException();
                    return true;

                // Status (16) and progress (17) queries each have their own result type, so their
                // payloads cannot be confused even if the codes were.
                case 16:
                    parcel.enforceInterface("cn.dradaria.cloud.storage.common.IStorageEngineCallback");
                    CloudDownloadQueryStatusRes clouddownloadquerystatusres = null;
                    if (parcel.readInt() != 0) {
                        clouddownloadquerystatusres = CloudDownloadQueryStatusRes.CREATOR.createFromParcel(parcel);
                    }
                    onQueryCloudDownloadTaskStatus(clouddownloadquerystatusres);
                    parcel1.writeNoException();
                    return true;

                case 17:
                    parcel.enforceInterface("cn.dradaria.cloud.storage.common.IStorageEngineCallback");
                    CloudDownloadQueryProgressRes clouddownloadqueryprogressres = null;
                    if (parcel.readInt() != 0) {
                        clouddownloadqueryprogressres = CloudDownloadQueryProgressRes.CREATOR.createFromParcel(parcel);
                    }
                    onQueryCloudDownloadTaskProgress(clouddownloadqueryprogressres);
                    parcel1.writeNoException();
                    return true;

                case 18:
                    parcel.enforceInterface("cn.dradaria.cloud.storage.common.IStorageEngineCallback");
                    CloudDownloadRes clouddownloadres1 = null;
                    if (parcel.readInt() != 0) {
                        clouddownloadres1 = CloudDownloadRes.CREATOR.createFromParcel(parcel);
                    }
                    onCancelCloudDownloadTask(clouddownloadres1);
                    parcel1.writeNoException();
                    return true;

                case 19:
                    parcel.enforceInterface("cn.dradaria.cloud.storage.common.IStorageEngineCallback");
                    // No presence flag here. createTypedArrayList reads a count and then the
                    // elements. It gives null back when Proxy wrote a null list and an empty list
                    // for a count of 0.
                    onGetFileTaskListFinished(parcel.createTypedArrayList(FileTransferTask.CREATOR));
                    parcel1.writeNoException();
                    return true;

                case 20:
                    parcel.enforceInterface("cn.dradaria.cloud.storage.common.IStorageEngineCallback");
                    // FileInfoRes also feeds onMakeDir under code 4.
                    FileInfoRes fileinfores1 = null;
                    if (parcel.readInt() != 0) {
                        fileinfores1 = FileInfoRes.CREATOR.createFromParcel(parcel);
                    }
                    onCloudMatch(fileinfores1);
                    parcel1.writeNoException();
                    return true;

                case 21:
                    parcel.enforceInterface("cn.dradaria.cloud.storage.common.IStorageEngineCallback");
                    // Java evaluates the arguments left to right, so the int is read before the
                    // string, matching the order Proxy.onException writes them. Swapping either
                    // side would misread the stream. A null message written by Proxy comes back as
                    // null.
                    onException(parcel.readInt(), parcel.readString());
                    parcel1.writeNoException();
                    return true;

                case 22:
                    parcel.enforceInterface("cn.dradaria.cloud.storage.common.IStorageEngineCallback");
                    // Same ListInfoRes decoding as cases 6, 10 and 13, routed to
                    // onCheckCloudFilesExit.
                    ListInfoRes listinfores3 = null;
                    if (parcel.readInt() != 0) {
                        listinfores3 = ListInfoRes.CREATOR.createFromParcel(parcel);
                    }
                    onCheckCloudFilesExit(listinfores3);
                    parcel1.writeNoException();
                    return true;
                }
            }
            // INTERFACE_TRANSACTION: reply with the descriptor
            parcel1.writeString("cn.dradaria.cloud.storage.common.IStorageEngineCallback");
            return true;

        }

        /**
         * Calling side for a binder in another process. Every method packs its argument into a
         * fresh parcel, sends it with its fixed code, blocks for the reply and rethrows any
         * exception the receiver reported.
         */
        private static class Proxy implements IStorageEngineCallback {
            /**
             * Process-wide fallback shared by all Proxy instances, read through
             * Stub.getDefaultImpl and written by Stub.setDefaultImpl.
             */
            public static IStorageEngineCallback sDefaultImpl;

            /**
             * Binder of the receiving object; every call goes through its transact.
             */
            private IBinder mRemote;

            Proxy(IBinder iBinder) {
                mRemote = iBinder;
            }

            /**
             * Returns the wrapped remote binder rather than the proxy, so if this callback is
             * passed on, it is the same remote object that travels.
             */
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * Matches DESCRIPTOR and the token written before each call.
             */
            public String getInterfaceDescriptor() {
                return "cn.dradaria.cloud.storage.common.IStorageEngineCallback";
            }

            /**
             * Sends code 14. The request parcel holds the token, then the value 1 and the result's
             * fields, or only 0 when the argument is null. Flags 0 make the call synchronous, so
             * this blocks until the receiver's onTransact finishes and the reply comes back.
             */
            public void onAddCloudDownloadTask(CloudDownloadRes clouddownloadres)
                    throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("cn.dradaria.cloud.storage.common.IStorageEngineCallback");
                    if (clouddownloadres != null) {
                        parcel.writeInt(1);
                        // The flag 0 given to writeToParcel marks the object as a call argument
                        // rather than a return value.
                        clouddownloadres.writeToParcel(parcel, 0);
                    } else {
                        parcel.writeInt(0);
                    }
                    // When transact reports the code unhandled and a fallback is installed, the
                    // fallback gets the same argument locally and the reply is never read. In
                    // every other case the reply status is checked below.
                    if (!mRemote.transact(14, parcel, parcel1, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onAddCloudDownloadTask(clouddownloadres);
                        return;
                    }
                    // Rethrows an exception the receiver wrote into the reply; after the
                    // receiver's writeNoException it returns normally.
                    parcel1.readException();
                    return;
                } finally {
                    // Both parcels come from a shared pool and go back to it here. This happens on
                    // normal return, on the fallback path and when transact or readException
                    // throws, so neither may be touched after the method ends.
                    parcel1.recycle();
                    parcel.recycle();
                }
            }

            /**
             * Code 18, laid out exactly like onAddCloudDownloadTask. The receiver distinguishes
             * the two only by code because the payload type is the same.
             */
            public void onCancelCloudDownloadTask(CloudDownloadRes clouddownloadres)
                    throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("cn.dradaria.cloud.storage.common.IStorageEngineCallback");
                    if (clouddownloadres != null) {
                        parcel.writeInt(1);
                        clouddownloadres.writeToParcel(parcel, 0);
                    } else {
                        parcel.writeInt(0);
                    }
                    if (!mRemote.transact(18, parcel, parcel1, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onCancelCloudDownloadTask(clouddownloadres);
                        return;
                    }
                    parcel1.readException();
                    return;
                } finally {
                    parcel1.recycle();
                    parcel.recycle();
                }
            }

            /**
             * Code 22 with a flagged ListInfoRes; null arrives at the receiver as null.
             */
            public void onCheckCloudFilesExit(ListInfoRes listinfores) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("cn.dradaria.cloud.storage.common.IStorageEngineCallback");
                    if (listinfores != null) {
                        parcel.writeInt(1);
                        listinfores.writeToParcel(parcel, 0);
                    } else {
                        parcel.writeInt(0);
                    }
                    if (!mRemote.transact(22, parcel, parcel1, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onCheckCloudFilesExit(listinfores);
                        return;
                    }
                    parcel1.readException();
                    return;
                } finally {
                    parcel1.recycle();
                    parcel.recycle();
                }
            }

            /**
             * Code 20 with a flagged FileInfoRes, the same payload shape as onMakeDir under code
             * 4.
             */
            public void onCloudMatch(FileInfoRes fileinfores) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("cn.dradaria.cloud.storage.common.IStorageEngineCallback");
                    if (fileinfores != null) {
                        parcel.writeInt(1);
                        fileinfores.writeToParcel(parcel, 0);
                    } else {
                        parcel.writeInt(0);
                    }
                    if (!mRemote.transact(20, parcel, parcel1, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onCloudMatch(fileinfores);
                        return;
                    }
                    parcel1.readException();
                    return;
                } finally {
                    parcel1.recycle();
                    parcel.recycle();
                }
            }

            /**
             * Code 9 with a flagged FromToRes; move and rename send the same shape under codes 7
             * and 8.
             */
            public void onCopyFiles(FromToRes fromtores) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("cn.dradaria.cloud.storage.common.IStorageEngineCallback");
                    if (fromtores != null) {
                        parcel.writeInt(1);
                        fromtores.writeToParcel(parcel, 0);
                    } else {
                        parcel.writeInt(0);
                    }
                    if (!mRemote.transact(9, parcel, parcel1, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onCopyFiles(fromtores);
                        return;
                    }
                    parcel1.readException();
                    return;
                } finally {
                    parcel1.recycle();
                    parcel.recycle();
                }
            }

            /**
             * Code 3 with a flagged SimpleRes, the only callback using that type.
             */
            public void onDeleteFiles(SimpleRes simpleres) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("cn.dradaria.cloud.storage.common.IStorageEngineCallback");
                    if (simpleres != null) {
                        parcel.writeInt(1);
                        simpleres.writeToParcel(parcel, 0);
                    } else {
                        parcel.writeInt(0);
                    }
                    if (!mRemote.transact(3, parcel, parcel1, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onDeleteFiles(simpleres);
                        return;
                    }
                    parcel1.readException();
                    return;
                } finally {
                    parcel1.recycle();
                    parcel.recycle();
                }
            }

            /**
             * Code 12 with a flagged DiffRes.
             */
            public void onDiffWithCursor(DiffRes diffres) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("cn.dradaria.cloud.storage.common.IStorageEngineCallback");
                    if (diffres != null) {
                        parcel.writeInt(1);
                        diffres.writeToParcel(parcel, 0);
                    } else {
                        parcel.writeInt(0);
                    }
                    if (!mRemote.transact(12, parcel, parcel1, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onDiffWithCursor(diffres);
                        return;
                    }
                    parcel1.readException();
                    return;
                } finally {
                    parcel1.recycle();
                    parcel.recycle();
                }
            }

            /**
             * Code 21 writes no presence flag: the int goes first, then the string, which may be
             * null. Stub reads them back in that same order.
             */
            public void onException(int i, String s) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("cn.dradaria.cloud.storage.common.IStorageEngineCallback");
                    parcel.writeInt(i);
                    parcel.writeString(s);
                    if (!mRemote.transact(21, parcel, parcel1, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onException(i, s);
                        return;
                    }
                    parcel1.readException();
                    return;
                } finally {
                    parcel1.recycle();
                    parcel.recycle();
                }
            }

            /**
             * Code 15 with a flagged CloudDownloadListRes.
             */
            public void onGetCloudDownloadTaskList(CloudDownloadListRes clouddownloadlistres)
                    throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("cn.dradaria.cloud.storage.common.IStorageEngineCallback");
                    if (clouddownloadlistres != null) {
                        parcel.writeInt(1);
                        clouddownloadlistres.writeToParcel(parcel, 0);
                    } else {
                        parcel.writeInt(0);
                    }
                    if (!mRemote.transact(15, parcel, parcel1, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onGetCloudDownloadTaskList(clouddownloadlistres);
                        return;
                    }
                    parcel1.readException();
                    return;
                } finally {
                    parcel1.recycle();
                    parcel.recycle();
                }
            }

            /**
             * Code 6 with a flagged ListInfoRes.
             */
            public void onGetFileList(ListInfoRes listinfores) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("cn.dradaria.cloud.storage.common.IStorageEngineCallback");
                    if (listinfores != null) {
                        parcel.writeInt(1);
                        listinfores.writeToParcel(parcel, 0);
                    } else {
                        parcel.writeInt(0);
                    }
                    if (!mRemote.transact(6, parcel, parcel1, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onGetFileList(listinfores);
                        return;
                    }
                    parcel1.readException();
                    return;
                } finally {
                    parcel1.recycle();
                    parcel.recycle();
                }
            }

            /**
             * Code 5 with a flagged MetaRes.
             */
            public void onGetFileMeta(MetaRes metares) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("cn.dradaria.cloud.storage.common.IStorageEngineCallback");
                    if (metares != null) {
                        parcel.writeInt(1);
                        metares.writeToParcel(parcel, 0);
                    } else {
                        parcel.writeInt(0);
                    }
                    if (!mRemote.transact(5, parcel, parcel1, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onGetFileMeta(metares);
                        return;
                    }
                    parcel1.readException();
                    return;
                } finally {
                    parcel1.recycle();
                    parcel.recycle();
                }
            }

            /**
             * Code 19. writeTypedList stores a null list as a negative count so the receiver gets
             * null back, and otherwise writes the count followed by each element. On the fallback
             * path the fallback receives the same List object passed in here.
             */
            public void onGetFileTaskListFinished(List<FileTransferTask> list)
                    throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("cn.dradaria.cloud.storage.common.IStorageEngineCallback");
                    parcel.writeTypedList(list);
                    if (!mRemote.transact(19, parcel, parcel1, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onGetFileTaskListFinished(list);
                        return;
                    }
                    parcel1.readException();
                    return;
                } finally {
                    parcel1.recycle();
                    parcel.recycle();
                }
            }

            /**
             * Code 2 with a flagged QuotaRes.
             */
            public void onGetQuota(QuotaRes quotares) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("cn.dradaria.cloud.storage.common.IStorageEngineCallback");
                    if (quotares != null) {
                        parcel.writeInt(1);
                        quotares.writeToParcel(parcel, 0);
                    } else {

                        parcel.writeInt(0);
                    }
                    if (!mRemote.transact(2, parcel, parcel1, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onGetQuota(quotares);
                        return;
                    }
                    parcel1.readException();
                    return;
                } finally {
                    parcel1.recycle();
                    parcel.recycle();
                }
            }

            /**
             * Code 1 with a flagged PCSAccountInfo; its fields are written by the object's own
             * writeToParcel and read back by its CREATOR in Stub case 1.
             */
            public void onLogin(PCSAccountInfo pcsaccountinfo) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("cn.dradaria.cloud.storage.common.IStorageEngineCallback");
                    if (pcsaccountinfo != null) {
                        parcel.writeInt(1);
                        pcsaccountinfo.writeToParcel(parcel, 0);
                    } else {
                        parcel.writeInt(0);
                    }
                    if (!mRemote.transact(1, parcel, parcel1, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onLogin(pcsaccountinfo);
                        return;
                    }
                    parcel1.readException();
                    return;
                } finally {
                    parcel1.recycle();
                    parcel.recycle();
                }
            }

            /**
             * Code 4 with a flagged FileInfoRes.
             */
            public void onMakeDir(FileInfoRes fileinfores) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("cn.dradaria.cloud.storage.common.IStorageEngineCallback");
                    if (fileinfores != null) {
                        parcel.writeInt(1);
                        fileinfores.writeToParcel(parcel, 0);
                    } else {
                        parcel.writeInt(0);
                    }
                    if (!mRemote.transact(4, parcel, parcel1, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onMakeDir(fileinfores);
                        return;
                    }
                    parcel1.readException();
                    return;
                } finally {
                    parcel1.recycle();
                    parcel.recycle();
                }
            }

            /**
             * Code 7 with a flagged FromToRes.
             */
            public void onMoveFiles(FromToRes fromtores) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("cn.dradaria.cloud.storage.common.IStorageEngineCallback");
                    if (fromtores != null) {
                        parcel.writeInt(1);
                        fromtores.writeToParcel(parcel, 0);
                    } else {
                        parcel.writeInt(0);
                    }
                    if (!mRemote.transact(7, parcel, parcel1, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onMoveFiles(fromtores);
                        return;
                    }
                    parcel1.readException();
                    return;
                } finally {
                    parcel1.recycle();
                    parcel.recycle();
                }
            }

            /**
             * Code 17 with a flagged CloudDownloadQueryProgressRes.
             */
            public void onQueryCloudDownloadTaskProgress(CloudDownloadQueryProgressRes clouddownloadqueryprogressres)
                    throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("cn.dradaria.cloud.storage.common.IStorageEngineCallback");
                    if (clouddownloadqueryprogressres != null) {
                        parcel.writeInt(1);
                        clouddownloadqueryprogressres.writeToParcel(parcel, 0);
                    } else {
                        parcel.writeInt(0);
                    }
                    if (!mRemote.transact(17, parcel, parcel1, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onQueryCloudDownloadTaskProgress(clouddownloadqueryprogressres);
                        return;
                    }
                    parcel1.readException();
                    return;
                } finally {
                    parcel1.recycle();
                    parcel.recycle();
                }
            }

            /**
             * Code 16 with a flagged CloudDownloadQueryStatusRes.
             */
            public void onQueryCloudDownloadTaskStatus(CloudDownloadQueryStatusRes clouddownloadquerystatusres)
                    throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("cn.dradaria.cloud.storage.common.IStorageEngineCallback");
                    if (clouddownloadquerystatusres != null) {
                        parcel.writeInt(1);
                        clouddownloadquerystatusres.writeToParcel(parcel, 0);
                    } else {
                        parcel.writeInt(0);
                    }
                    if (!mRemote.transact(16, parcel, parcel1, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onQueryCloudDownloadTaskStatus(clouddownloadquerystatusres);
                        return;
                    }
                    parcel1.readException();
                    return;
                } finally {
                    parcel1.recycle();
                    parcel.recycle();
                }
            }

            /**
             * Code 8 with a flagged FromToRes.
             */
            public void onRenameFiles(FromToRes fromtores) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("cn.dradaria.cloud.storage.common.IStorageEngineCallback");
                    if (fromtores != null) {
                        parcel.writeInt(1);
                        fromtores.writeToParcel(parcel, 0);
                    } else {
                        parcel.writeInt(0);
                    }
                    if (!mRemote.transact(8, parcel, parcel1, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onRenameFiles(fromtores);
                        return;
                    }
                    parcel1.readException();
                    return;
                } finally {
                    parcel1.recycle();
                    parcel.recycle();
                }
            }

            /**
             * Code 10 with a flagged ListInfoRes.
             */
            public void onSearch(ListInfoRes listinfores) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("cn.dradaria.cloud.storage.common.IStorageEngineCallback");
                    if (listinfores != null) {
                        parcel.writeInt(1);
                        listinfores.writeToParcel(parcel, 0);
                    } else {
                        parcel.writeInt(0);
                    }
                    if (!mRemote.transact(10, parcel, parcel1, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onSearch(listinfores);
                        return;
                    }
                    parcel1.readException();
                    return;
                } finally {
                    parcel1.recycle();
                    parcel.recycle();
                }
            }

            /**
             * Code 13 with a flagged ListInfoRes.
             */
            public void onStreamWithMediaType(ListInfoRes listinfores) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("cn.dradaria.cloud.storage.common.IStorageEngineCallback");
                    if (listinfores != null) {
                        parcel.writeInt(1);
                        listinfores.writeToParcel(parcel, 0);
                    } else {
                        parcel.writeInt(0);
                    }
                    if (!mRemote.transact(13, parcel, parcel1, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onStreamWithMediaType(listinfores);
                        return;
                    }
                    parcel1.readException();
                    return;
                } finally {
                    parcel1.recycle();
                    parcel.recycle();
                }
            }

            /**
             * Code 11 with a flagged ThumbnailRes, the last of the per-callback senders; like the
             * others it recycles both parcels however it exits.
             */
            public void onThumbnail(ThumbnailRes thumbnailres) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("cn.dradaria.cloud.storage.common.IStorageEngineCallback");
                    if (thumbnailres != null) {
                        parcel.writeInt(1);
                        thumbnailres.writeToParcel(parcel, 0);
                    } else {
                        parcel.writeInt(0);
                    }
                    if (!mRemote.transact(11, parcel, parcel1, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onThumbnail(thumbnailres);
                        return;
                    }
                    parcel1.readException();
                    return;
                } finally {
                    parcel1.recycle();
                    parcel.recycle();
                }
            }
        }
    }

    /**
     * Implements every callback with an empty body. asBinder returns null, so it has no binder to
     * send to another process and is meant for local use, for example as the object given to
     * setDefaultImpl.
     */
    public static class Default implements IStorageEngineCallback {
        public IBinder asBinder() {
            return null;
        }

        public void onAddCloudDownloadTask(CloudDownloadRes cloudDownloadRes) throws RemoteException {}

        public void onCancelCloudDownloadTask(CloudDownloadRes cloudDownloadRes) throws RemoteException {}

        public void onCheckCloudFilesExit(ListInfoRes listInfoRes) throws RemoteException {}

        public void onCloudMatch(FileInfoRes fileInfoRes) throws RemoteException {}

        public void onCopyFiles(FromToRes fromToRes) throws RemoteException {}

        public void onDeleteFiles(SimpleRes simpleRes) throws RemoteException {}

        public void onDiffWithCursor(DiffRes diffRes) throws RemoteException {}

        /**
         * Error codes and messages are dropped here like every other result.
         */
        public void onException(int i, String s) throws RemoteException {}

        public void onGetCloudDownloadTaskList(CloudDownloadListRes cloudDownloadListRes) throws RemoteException {}

        public void onGetFileList(ListInfoRes listInfoRes) throws RemoteException {}

        public void onGetFileMeta(MetaRes metaRes) throws RemoteException {}

        /**
         * A null or empty list is ignored too.
         */
        public void onGetFileTaskListFinished(List<FileTransferTask> list) throws RemoteException {}

        public void onGetQuota(QuotaRes quotaRes) throws RemoteException {}

        public void onLogin(PCSAccountInfo pCSAccountInfo) throws RemoteException {}

        public void onMakeDir(FileInfoRes fileInfoRes) throws RemoteException {}

        public void onMoveFiles(FromToRes fromToRes) throws RemoteException {}

        public void onQueryCloudDownloadTaskProgress(CloudDownloadQueryProgressRes cloudDownloadQueryProgressRes) throws RemoteException {}

        public void onQueryCloudDownloadTaskStatus(CloudDownloadQueryStatusRes cloudDownloadQueryStatusRes) throws RemoteException {}

        public void onRenameFiles(FromToRes fromToRes) throws RemoteException {}

        public void onSearch(ListInfoRes listInfoRes) throws RemoteException {}

        public void onStreamWithMediaType(ListInfoRes listInfoRes) throws RemoteException {}

        public void onThumbnail(ThumbnailRes thumbnailRes) throws RemoteException {}
    }

    /**
     * Sent as code 14. The argument may be null, and it arrives as null on the other side because
     * of the presence flag.
     */
    void onAddCloudDownloadTask(CloudDownloadRes cloudDownloadRes) throws RemoteException;

    /**
     * Sent as code 18 with the same payload type as code 14.
     */
    void onCancelCloudDownloadTask(CloudDownloadRes cloudDownloadRes) throws RemoteException;

    /**
     * Sent as code 22 with a ListInfoRes that may be null.
     */
    void onCheckCloudFilesExit(ListInfoRes listInfoRes) throws RemoteException;

    void onCloudMatch(FileInfoRes fileInfoRes) throws RemoteException;

    void onCopyFiles(FromToRes fromToRes) throws RemoteException;

    void onDeleteFiles(SimpleRes simpleRes) throws RemoteException;

    void onDiffWithCursor(DiffRes diffRes) throws RemoteException;

    /**
     * Sent as code 21. The int and the possibly null string are written in this order.
     */
    void onException(int i, String s) throws RemoteException;

    void onGetCloudDownloadTaskList(CloudDownloadListRes cloudDownloadListRes) throws RemoteException;

    void onGetFileList(ListInfoRes listInfoRes) throws RemoteException;

    void onGetFileMeta(MetaRes metaRes) throws RemoteException;

    /**
     * Sent as code 19. A null list arrives as null, otherwise as a new list rebuilt element by
     * element on the receiving side.
     */
    void onGetFileTaskListFinished(List<FileTransferTask> list) throws RemoteException;

    void onGetQuota(QuotaRes quotaRes) throws RemoteException;

    /**
     * Sent as code 1. A remote implementation runs inside onTransact on the receiving side, and
     * the caller blocks until it returns.
     */
    void onLogin(PCSAccountInfo pCSAccountInfo) throws RemoteException;

    void onMakeDir(FileInfoRes fileInfoRes) throws RemoteException;

    void onMoveFiles(FromToRes fromToRes) throws RemoteException;

    void onQueryCloudDownloadTaskProgress(CloudDownloadQueryProgressRes cloudDownloadQueryProgressRes) throws RemoteException;

    void onQueryCloudDownloadTaskStatus(CloudDownloadQueryStatusRes cloudDownloadQueryStatusRes) throws RemoteException;

    void onRenameFiles(FromToRes fromToRes) throws RemoteException;

    void onSearch(ListInfoRes listInfoRes) throws RemoteException;

    void onStreamWithMediaType(ListInfoRes listInfoRes) throws RemoteException;

    /**
     * Sent as code 11. Like every method here it may throw RemoteException when the remote call
     * fails or the receiver reports an exception.
     */
    void onThumbnail(ThumbnailRes thumbnailRes) throws RemoteException;
}
