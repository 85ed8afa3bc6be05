/*
 * Defines the binder contract for querying cloud modules across processes, in the shape of a
 * generated AIDL interface. A caller gets an ICloudManager from Stub.asInterface: a binder from
 * the same process is returned as is, and any other is wrapped in Proxy. Proxy writes the
 * interface token and arguments to a Parcel, sends a numbered transaction and reads the reply. On
 * the serving side a Stub subclass implements the five queries, and onTransact decodes each code,
 * calls the matching method and writes a no-exception marker, then the result. Both ends must
 * agree on the codes and on the order of values in each Parcel.
 */
package cn.dradaria.cloud.service.common;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import java.util.List;

public interface ICloudManager extends IInterface {
    public static final String DESCRIPTOR = "cn.dradaria.cloud.service.common.ICloudManager";

    List<SurfaceModule> getSurfaceModules() throws RemoteException;

    List<Module> getAllModules() throws RemoteException;

    List<SyncModule> getSyncModules() throws RemoteException;

    SyncModule findSyncModule(int type) throws RemoteException;

    Module findModule(String className) throws RemoteException;

    public static abstract class Stub extends Binder implements ICloudManager {
        /**
         * Codes are not in declaration order: with FIRST_CALL_TRANSACTION being 1, getAllModules
         * is 1, getSurfaceModules 2, getSyncModules 3, findModule 4 and findSyncModule 5. The
         * serving process must use the same numbers, so none may be renumbered on one side only.
         */
        static final int TRANSACTION_getSurfaceModules = (IBinder.FIRST_CALL_TRANSACTION + 1);

        static final int TRANSACTION_getAllModules = (IBinder.FIRST_CALL_TRANSACTION);

        static final int TRANSACTION_getSyncModules = (IBinder.FIRST_CALL_TRANSACTION + 2);

        static final int TRANSACTION_findSyncModule = (IBinder.FIRST_CALL_TRANSACTION + 4);

        static final int TRANSACTION_findModule = (IBinder.FIRST_CALL_TRANSACTION + 3);

        /**
         * Reads a module the way Module.writeToParcel wrote it: the leading type int first, which
         * the SyncModule and SurfaceModule creators do not consume.
         */
        @SuppressWarnings("unchecked")
        static <M extends Module> Parcelable.Creator<M> moduleCreator() {
            return new Parcelable.Creator<M>() {
                @Override
                public M createFromParcel(Parcel source) {
                    // The cast to M is erased at run time, so a module of another subclass is not
                    // caught here but where the list element is first used as M.
                    return (M) Module.CREATOR.createFromParcel(source);
                }

                @Override
                public M[] newArray(int size) {
                    return (M[]) new Module[size];
                }
            };
        }

        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface in the same
            // process finds it and asInterface skips parceling.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static ICloudManager asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // Non-null only when obj is a Stub living in this process; a binder from another
            // process returns null here and gets a Proxy.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && (iin instanceof ICloudManager)) {
                return (ICloudManager) iin;
            }
            return new Proxy(obj);
        }

        private static class Proxy implements ICloudManager {
            /**
             * The remote binder; every call goes through it as a synchronous transaction (flags
             * 0), which waits for the reply.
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

            public List<Module> getAllModules() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                List<Module> result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // transact returns false when the other side did not handle the code; only
                    // then, and only if a default implementation was set, is the call answered
                    // locally.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_getAllModules, data, reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().getAllModules();
                    }
                    // Rethrows an exception the serving side wrote in place of writeNoException;
                    // it must be read before the result, matching the order in which onTransact
                    // writes.
                    reply.readException();
                    // Reads the count and then each module with its presence marker; a list sent
                    // as null comes back as null.
                    result = reply.createTypedArrayList(Module.CREATOR);
                } finally {
                    // Runs on every path, including the default-implementation return, so both
                    // pooled parcels go back to the pool.
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            /**
             * Static and shared by every proxy; set only through Stub.setDefaultImpl.
             */
            public static ICloudManager sDefaultImpl;

            public List<SurfaceModule> getSurfaceModules() throws android.os.RemoteException {
                    Parcel _data = Parcel.obtain();
                    Parcel _reply = Parcel.obtain();
                    List<SurfaceModule> _result;
                try {

                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_getSurfaceModules, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().getSurfaceModules();
                    }
                    _reply.readException();

                    // Uses moduleCreator, so the elements are built by Module.CREATOR just as in
                    // getAllModules and are then typed as SurfaceModule.
                    _result = _reply
                            .createTypedArrayList(Stub.<SurfaceModule>moduleCreator());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public List<SyncModule> getSyncModules() throws RemoteException {
                    Parcel data = Parcel.obtain();
                    Parcel reply = Parcel.obtain();
                    List<SyncModule> result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_getSyncModules, data, reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().getSyncModules();
                    }
                    reply.readException();
                    result = reply.createTypedArrayList(Stub.<SyncModule>moduleCreator());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            public Module findModule(String className) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                Module _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The name follows the token; onTransact reads it back with readString in the
                    // same position.
                    _data.writeString(className);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_findModule, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().findModule(className);
                    }
                    _reply.readException();
                    // A leading int 1 means a module follows, and 0 means the service found none;
                    // this mirrors the writeInt(1)/writeInt(0) in onTransact.
                    if ((0 != _reply.readInt())) {
                        _result = Module.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public SyncModule findSyncModule(int type) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                SyncModule _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(type);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_findSyncModule, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().findSyncModule(type);
                    }
                    _reply.readException();
                    if ((0 != _reply.readInt())) {
                        // This cast is checked: if the service sends a module that is not a
                        // SyncModule, a ClassCastException propagates, with the parcels still
                        // recycled by the finally block.
                        _result = (SyncModule) Module.CREATOR
                                .createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

        }

        public static boolean setDefaultImpl(ICloudManager impl) {
            // Only one default can ever be installed: a second non-null call throws, while passing
            // null returns false and leaves the slot empty, so a later call can still set one.
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static ICloudManager getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the platform's descriptor query with DESCRIPTOR.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_getAllModules: {
                    // Checks that the caller wrote this interface's token first; a mismatch throws
                    // SecurityException before any work is done.
                    data.enforceInterface(DESCRIPTOR);
                    List<Module> result = this.getAllModules();
                    reply.writeNoException();
                    reply.writeTypedList(result);
                    return true;
                }
                case TRANSACTION_getSurfaceModules: {
                    data.enforceInterface(DESCRIPTOR);
                    List<SurfaceModule> result = this.getSurfaceModules();
                    reply.writeNoException();
                    reply.writeTypedList(result);
                    return true;
                }
                case TRANSACTION_getSyncModules: {
                    data.enforceInterface(DESCRIPTOR);
                    List<SyncModule> result = this.getSyncModules();
                    reply.writeNoException();
                    reply.writeTypedList(result);
                    return true;
                }
                case TRANSACTION_findModule: {
                    data.enforceInterface(DESCRIPTOR);
                    String className = data.readString();
                    Module result = this.findModule(className);
                    reply.writeNoException();
                    if (result != null) {
                        reply.writeInt(1);
                        // Flag 1 is PARCELABLE_WRITE_RETURN_VALUE, marking this as a return value.
                        result.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_findSyncModule: {
                    data.enforceInterface(DESCRIPTOR);
                    int type = data.readInt();
                    SyncModule result = this.findSyncModule(type);
                    reply.writeNoException();
                    if (result != null) {
                        reply.writeInt(1);
                        result.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
            }
            // Other codes go to Binder, which returns false for codes it does not know; that false
            // is what lets a Proxy fall back to its default implementation.
            return super.onTransact(code, data, reply, flags);
        }

    }

    /**
     * Implicitly public and static. Every method returns null, so once this is set as the default,
     * a fallback list query yields null rather than an empty list, and CloudManager would pass
     * that null on to its callers.
     */
    class Default implements ICloudManager {
        @Override
        public IBinder asBinder() {
            return null;
        }

        public List<Module> getAllModules() throws android.os.RemoteException {
            return null;
        }

        @Override
        public List<SurfaceModule> getSurfaceModules()
                throws RemoteException {
            return null;
        }

        @Override
        public List<SyncModule> getSyncModules() throws RemoteException {

            return null;
        }

        @Override
        public Module findModule(String className) throws RemoteException {

            return null;
        }

        @Override
        public SyncModule findSyncModule(int type) throws RemoteException {

            return null;
        }
    }
}
