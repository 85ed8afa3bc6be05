/*
 * Gives IPCClient the Intent for the service and adapts the connected Binder through
 * IRecyclebinManager.Stub.asInterface.
 */
package cn.dradaria.cloud.sync.common.recyclebin;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import cn.dradaria.cloud.utils.ipcclient.IServiceHandler;

class RecyclebinServiceHandler implements IServiceHandler<IRecyclebinManager> {

    private final Intent mServiceIntent = new Intent(RecyclebinManager.ACTION);

    RecyclebinServiceHandler(Context context) {
        // Setting a package makes the Intent explicit, so only a service in that package matches
        // the action.
        mServiceIntent.setPackage("com.talletia.cloud");
    }

    @Override
    public IRecyclebinManager onTransact(IBinder iBinder) {
        return IRecyclebinManager.Stub.asInterface(iBinder);
    }

    @Override
    public Intent onServiceIntent() {
        return mServiceIntent;
    }

}
