/*
 * Supplies IPCClient with the service intent and the binder conversion for ICloudManager. The
 * intent is built once, and the same instance is returned on every request.
 */
package cn.dradaria.cloud.service.common;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import cn.dradaria.cloud.utils.ipcclient.IServiceHandler;

/**
 * 
 * 云端管理handler
 */
class CloudServiceHandler implements IServiceHandler<ICloudManager> {

    private final Intent mServiceIntent;

    CloudServiceHandler(Context context) {

        mServiceIntent =  new Intent(CloudManager.ACTION);
        // Setting the package makes the intent explicit to that one app.
        mServiceIntent.setPackage(CloudManager.AppPackageName);
    }

    @Override
    public ICloudManager onTransact(IBinder remote) {

        return ICloudManager.Stub.asInterface(remote);
    }

    @Override
    public Intent onServiceIntent() {

        return mServiceIntent;
    }

}
