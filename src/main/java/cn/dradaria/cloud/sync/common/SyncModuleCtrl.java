/*
 * Per-module sync state for one Module: flags, last version and last sync time are kept in a
 * SharedPreferencesCtrl named after the module token, and a lazily created SyncModuleIPCClient
 * reaches the module's own storage service through the module's intent. Construction fails unless
 * the running application is the cloud app's package. hasDataChanged asks the storage service for
 * dirty data and closes both the enumeration and the client before returning.
 */
package cn.dradaria.cloud.sync.common;

import android.content.Context;
import android.os.RemoteException;

import cn.dradaria.cloud.service.common.Module;
import cn.dradaria.cloud.service.common.ModuleCtrlHandler;
import cn.dradaria.cloud.utils.SharedPreferencesCtrl;

public class SyncModuleCtrl {
    private final Context mContext;
    private final Module mModule;
    private SharedPreferencesCtrl mSpsCtrl;
    private SyncModuleIPCClient mIPCClient;
    /**
     * Factory used by ModuleCtrlHandler callers to create a controller for a given context and
     * module.
     */
    public static final ModuleCtrlHandler<SyncModuleCtrl> HANDLER =
            new ModuleCtrlHandler<SyncModuleCtrl>() {
                @Override
                public SyncModuleCtrl handlerModuleCtrl(Context context, Module module) {
                    return new SyncModuleCtrl(context, module);
                }
            };

    public SyncModuleCtrl(Context context, Module module) {
        // Checked before any field is set, so construction in another package throws
        // UnsupportedOperationException.
        checkAppPackageName(context);
        mContext = context;
        mModule = module;
        // One preferences store per module token, so modules never share these flags.
        mSpsCtrl = new SharedPreferencesCtrl(context, module.getToken());
    }

    private void checkAppPackageName(Context context) {
        if (!"com.talletia.cloud".equals(context.getApplicationContext().getPackageName())) {
            throw new UnsupportedOperationException(
                    "this class only use in cn.dradaria.cloud application"
            );
        }
    }

    public SyncModuleIPCClient getIPCClient() {
        // Created on first use and then reused; hasDataChanged closes the connection but keeps
        // this instance.
        if (mIPCClient == null) {
            SyncModuleServiceHandler serviceHandler = new SyncModuleServiceHandler(mModule.getIntent());
            mIPCClient = new SyncModuleIPCClient(mContext, serviceHandler);
        }
        return mIPCClient;
    }

    public void setSyncEnable(boolean enable) {
        mSpsCtrl.put(SyncManager.KEY_IS_SYNC_ENABLE, enable);
    }

    //suport no visible modules can sync
    public boolean isSyncEnable() {
        // Modules that are not visible always count as enabled; for visible ones the stored flag
        // decides, defaulting to false.
        return mSpsCtrl.getBoolean(SyncManager.KEY_IS_SYNC_ENABLE, false) || !mModule.isVisible();
    }

    //get sync enable config
    public boolean iSyncEnable() {
        // Returns only the stored flag, ignoring visibility, unlike isSyncEnable.
        return mSpsCtrl.getBoolean(SyncManager.KEY_IS_SYNC_ENABLE, false);
    }

    //get is sync visible
    public boolean isVisible() {
        return mModule.isVisible();
    }

    public void setIsWaitSync(boolean waitSync) {
        mSpsCtrl.put(SyncManager.KEY_IS_WAIT_SYNC, waitSync);
    }

    /**
     * <默认值为true>
     *
     * @return boolean
     */
    public boolean isWaitSync() {
        // Defaults to true until setIsWaitSync has stored a value.
        return mSpsCtrl.getBoolean(SyncManager.KEY_IS_WAIT_SYNC, true);
    }

    public void saveLastSyncVersion(long version) {
        mSpsCtrl.put(SyncManager.KEY_SYNC_LAST_VERSION, version);
    }

    public long getLastSyncVersion() {
        // 默认为0
        return mSpsCtrl.getLong(SyncManager.KEY_SYNC_LAST_VERSION, 0);
    }

    public void saveLastSyncTime(long millis) {
        mSpsCtrl.put(SyncManager.KEY_LAST_SYNC_TIME, millis);
    }

    public long getLastSyncTime() {
        return mSpsCtrl.getLong(SyncManager.KEY_LAST_SYNC_TIME, 0);
    }

    /**
     * Returns true only when the service yields at least one dirty item; a RemoteException is
     * printed and gives false.
     */
    public boolean hasDataChanged() {
        ClosableEnumeration dirties = null;
        try {
            // Calls the service directly rather than queryDirtyData, so onRemoteExceptionOccurred
            // is not invoked on failure.
            dirties = getIPCClient().getService().getDirtyData();
            if (dirties != null && dirties.hasNext()) {
                return true;
            }
        } catch (RemoteException ex) {
            ex.printStackTrace();
        } finally {
            // The finally block runs on every path, including the early true return, closing the
            // enumeration first and then the client connection; errors while closing the
            // enumeration are ignored.
            if (dirties != null) {
                try {
                    dirties.close();
                } catch (RemoteException e) {

                }
            }
            getIPCClient().close();
        }
        return false;
    }
}
