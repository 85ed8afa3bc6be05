/*
 * Names the storage service to bind for one engine type and turns the binder it yields into an
 * IStorageEngine proxy. The intent is built once in the constructor, and onServiceIntent returns
 * that same instance on every call.
 */
package cn.dradaria.cloud.storage.common;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import cn.dradaria.cloud.utils.ipcclient.IServiceHandler;

/**
 * Supplies the intent that binds the cloud app's storage service for one engine type, and turns
 * the bound binder into IStorageEngine.
 */
class IStorageEngineHandler implements IServiceHandler<IStorageEngine> {

    /**
     * Extra key carrying the engine type's int value.
     */
    static final String KEY_ENGINE_TYPE = "engine_type";

    private final Intent mServiceIntent;

    IStorageEngineHandler(Context context, StorageEngineType type) {
        mServiceIntent = new Intent(CloudStorageEngine.ACTION);
        mServiceIntent.setPackage(CloudStorageEngine.AppPackageName);
        mServiceIntent.putExtra(KEY_ENGINE_TYPE, type.intValue());
    }

    @Override
    public IStorageEngine onTransact(IBinder binder) {
        return IStorageEngine.Stub.asInterface(binder);
    }

    @Override
    public Intent onServiceIntent() {
        return mServiceIntent;
    }
}
