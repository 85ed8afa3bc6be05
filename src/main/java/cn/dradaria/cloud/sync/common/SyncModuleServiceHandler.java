/*
 * Connection handler for SyncModuleIPCClient: it returns the module's intent unchanged for binding
 * and converts the bound IBinder into an ISyncStorage proxy.
 */
package cn.dradaria.cloud.sync.common;

import android.content.Intent;
import android.os.IBinder;

import cn.dradaria.cloud.utils.ipcclient.IServiceHandler;

public class SyncModuleServiceHandler implements IServiceHandler<ISyncStorage> {
    final Intent mServiceIntent;

    @Override
    public ISyncStorage onTransact(IBinder service) {
        return ISyncStorage.Stub.asInterface(service);
    }

    @Override
    public Intent onServiceIntent() {
        return mServiceIntent;
    }

    public SyncModuleServiceHandler(Intent intent) {
        mServiceIntent = intent;
    }
}
