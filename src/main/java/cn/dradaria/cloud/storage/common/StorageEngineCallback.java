/*
 * Base callback binder that a storage request hands to the engine so the service can report back.
 * Every result method is an empty no-op, so a request subclasses this and overrides only the
 * method that carries its answer; results sent to any other method are dropped silently.
 * onException forwards the error code and message to the listener given at construction, if there
 * is one.
 */
package cn.dradaria.cloud.storage.common;

import cn.dradaria.cloud.storage.common.account.PCSAccountInfo;
import cn.dradaria.cloud.storage.common.bean.CloudDownloadListRes;
import cn.dradaria.cloud.storage.common.bean.CloudDownloadQueryProgressRes;
import cn.dradaria.cloud.storage.common.bean.CloudDownloadQueryStatusRes;
import cn.dradaria.cloud.storage.common.bean.CloudDownloadRes;
import cn.dradaria.cloud.storage.common.bean.DiffRes;
import cn.dradaria.cloud.storage.common.bean.FileInfoRes;
import cn.dradaria.cloud.storage.common.bean.FileTransferTask;
import cn.dradaria.cloud.storage.common.bean.FromToRes;
import cn.dradaria.cloud.storage.common.bean.ListInfoRes;
import cn.dradaria.cloud.storage.common.bean.MetaRes;
import cn.dradaria.cloud.storage.common.bean.QuotaRes;
import cn.dradaria.cloud.storage.common.bean.SimpleRes;
import cn.dradaria.cloud.storage.common.bean.ThumbnailRes;
import cn.dradaria.cloud.utils.SimpleListener;

import java.util.List;

/**
 * Callback binder for one storage request. Every result method does nothing; each request
 * overrides the one that answers it. Errors go to the listener.
 */
class StorageEngineCallback extends IStorageEngineCallback.Stub {

    /**
     * Only onException is called on it here, so a listener of any result type fits; null is
     * allowed.
     */
    private final SimpleListener<?> mListener;

    StorageEngineCallback(SimpleListener<?> listener) {
        mListener = listener;
    }

    /**
     * Like every result method below, empty here; a request that expects this result must override
     * it, or the answer is lost.
     */
    @Override
    public void onAddCloudDownloadTask(CloudDownloadRes cloudDownloadRes) {
    }

    @Override
    public void onCancelCloudDownloadTask(CloudDownloadRes cloudDownloadRes) {
    }

    @Override
    public void onCheckCloudFilesExit(ListInfoRes listInfoRes) {
    }

    @Override
    public void onCloudMatch(FileInfoRes fileInfoRes) {
    }

    @Override
    public void onCopyFiles(FromToRes fromToRes) {
    }

    @Override
    public void onDeleteFiles(SimpleRes simpleRes) {
    }

    @Override
    public void onDiffWithCursor(DiffRes diffRes) {
    }

    /**
     * Hands the error to the listener.
     */
    @Override
    public void onException(int code, String msg) {
        // With a null listener the error is dropped, so callers that ignore failures may pass
        // null.
        if (mListener != null) {
            mListener.onException(code, msg);
        }
    }

    @Override
    public void onGetCloudDownloadTaskList(CloudDownloadListRes cloudDownloadListRes) {
    }

    @Override
    public void onGetFileList(ListInfoRes listInfoRes) {
    }

    @Override
    public void onGetFileMeta(MetaRes metaRes) {
    }

    /**
     * Unlike the other results, the task list arrives as a plain list of FileTransferTask beans
     * rather than one result bean.
     */
    @Override
    public void onGetFileTaskListFinished(List<FileTransferTask> list) {
    }

    @Override
    public void onGetQuota(QuotaRes quotaRes) {
    }

    @Override
    public void onLogin(PCSAccountInfo pCSAccountInfo) {
    }

    @Override
    public void onMakeDir(FileInfoRes fileInfoRes) {
    }

    @Override
    public void onMoveFiles(FromToRes fromToRes) {
    }

    @Override
    public void onQueryCloudDownloadTaskProgress(CloudDownloadQueryProgressRes cloudDownloadQueryProgressRes) {
    }

    @Override
    public void onQueryCloudDownloadTaskStatus(CloudDownloadQueryStatusRes cloudDownloadQueryStatusRes) {
    }

    @Override
    public void onRenameFiles(FromToRes fromToRes) {
    }

    @Override
    public void onSearch(ListInfoRes listInfoRes) {
    }

    @Override
    public void onStreamWithMediaType(ListInfoRes listInfoRes) {
    }

    @Override
    public void onThumbnail(ThumbnailRes thumbnailRes) {
    }
}
