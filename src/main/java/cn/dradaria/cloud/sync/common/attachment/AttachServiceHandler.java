/*
 * Tells the IPC client which service to bind for attachments and turns the received binder into an
 * IAttachmentManager.
 */
package cn.dradaria.cloud.sync.common.attachment;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import cn.dradaria.cloud.utils.ipcclient.IServiceHandler;

public class AttachServiceHandler implements IServiceHandler<IAttachmentManager> {

    private final Intent mServiceIntent = new Intent(AttachmentManager.ACTION);

    public AttachServiceHandler(Context context) {
        // Setting a package makes the action intent explicit, so binding resolves only within that
        // package.
        mServiceIntent.setPackage("com.talletia.cloud");
    }

    @Override
    public IAttachmentManager onTransact(IBinder service) {
        return IAttachmentManager.Stub.asInterface(service);
    }

    @Override
    public Intent onServiceIntent() {
        return mServiceIntent;
    }
}
