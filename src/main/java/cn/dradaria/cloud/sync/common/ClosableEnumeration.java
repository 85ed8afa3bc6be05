/*
 * Defines a binder interface for reading a remote sequence of ParcelableJson entries in batches
 * and releasing it when done. Stub is the receiving side: a Binder that decodes each incoming
 * transaction code and calls the matching method. Proxy is the calling side: it writes the
 * interface token and arguments into a Parcel, sends the call, then reads the exception header and
 * the result. asInterface chooses between them. The static default implementation is the fallback
 * the Proxy uses when a transaction is not handled.
 */
package cn.dradaria.cloud.sync.common;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import cn.dradaria.cloud.utils.ParcelableJson;

import java.util.List;

public interface ClosableEnumeration extends IInterface {
    /**
     * Interface token written at the start of every Proxy call and checked by enforceInterface in
     * the Stub; both ends must use the same string.
     */
    String DESCRIPTOR = "cn.dradaria.cloud.sync.common.ClosableEnumeration";

    boolean hasNext() throws RemoteException;

    long getCount() throws RemoteException;

    /**
     * May return null; ClosableEnumeration2Iterator treats a null batch as empty.
     */
    List<ParcelableJson> getNext(int batchSize) throws RemoteException;

    void close() throws RemoteException;

    /**
     * Describes an empty sequence: no binder, count 0, hasNext false and a null batch.
     */
    class Default implements ClosableEnumeration {
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public void close() throws RemoteException {}

        @Override
        public long getCount() throws RemoteException {
            return 0L;
        }

        @Override
        public List<ParcelableJson> getNext(int batchSize) throws RemoteException {
            return null;
        }

        @Override
        public boolean hasNext() throws RemoteException {
            return false;
        }
    }

    public static abstract class Stub extends Binder implements ClosableEnumeration {

        public Stub(){
            // Registers this object under DESCRIPTOR so queryLocalInterface finds it when the
            // caller is in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A binder from the same process yields the Stub itself, so calls become direct method
         * calls without marshalling; any other binder is wrapped in a Proxy, and null gives null.
         */
        public static ClosableEnumeration asInterface(IBinder obj){
            if((obj == null)){
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if(((iin != null) && (iin instanceof ClosableEnumeration))){
                return ((ClosableEnumeration)iin);
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch(code){
                // Answers the standard descriptor query without checking a token.
                case INTERFACE_TRANSACTION:{
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_hasNext:{
                    // Each case checks the token, runs the method, and writes the no-exception
                    // header before the result; the Proxy reads these back in the same order.
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.hasNext();
                    reply.writeNoException();
                    // A boolean travels as an int, 1 for true and 0 for false.
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_getCount:{
                    data.enforceInterface(DESCRIPTOR);
                    long _result = this.getCount();
                    reply.writeNoException();
                    reply.writeLong(_result);
                    return true;
                }
                case TRANSACTION_getNext:{
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    _arg0 = data.readInt();
                    List<ParcelableJson> _result = this.getNext(_arg0);
                    reply.writeNoException();
                    // The list is written as its length followed by each ParcelableJson; the Proxy
                    // rebuilds it with ParcelableJson.CREATOR.
                    reply.writeTypedList(_result);
                    return true;
                }
                case TRANSACTION_close:{
                    data.enforceInterface(DESCRIPTOR);
                    this.close();
                    reply.writeNoException();
                    return true;
                }
                default:{
                    // Codes this Stub does not know are left to Binder's own handling.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }


        private static class Proxy implements cn.dradaria.cloud.sync.common.ClosableEnumeration {
            private IBinder mRemote;
            Proxy(IBinder remote){
                mRemote = remote;
            }
            @Override
			public android.os.IBinder asBinder(){
                return mRemote;
            }
            public String getInterfaceDescriptor(){
                return DESCRIPTOR;
            }
            @Override
			public boolean hasNext() throws android.os.RemoteException{
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try{
                    // Parcels come from the shared pool and are recycled in finally, even when the
                    // call throws.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // transact returns false when the receiving side did not handle the code. Only
                    // then, and only with a default set, is the call answered locally.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_hasNext, _data, _reply, 0);
                    if(!_status && getDefaultImpl() != null){
                        return getDefaultImpl().hasNext();
                    }
                    // Rethrows an exception the remote side recorded in the reply; otherwise it
                    // consumes the header that comes before the result.
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                }
                finally{
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
            @Override
			public long getCount() throws android.os.RemoteException{
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                long _result;
                try{
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_getCount, _data, _reply, 0);
                    if(!_status && getDefaultImpl() != null){
                        return getDefaultImpl().getCount();
                    }
                    _reply.readException();
                    _result = _reply.readLong();
                }
                finally{
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
            @Override
			public java.util.List<ParcelableJson> getNext(int size) throws android.os.RemoteException{
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                java.util.List<ParcelableJson> _result;
                try{
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The batch size is the only argument and goes after the token, matching the
                    // read order in onTransact.
                    _data.writeInt(size);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_getNext, _data, _reply, 0);
                    if(!_status && getDefaultImpl() != null){
                        return getDefaultImpl().getNext(size);
                    }
                    _reply.readException();
                    _result = _reply.createTypedArrayList(ParcelableJson.CREATOR);
                }
                finally{
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
            @Override
			public void close() throws android.os.RemoteException{
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try{
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_close, _data, _reply, 0);
                    if(!_status && getDefaultImpl() != null){
                        getDefaultImpl().close();
                        return;
                    }
                    _reply.readException();
                }
                finally{
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Fallback shared by every Proxy in the process, set through setDefaultImpl.
             */
            public static ClosableEnumeration sDefaultImpl;
        }

    	/**
    	 * Codes are offsets from FIRST_CALL_TRANSACTION, and Stub and Proxy share these constants,
    	 * so renumbering them changes which method each call reaches on the other side.
    	 */
    	static final int TRANSACTION_hasNext = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_getCount = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_getNext = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_close = (IBinder.FIRST_CALL_TRANSACTION + 3);

        /**
         * Any call after a default has been stored throws, even with null. Passing null while no
         * default is set returns false and leaves it unset.
         */
        public static boolean setDefaultImpl(ClosableEnumeration impl){
            if(Proxy.sDefaultImpl != null){
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if(impl != null){
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static ClosableEnumeration getDefaultImpl(){
            return Proxy.sDefaultImpl;
        }
    }
}
