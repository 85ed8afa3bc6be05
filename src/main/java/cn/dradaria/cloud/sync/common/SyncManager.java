/*
 * Client for the remote sync manager service, reached over Binder through the IPCClient base
 * class, which uses SyncServiceHandler to build the bind intent and turn the returned IBinder into
 * ISyncManager. Each sync overload wraps the caller's SyncListener in a fresh ISyncCallbackIml
 * stub and hands it to the service, so progress and results come back through that stub. Listener
 * registration keeps the registered stubs in a map so that unregistering can pass the service the
 * same Binder object it first received. Every remote call reports a RemoteException to the base
 * class and then rethrows it. The static startSyncService either starts the service at once or
 * schedules it through a repeating alarm.
 */
package cn.dradaria.cloud.sync.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import cn.dradaria.cloud.service.common.SyncModule;
import cn.dradaria.cloud.service.common.SyncType;
import cn.dradaria.cloud.utils.ipcclient.IPCClient;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class SyncManager extends IPCClient<ISyncManager> {
    /**
     * Registered stubs, keyed by the combined token and listener hash; only regeditSyncListener
     * adds entries and only unregeditSyncListener removes them.
     */
    private Map<Long, ISyncCallbackIml> mISyncCallbackImls = new HashMap<>();

    /**
     * The condition codes below are the values stored under KEY_SYNC_CONDITION; in this class,
     * startSyncService uses only SYNC_ADAPTER_PERFORMED and SYNC_ADAPTER_PERFORMED_ALARM.
     */
    public static final int SYNC_CANCEL_ALL_WORKING = -1;
    /**
     * 配置改变
     */
    public static final int SYNC_CONFIG_CHANGE = 1;
    /**
     * 网络连接
     */
    public static final int SYNC_NETWORK_CONNECTED = 2;
    /**
     * 定时任务
     */
    public static final int SYNC_ON_TIMER = 3;
    /**
     * 账户改变
     */
    public static final int SYNC_ACCOUNT_CHANGED = 4;

    /**
     * systemSyncAdapter发起
     */
    public static final int SYNC_ADAPTER_PERFORMED = 5;

    /**
     * systemSyncAdapter 闹钟触发的方式
     */
    public static final int SYNC_ADAPTER_PERFORMED_ALARM = 6;

    /**
     * 绑定
     */
    public static final int SYNC_FOR_BIND_SERVICE = 7;

    /**
     * 所有模块sync开启
     */
    public static final int SYNC_ALL_ENABLE_FOR_JOBSERVICE = 8;

    /**
     * 所有config发生了改变
     */
    public static final int SYNC_ALL_CONFIG_CHANAGE = 9;

    /**
     * ACTION and AppPackageName together form the explicit intent used both for binding in
     * SyncServiceHandler and for startSyncService.
     */
    public static final String ACTION = "nubia.cloud.sync.SyncManager";
    /**
     * KEY_MODULE_TOKEN and KEY_SYNC_CONDITION are intent extras set by startSyncService, while
     * KEY_IS_SYNC_ENABLE, KEY_IS_WAIT_SYNC, KEY_SYNC_LAST_VERSION and KEY_LAST_SYNC_TIME are
     * preference keys used by SyncModuleCtrl.
     */
    public static final String KEY_SYNC_MODULE = "key_sync_module";
    public static final String KEY_MODULE_TOKEN = "key_module_token";
    public static final String KEY_LAST_SYNC_TIME = "last_sync_time";
    public static final String KEY_SYNC_CONDITION = "key_sync_condition";
    public static final String KEY_IS_SYNC_ENABLE = "key_is_sync_enable";
    public static final String KEY_IS_WAIT_SYNC = "key_is_wait_sync";
    public static final String KEY_SYNC_LAST_VERSION = "sync_last_version";
    public static final String KEY_SYNC_TYPE_VALUE = "key_sync_type_value";
    public static final String AppPackageName = "com.talletia.cloud";

    public SyncManager(Context context) {
        super(context, new SyncServiceHandler(context));
    }

    /**
     * Sends the enum's int value rather than the enum itself; a new stub is created for each call,
     * so this request's callbacks reach only this listener.
     */
    public void sync(SyncType syncType, SyncListener callback) throws RemoteException {
        try {
            getService().syncByType(syncType.intValue(), new ISyncCallbackIml(callback));
        } catch (RemoteException ex) {
            // The base class is told about the failure before the rethrow, so both the connection
            // holder and the caller see it; the same pattern is repeated in every remote method
            // here.
            onRemoteExceptionOccurred(ex);
            throw ex;
        }
    }

    public void sync(String moduleToken, SyncListener callback) throws RemoteException {
        try {
            getService().syncByModuleToken(moduleToken, new ISyncCallbackIml(callback));
        } catch (RemoteException ex) {
            onRemoteExceptionOccurred(ex);
            throw ex;
        }
    }

    public void sync(SyncModule syncModule, SyncListener callback) throws RemoteException {
        try {
            getService().sync(syncModule, new ISyncCallbackIml(callback));
        } catch (RemoteException ex) {
            onRemoteExceptionOccurred(ex);
            throw ex;
        }
    }

    /**
     * Returns true without a remote call when the same token and listener pair is already in the
     * map, and stores the stub only after the service accepts it, so a refused registration can be
     * retried.
     */
    public boolean regeditSyncListener(String token, SyncListener listener) throws RemoteException {
        try {
            // The sum is computed in int and then widened, so it can wrap; for example, token hash
            // 5 plus listener hash 7 gives key 12, and any other pair summing to 12 counts as the
            // same registration.
            long hash = token.hashCode() + listener.hashCode();
            if (!mISyncCallbackImls.containsKey(hash)) {
                // 注册第一次去初始化
                ISyncCallbackIml iml = new ISyncCallbackIml(listener);
                // 注册ISyncCallback.Stub
                if (getService().regeditSyncListener(token, iml)) {
                    mISyncCallbackImls.put(hash, iml);
                    return true;
                } else {
                    return false;
                }
            } else {
                // 之前注册过直接返回true
                return true;
            }
        } catch (RemoteException ex) {
            onRemoteExceptionOccurred(ex);
            throw ex;
        }
    }

    /**
     * Returns false when no stub was stored for the pair or when the service refuses; in the
     * refused case the entry stays in the map.
     */
    public boolean unregeditSyncListener(String token, SyncListener listener) throws RemoteException {
        try {
            // 获取存的对象
            long hash = token.hashCode() + listener.hashCode();
            ISyncCallbackIml iml = mISyncCallbackImls.get(hash);
            if (iml != null && getService().unregeditSyncListener(token, iml)) {
                mISyncCallbackImls.remove(hash);
                return true;
            }
            return false;
        } catch (RemoteException ex) {
            onRemoteExceptionOccurred(ex);
            throw ex;
        }
    }

    public long getLastSyncTime(String token) throws RemoteException {
        try {
            return getService().getLastSyncTime(token);
        } catch (RemoteException ex) {
            onRemoteExceptionOccurred(ex);
            throw ex;
        }
    }

    /**
     * Binder-side callback object passed to the service, which invokes these methods remotely;
     * each method forwards to the wrapped listener and tolerates a null listener.
     */
    private static class ISyncCallbackIml extends ISyncCallback.Stub {

        private final SyncListener mSyncListener;

        public ISyncCallbackIml(SyncListener l) {
            mSyncListener = l;
        }

        @Override
        public long progressInterval() {
            // With no listener, an interval of 0 is reported back to the service.
            if (null == mSyncListener) {
                return 0;
            }
            return mSyncListener.progressInterval();
        }

        @Override
        public void onProgress(SyncStatus status) {
            if (mSyncListener != null) {
                mSyncListener.onProgress(status);
            }
        }

        @Override
        public void onException(int errorCode, String errorDesc) {
            if (mSyncListener != null) {
                mSyncListener.onException(errorCode, errorDesc);
            }
        }

        @Override
        public void onComplete(SyncStatus status) {
            if (mSyncListener != null) {
                mSyncListener.onComplete(status);
            }
        }
    }

    /**
     * Returns silently for an empty token or a negative time; a time of 0 is allowed and leads to
     * an immediate start.
     */
    public static void startSyncService(Context context, String moduleToken, int time, TimeUnit timeUnit,
                                        boolean setRepeatingAlarm) {
        if (TextUtils.isEmpty(moduleToken) || (time < 0)) {
            return;
        }
        Intent syncService = new Intent(SyncManager.ACTION);
        syncService.setPackage(SyncManager.AppPackageName);
        Bundle data = new Bundle();
        data.putString(SyncManager.KEY_MODULE_TOKEN, moduleToken);
        // For example, 2 MINUTES gives 120000 ms, which takes the alarm path when repeating is
        // requested, while 30 SECONDS gives 30000 ms, which starts the service directly even if
        // repeating was asked for.
        long syncTime = timeUnit.toMillis(time);
        // 重复闹钟的间隔至少为一分钟
        if (setRepeatingAlarm && (syncTime >= 60000L)) {
            data.putInt(SyncManager.KEY_SYNC_CONDITION, SyncManager.SYNC_ADAPTER_PERFORMED_ALARM);
            syncService.putExtras(data);
            // On the alarm path, nothing is started now; the filled intent and interval are handed
            // to SyncCommonAlarmManager.
            SyncCommonAlarmManager.setSyncRepeatAlarmForService(context, syncTime, syncService);
        } else {
            data.putInt(SyncManager.KEY_SYNC_CONDITION, SyncManager.SYNC_ADAPTER_PERFORMED);
            syncService.putExtras(data);
            try {
                // startService can throw, for example IllegalStateException while the app is in
                // the background on newer Android; the exception is only printed, so the caller
                // gets no signal.
                context.startService(syncService);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
