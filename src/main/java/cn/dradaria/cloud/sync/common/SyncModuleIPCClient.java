/*
 * IPC client for a module's ISyncStorage service: each method forwards one call, reports a failure
 * to the IPCClient base, then rethrows. Together they cover reading local dirty data, applying
 * server items pulled with their version, confirming a finished push, and applying pulled
 * attachments.
 */
package cn.dradaria.cloud.sync.common;

import android.content.Context;
import android.os.RemoteException;

import cn.dradaria.cloud.utils.ipcclient.IPCClient;
import cn.dradaria.cloud.utils.ipcclient.IServiceHandler;

public class SyncModuleIPCClient extends IPCClient<ISyncStorage> {
    public SyncModuleIPCClient(Context context, IServiceHandler<ISyncStorage> handler) {
        super(context, handler);
    }

    /**
     * Catches every Exception, not only RemoteException, so runtime failures also reach
     * onRemoteExceptionOccurred before being rethrown.
     */
    public long getLastSyncVersion(String token) throws Exception {
        try {
            return getService().getLastSyncVersion(token);
        } catch (Exception ex) {
            onRemoteExceptionOccurred(ex);
            throw ex;
        }
    }

    public ClosableEnumeration queryDirtyData() throws RemoteException {
        try {
            return getService().getDirtyData();
        } catch (RemoteException e) {
            onRemoteExceptionOccurred(e);
            throw e;
        }
    }

    public void updateData(long version, ClosableEnumeration data) throws RemoteException {
        try {
            getService().onServerItemsPulled(version, data);
        } catch (RemoteException ex) {
            onRemoteExceptionOccurred(ex);
            throw ex;
        }
    }

    public void syncComplete(long version, ClosableEnumeration data) throws RemoteException {
        try {
            getService().onPushComplete(version, data);
        } catch (RemoteException ex) {
            onRemoteExceptionOccurred(ex);
            throw ex;
        }
    }

    /**
     * Passes the pulled attachments to the service and returns the enumeration the service sends
     * back.
     */
    public ClosableEnumeration updateAttachData(ClosableEnumeration attachments) throws RemoteException {
        try {
            return getService().onAttachmentsPulled(attachments);
        } catch (RemoteException ex) {
            onRemoteExceptionOccurred(ex);
            throw ex;
        }
    }
}
