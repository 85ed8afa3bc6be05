/*
 * Stand-in for cn.dradaria.upgrade.api.NubiaUpgradeManager of the vendor upgrade SDK, written
 * from its callers in this project. The upgrade server is not part of this project: a version
 * check always reports that there is no new version, so nothing is downloaded or installed.
 */
package cn.dradaria.upgrade.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import cn.dradaria.upgrade.http.IDownLoadListener;
import cn.dradaria.upgrade.http.IGetVersionListener;
import cn.dradaria.upgrade.model.VersionData;

/**
 * Checks for, downloads and installs new versions of the app.
 */
public class NubiaUpgradeManager {
    private static NubiaUpgradeManager sInstance;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final List<IDownLoadListener> mDownloadListeners = new ArrayList<>();
    private NubiaUpdateConfiguration mConfiguration;
    private boolean mDebug;

    private NubiaUpgradeManager() {
    }

    /** The one manager of the process. */
    public static synchronized NubiaUpgradeManager getInstance(Context context, String appKey, String secretKey) {
        if (sInstance == null) {
            sInstance = new NubiaUpgradeManager();
        }
        return sInstance;
    }

    public void debug(boolean debug) {
        mDebug = debug;
    }

    public void setConfiguration(NubiaUpdateConfiguration configuration) {
        mConfiguration = configuration;
    }

    /** Reports on the main thread, later, that there is no new version. */
    public void getVersion(Context context, final IGetVersionListener listener) {
        mMainHandler.post(listener::onGetNoVersion);
    }

    public void addDownLoadListener(IDownLoadListener listener) {
        if (!mDownloadListeners.contains(listener)) {
            mDownloadListeners.add(listener);
        }
    }

    public void removeDownloadListener(IDownLoadListener listener) {
        mDownloadListeners.remove(listener);
    }

    /** No version is ever offered here, so there is nothing to download. */
    public void startDownload(Context context, VersionData versionData) {
    }

    /** Whether the version's package has been downloaded: never here. */
    public boolean isApkExist(VersionData versionData) {
        return false;
    }

    /** Nothing is downloaded here, so there is nothing to install. */
    public void install(Context context, VersionData versionData) {
    }
}
