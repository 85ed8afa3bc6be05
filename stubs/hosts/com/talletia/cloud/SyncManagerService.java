package com.talletia.cloud;

import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import cn.dradaria.cloud.service.common.SyncModule;
import cn.dradaria.cloud.sync.common.ISyncCallback;
import cn.dradaria.cloud.sync.common.ISyncManager;
import cn.dradaria.cloud.sync.common.SyncStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the cloud app's SyncManager service (nubia.cloud.sync.SyncManager): starts a
 * module's sync on the cloud app's main thread, keeps listeners per module token and each module's
 * last sync time. A sync without a signed-in account fails with -10004.
 */
final class SyncManagerService extends ISyncManager.Stub {
    static final int NOT_LOGGED_IN = -10004;
    private final CloudApp mCloud;
    private final Handler mMain = new Handler(Looper.getMainLooper());
    private final Map<String, List<ISyncCallback>> mListeners = new HashMap<>();
    private final Map<String, Long> mLastSyncTimes = new HashMap<>();

    SyncManagerService(CloudApp cloud) {
        mCloud = cloud;
    }

    @Override
    public void syncByType(int syncType, ISyncCallback callback) {
        run(mCloud.findModule(syncType), callback);
    }

    @Override
    public void syncByModuleToken(String moduleToken, ISyncCallback callback) {
        SyncModule module = mCloud.findModule(4);
        run(module != null && module.getToken().equals(moduleToken) ? module : null, callback);
    }

    @Override
    public void sync(SyncModule syncModule, ISyncCallback callback) {
        syncByModuleToken(syncModule.getToken(), callback);
    }

    @Override
    public synchronized boolean regeditSyncListener(String moduleToken, ISyncCallback callback) {
        return mListeners.computeIfAbsent(moduleToken, k -> new ArrayList<>()).add(callback);
    }

    @Override
    public synchronized boolean unregeditSyncListener(String moduleToken, ISyncCallback callback) {
        List<ISyncCallback> listeners = mListeners.get(moduleToken);
        return listeners != null && listeners.remove(callback);
    }

    @Override
    public synchronized long getLastSyncTime(String moduleToken) {
        Long time = mLastSyncTimes.get(moduleToken);
        return time == null ? 0 : time;
    }

    private void run(SyncModule module, ISyncCallback callback) {
        mMain.post(() -> {
            List<ISyncCallback> callbacks = new ArrayList<>();
            callbacks.add(callback);
            try {
                if (module == null) {
                    throw new IllegalArgumentException("no such module");
                }
                synchronized (this) {
                    callbacks.addAll(mListeners.getOrDefault(module.getToken(), new ArrayList<>()));
                }
                if (mCloud.account() == null) {
                    for (ISyncCallback c : callbacks) {
                        c.onException(NOT_LOGGED_IN, "not logged in");
                    }
                    return;
                }
                mCloud.sync(module);
                long now = System.currentTimeMillis();
                synchronized (this) {
                    mLastSyncTimes.put(module.getToken(), now);
                }
                for (ISyncCallback c : callbacks) {
                    c.onComplete(new SyncStatus().putLong(SyncStatus.KEY_LAST_SYNC_TIME, now));
                }
            } catch (Exception e) {
                for (ISyncCallback c : callbacks) {
                    try {
                        c.onException(-1, String.valueOf(e));
                    } catch (RemoteException ignored) {
                        // The caller is gone.
                    }
                }
            }
        });
    }
}
