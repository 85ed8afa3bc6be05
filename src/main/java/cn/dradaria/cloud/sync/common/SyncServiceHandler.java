/*
 * Package-private handler for SyncManager: it builds an explicit intent from SyncManager.ACTION
 * and SyncManager.AppPackageName once and converts the bound IBinder into an ISyncManager proxy.
 */
package cn.dradaria.cloud.sync.common;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import cn.dradaria.cloud.utils.ipcclient.IServiceHandler;

class SyncServiceHandler implements IServiceHandler<ISyncManager> {
    private final Intent mServiceIntent;

    /**
     * The intent is built once here and the same instance is returned on every onServiceIntent
     * call.
     */
    SyncServiceHandler(Context context) {
        mServiceIntent = new Intent(SyncManager.ACTION);
        mServiceIntent.setPackage(SyncManager.AppPackageName);
    }

    @Override
    public ISyncManager onTransact(IBinder service) {
        return ISyncManager.Stub.asInterface(service);
    }

    @Override
    public Intent onServiceIntent() {
        return mServiceIntent;
    }
}
