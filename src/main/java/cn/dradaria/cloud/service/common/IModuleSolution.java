/*
 * Defines a one-call binder contract that returns the list of ModuleConfig entries, built the same
 * way as ICloudManager. asInterface hands back the local Stub or a Proxy, and the Proxy sends
 * transaction FIRST_CALL_TRANSACTION with only the interface token. Stub.onTransact answers it by
 * calling getModuleConfigs and writing the typed list after the no-exception marker.
 */
package cn.dradaria.cloud.service.common;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface IModuleSolution extends IInterface {
    public static final String DESCRIPTOR = "cn.dradaria.cloud.service.common.IModuleSolution";

    public List<ModuleConfig> getModuleConfigs() throws android.os.RemoteException;

    public static abstract class Stub extends Binder implements IModuleSolution {

        /**
         * This is the only call, so it takes the first code, 1; the serving side must use the same
         * number.
         */
        static final int TRANSACTION_getModuleConfigs = (IBinder.FIRST_CALL_TRANSACTION);

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IModuleSolution asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // Returns the Stub itself when it was created in this process, avoiding any parceling.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IModuleSolution))) {
                return (IModuleSolution) iin;
            }
            return new Proxy(obj);
        }

        private static class Proxy implements IModuleSolution {
            /**
             * Shared across all proxies and written only by setDefaultImpl.
             */
            public static IModuleSolution sDefaultImpl;

            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public List<ModuleConfig> getModuleConfigs()
                    throws android.os.RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                List<ModuleConfig> _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A false result means the other side left the code unhandled; the call then
                    // goes to the default implementation if one exists, and otherwise the reply is
                    // read as usual.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_getModuleConfigs, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().getModuleConfigs();
                    }
                    _reply.readException();
                    // ModuleConfig.CREATOR rebuilds each element; a list the service sent as null
                    // arrives as null.
                    _result = _reply
                            .createTypedArrayList(ModuleConfig.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }

        public static boolean setDefaultImpl(IModuleSolution impl) {
            // A second non-null install throws; a null argument returns false and leaves the slot
            // free.
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static IModuleSolution getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_getModuleConfigs: {
                    // Rejects a parcel whose leading token is not this DESCRIPTOR with
                    // SecurityException.
                    data.enforceInterface(DESCRIPTOR);
                    List<ModuleConfig> result = this.getModuleConfigs();
                    reply.writeNoException();
                    reply.writeTypedList(result);
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

    }

    /**
     * Returns null for everything; installed as the default, it makes an unhandled
     * getModuleConfigs come back as null.
     */
    class Default implements IModuleSolution {
        @Override
        public IBinder asBinder() {
            return null;
        }

        public List<ModuleConfig> getModuleConfigs() throws android.os.RemoteException {
            return null;
        }
    }
}
