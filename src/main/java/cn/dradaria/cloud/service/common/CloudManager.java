/*
 * Wraps the remote cloud service as a local client. Each query asks the inherited getService for
 * the ICloudManager and forwards exactly one call to it. The constructor hands IPCClient a
 * CloudServiceHandler, which supplies the intent used to reach the service and turns its binder
 * into an ICloudManager. A RemoteException never escapes a query: it is passed to
 * onRemoteExceptionOccurred, and the call returns an empty list or null instead. The static
 * package check needs no connection.
 */
package cn.dradaria.cloud.service.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.RemoteException;

import cn.dradaria.cloud.utils.ipcclient.IPCClient;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * 云端服务的客户端，通过IPC获取各模块信息
 */
public class CloudManager extends IPCClient<ICloudManager> {

    /**
     * 启动服务的action
     */
    public static final String ACTION = "nubia.cloud.CloudManager";
    
    public static final String KEY_CLOUD_SESSION = "cloud_session";
    /**
     * 本地唯一记录的唯一标记码
     */
    public static final String KEY_UNIQUE_CODE = "unique_code";
    /**
     * 用于判断是否中兴版本的包名
     */
    private static final String ZTE_ACCOUNT_PKG_NAME = "org.zx.AuthComp";
    /**
     * 云端服务所在的包名
     */
    public static final String AppPackageName = "com.talletia.cloud";

    public CloudManager(Context context) {

        // The handler fixes which service is reached and how its binder is wrapped.
        super(context, new CloudServiceHandler(context));
    }

    /**
     * 获取所有界面和云端交互的modules
     */
    public List<SurfaceModule> getSurfaceModules() {
        try {
            return this.getService().getSurfaceModules();
        } catch (RemoteException e) {
            // On failure the caller gets the immutable shared empty list, so it must not add to
            // the result.
            onRemoteExceptionOccurred(e);
            return Collections.emptyList();
        }
    }
    /**
     * 其他同步模块
     */
    public List<SyncModule> getSyncModules() {
        try {
            return this.getService().getSyncModules();
        } catch (RemoteException e) {
            onRemoteExceptionOccurred(e);
            return Collections.emptyList();
        }
    }
    /**
     * 返回所有的module
     */
    public List<Module> getAllModules() {
        try {
            return this.getService().getAllModules();
        } catch (RemoteException e) {
            onRemoteExceptionOccurred(e);
            return Collections.emptyList();
        }
    }
    /**
     * 根据同步类型获取同步模块
     */
    public SyncModule findSyncModule(SyncType type) {
        try {
            // A null type throws NullPointerException before the call; only RemoteException is
            // turned into null.
            return this.getService().findSyncModule(type.intValue());
        } catch (RemoteException e) {
            onRemoteExceptionOccurred(e);
            return null;
        }
    }
    /**
     * 根据模块名（类实体）返回模块
     */
    public Module findModule(String className) {
        try {
            // A null name throws NullPointerException here, before any remote call and outside the
            // catch.
            return this.getService().findModule(Objects.requireNonNull(className));
        } catch (RemoteException e) {
            onRemoteExceptionOccurred(e);
            return null;
        }
    }

    /**
     * 判断是否中兴版本
     */
    public static boolean isInZteRom(Context context) {

        boolean isInZte = false;
        try {
            // An absent package makes getPackageInfo throw NameNotFoundException, so the flag
            // stays false; an installed one returns a non-null PackageInfo.
            if (context.getPackageManager().getPackageInfo(ZTE_ACCOUNT_PKG_NAME, PackageManager.GET_META_DATA) != null) {
                isInZte = true;
            }
        } catch (PackageManager.NameNotFoundException e) {

        }
        return isInZte;
    }

}
