/*
 * Stand-in for cn.dradaria.upgrade.http.IDownLoadListener of the vendor upgrade SDK, written
 * from its callers in this project.
 */
package cn.dradaria.upgrade.http;

/**
 * Progress of a version download.
 */
public interface IDownLoadListener {
    void onStartDownload();

    void onDownloadProgress(int progress);

    void onDownloadPause();

    void onResumeDownload();

    void onDownloadComplete(String filePath);

    void onDownloadError(int errorCode);
}
