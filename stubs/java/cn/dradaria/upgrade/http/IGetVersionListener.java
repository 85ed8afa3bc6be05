/*
 * Stand-in for cn.dradaria.upgrade.http.IGetVersionListener of the vendor upgrade SDK, written
 * from its callers in this project.
 */
package cn.dradaria.upgrade.http;

import cn.dradaria.upgrade.model.VersionData;

/**
 * Result of a version check.
 */
public interface IGetVersionListener {
    void onGetNewVersion(VersionData versionData);

    void onGetNoVersion();

    void onError(int errorCode);
}
