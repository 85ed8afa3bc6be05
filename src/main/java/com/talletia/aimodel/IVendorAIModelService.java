/*
 * Binder interface to the AI model service: string or byte inference with a streaming
 * IResponseCallback, a remaining-token query and a serial number request. A caller gets an
 * instance by calling asInterface on the binder handed to onServiceConnected. Calls then go
 * through Proxy, which packs the arguments into a Parcel and waits in transact for the reply. A
 * service implements Stub, whose onTransact unpacks the arguments in the same order and writes the
 * result back. Default returns null or 0 for every call.
 */
package com.talletia.aimodel;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IVendorAIModelService extends IInterface {
    String DESCRIPTOR = "com.talletia.aimodel.IVendorAIModelService";

    String performStringInference(String modelName, String inputText, IResponseCallback callback, String scene, boolean isNeedContext) throws RemoteException;

    String performByteInference(String modelName, byte[] inputData, IResponseCallback callback, String scene, boolean isNeedContext) throws RemoteException;

    int queryRemainToken(String modelName) throws RemoteException;

    String getSecuritySerialNo() throws RemoteException;

    abstract class Stub extends Binder implements IVendorAIModelService {
        /**
         * Transaction codes. Each must equal the literal that Proxy passes to transact for the
         * same method, or the call lands in the wrong case of onTransact.
         */
        static final int TRANSACTION_getSecuritySerialNo = 4;

        static final int TRANSACTION_performByteInference = 2;
        static final int TRANSACTION_performStringInference = 1;

        static final int TRANSACTION_queryRemainToken = 3;

        public Stub() {
            this.attachInterface(this, "com.talletia.aimodel.IVendorAIModelService");
        }

        /**
         * Gives null for a null binder, the Stub itself when it lives in this process, and
         * otherwise a Proxy. AIModelFrameWorkImpl relies on this in onServiceConnected.
         */
        public static IVendorAIModelService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface("com.talletia.aimodel.IVendorAIModelService");
                return (iin instanceof IVendorAIModelService) ? (IVendorAIModelService) iin : new Stub.Proxy(obj);
            }
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String descriptor;
            // Codes in this range must start with the DESCRIPTOR token, or enforceInterface
            // throws. The descriptor query code below lies outside this range.
            if (code >= 1 && code <= 16777215) {
                data.enforceInterface(DESCRIPTOR);
            }

            switch (code) {
                case 1598968902:
                    reply.writeString("com.talletia.aimodel.IVendorAIModelService");
                    return true;
                case 1:
                    // descriptor holds the model name. The callback binder is wrapped by
                    // IResponseCallback.Stub.asInterface so the service can call back into it, and
                    // a null binder yields a null callback.
                    descriptor = data.readString();
                    String _arg1 = data.readString();
                    IResponseCallback _arg2 = IResponseCallback.Stub.asInterface(data.readStrongBinder());
                    String _arg3 = data.readString();
                    boolean _arg4 = data.readBoolean();
                    // Fails the call if bytes remain after the five arguments, which catches a
                    // layout mismatch with Proxy.
                    data.enforceNoDataAvail();
                    // The implementation's string is written after writeNoException, and Proxy
                    // reads it with readException followed by readString.
                    String _result = this.performStringInference(descriptor, _arg1, _arg2, _arg3, _arg4);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                case 2:
                    descriptor = data.readString();
                    // createByteArray returns a new array, or null when the sender wrote a null
                    // array.
                    byte[] _arg5 = data.createByteArray();
                    IResponseCallback _arg6 = IResponseCallback.Stub.asInterface(data.readStrongBinder());
                    String _arg7 = data.readString();
                    boolean _arg2_ = data.readBoolean();
                    data.enforceNoDataAvail();
                    String _result1 = this.performByteInference(descriptor, _arg5, _arg6, _arg7, _arg2_);
                    reply.writeNoException();
                    reply.writeString(_result1);
                    return true;
                case 3:
                    descriptor = data.readString();
                    data.enforceNoDataAvail();
                    int _result2 = this.queryRemainToken(descriptor);
                    reply.writeNoException();
                    reply.writeInt(_result2);
                    return true;
                // Takes no arguments, so nothing is read after the dispatch.
                case 4:
                    String _result3 = this.getSecuritySerialNo();
                    reply.writeNoException();
                    reply.writeString(_result3);
                    return true;
                // Unknown codes are left to Binder's own handling.
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements IVendorAIModelService {
            /**
             * Binder of the remote service; every Proxy method transacts on it.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            /**
             * Writes the token and then the arguments in the order case 1 reads them.
             * writeStrongInterface sends the callback's binder so the service can stream results
             * back through it. transact with flag 0 waits for the reply, readException rethrows an
             * error from the service, and the finally block recycles both parcels on every path.
             */
            public String performStringInference(String modelName, String inputText, IResponseCallback callback, String scene, boolean isNeedContext) throws RemoteException {
                Parcel data = Parcel.obtain(this.asBinder());
                Parcel reply = Parcel.obtain();

                String _result;
                try {
                    data.writeInterfaceToken("com.talletia.aimodel.IVendorAIModelService");
                    data.writeString(modelName);
                    data.writeString(inputText);
                    data.writeStrongInterface(callback);
                    data.writeString(scene);
                    data.writeBoolean(isNeedContext);
                    this.mRemote.transact(1, data, reply, 0);
                    reply.readException();
                    _result = reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return _result;
            }

            /**
             * Same layout as performStringInference, but with a byte array as the second argument,
             * matched by case 2.
             */
            public String performByteInference(String modelName, byte[] inputData, IResponseCallback callback, String scene, boolean isNeedContext) throws RemoteException {
                Parcel data = Parcel.obtain(this.asBinder());
                Parcel reply = Parcel.obtain();

                String _result;
                try {
                    data.writeInterfaceToken("com.talletia.aimodel.IVendorAIModelService");
                    data.writeString(modelName);
                    data.writeByteArray(inputData);
                    data.writeStrongInterface(callback);
                    data.writeString(scene);
                    data.writeBoolean(isNeedContext);
                    this.mRemote.transact(2, data, reply, 0);
                    reply.readException();
                    _result = reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return _result;
            }

            /**
             * Sends only the model name and reads back an int, matching case 3.
             */
            public int queryRemainToken(String modelName) throws RemoteException {
                Parcel data = Parcel.obtain(this.asBinder());
                Parcel reply = Parcel.obtain();

                int _result;
                try {
                    data.writeInterfaceToken("com.talletia.aimodel.IVendorAIModelService");
                    data.writeString(modelName);
                    this.mRemote.transact(3, data, reply, 0);
                    reply.readException();
                    _result = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return _result;
            }

            /**
             * Sends only the token; the reply holds the string written by case 4.
             */
            public String getSecuritySerialNo() throws RemoteException {
                Parcel data = Parcel.obtain(this.asBinder());
                Parcel reply = Parcel.obtain();

                String _result;
                try {
                    data.writeInterfaceToken("com.talletia.aimodel.IVendorAIModelService");
                    this.mRemote.transact(4, data, reply, 0);
                    reply.readException();
                    _result = reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return _result;
            }

            public String getInterfaceDescriptor() {
                return "com.talletia.aimodel.IVendorAIModelService";
            }
        }
    }

    /**
     * No-op implementation: every call returns null or 0, and asBinder returns null, so it has no
     * binder to send.
     */
    class Default implements IVendorAIModelService {
        @Override
        public String performStringInference(String modelName, String inputText, IResponseCallback callback, String scene, boolean isNeedContext) throws RemoteException {
            return null;
        }

        @Override
        public String performByteInference(String modelName, byte[] inputData, IResponseCallback callback, String scene, boolean isNeedContext) throws RemoteException {
            return null;
        }

        @Override
        public int queryRemainToken(String modelName) throws RemoteException {
            return 0;
        }

        @Override
        public String getSecuritySerialNo() throws RemoteException {
            return null;
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
