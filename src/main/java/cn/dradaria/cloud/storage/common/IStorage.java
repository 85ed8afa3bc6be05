/*
 * Client-facing set of cloud drive calls that mirrors IStorageEngine with Java types in place of
 * binder ones. SimpleListener and ProgressListener stand where the engine takes
 * IStorageEngineCallback and IFileTaskCallback, and MediaType, UpDownloadPolicy and FileTaskType
 * stand where it takes ints. Argument order otherwise follows the engine method of the same name.
 * The engine's queryRemoteFileList and getStorageEngineVersion have no counterpart here, and close
 * exists only here.
 */
package cn.dradaria.cloud.storage.common;

import cn.dradaria.cloud.storage.common.account.AuthReq;
import cn.dradaria.cloud.storage.common.account.PCSAccountInfo;
import cn.dradaria.cloud.storage.common.bean.CloudDownloadListRes;
import cn.dradaria.cloud.storage.common.bean.CloudDownloadQueryProgressRes;
import cn.dradaria.cloud.storage.common.bean.CloudDownloadQueryStatusRes;
import cn.dradaria.cloud.storage.common.bean.CloudDownloadRes;
import cn.dradaria.cloud.storage.common.bean.DiffRes;
import cn.dradaria.cloud.storage.common.bean.FileInfoRes;
import cn.dradaria.cloud.storage.common.bean.FileTransferTask;
import cn.dradaria.cloud.storage.common.bean.FromToInfo;
import cn.dradaria.cloud.storage.common.bean.FromToRes;
import cn.dradaria.cloud.storage.common.bean.ListInfoRes;
import cn.dradaria.cloud.storage.common.bean.MetaRes;
import cn.dradaria.cloud.storage.common.bean.QuotaRes;
import cn.dradaria.cloud.storage.common.bean.SimpleRes;
import cn.dradaria.cloud.storage.common.bean.ThumbnailRes;
import cn.dradaria.cloud.utils.ProgressListener;
import cn.dradaria.cloud.utils.SimpleListener;

import java.util.List;

/**
 * Operations on the cloud drive. Each answers through its listener; transfers report through a
 * ProgressListener.
 */
public interface IStorage {

    void loginPCS(AuthReq authReq, SimpleListener<PCSAccountInfo> simpleRequest);

    void getQuota(SimpleListener<QuotaRes> simpleRequest);

    /**
     * The quota comes after the listener, the same order in which the engine's updateQuota writes
     * callback and quota.
     */
    void updateQuota(SimpleListener<QuotaRes> simpleRequest, long quota);

    void deleteFiles(List<String> files, SimpleListener<SimpleRes> simpleRequest);

    void makeDir(String dir, SimpleListener<FileInfoRes> simpleRequest);

    void getFileMeta(String path, boolean showDir, SimpleListener<MetaRes> simpleRequest);

    void getFileList(String sortBy, String dir, String order, SimpleListener<ListInfoRes> simpleRequest);

    /**
     * MediaType replaces the engine's int mediaType; size and offset follow it in the engine's
     * order.
     */
    void getMediaStreamList(MediaType fileType, int size, int offset, SimpleListener<ListInfoRes> simpleRequest);

    void moveFiles(List<FromToInfo> fromToInfos, SimpleListener<FromToRes> simpleRequest);

    void renameFiles(List<FromToInfo> fromToInfos, SimpleListener<FromToRes> simpleRequest);

    void copyFiles(List<FromToInfo> fromToInfos, SimpleListener<FromToRes> simpleRequest);

    void search(String sortBy, String dir, boolean needDetail, boolean fuzzyMatch, SimpleListener<ListInfoRes> simpleRequest);

    void thumbnail(String path, int type, int width, int height, SimpleListener<ThumbnailRes> simpleRequest);

    void diffWithCursor(String cursor, SimpleListener<DiffRes> simpleRequest);

    void addCloudDownloadTask(String originUrl, String remotePath, long modifyMtime, long originMtime,
                              String callBackUrl, SimpleListener<CloudDownloadRes> simpleRequest);

    void getCloudDownloadTaskList(int start, int limit, int orderBy, boolean desc,
                                  SimpleListener<CloudDownloadListRes> simpleRequest);

    void queryCloudDownloadTaskStatus(List<String> taskIds, SimpleListener<CloudDownloadQueryStatusRes> simpleRequest);

    void queryCloudDownloadTaskProgress(List<String> taskIds, SimpleListener<CloudDownloadQueryProgressRes> simpleRequest);

    void cancelCloudDownloadTask(String taskId, SimpleListener<CloudDownloadRes> simpleRequest);

    /**
     * Takes two listeners because the engine call carries two binders. The SimpleListener pairs
     * with the IStorageEngineCallback for the list, and the ProgressListener pairs with the
     * IFileTaskCallback.
     */
    void getFileTaskList(SimpleListener<List<FileTransferTask>> simpleRequest, ProgressListener<FileTransferTask> listener);

    /**
     * There is no SimpleListener here, because the engine's downloadFile takes only an
     * IFileTaskCallback, which FileTaskCallbackIml can build from the ProgressListener.
     */
    void downloadFile(List<FileTransferTask> fileTaskList, ProgressListener<FileTransferTask> listener);

    void uploadFile(List<FileTransferTask> fileTaskList, ProgressListener<FileTransferTask> listener);

    /**
     * The policy enum stands where the engine's cloudMatch takes an int, placed between the task
     * and the callback.
     */
    void cloudMatch(FileTransferTask fileTask, FileTransferTask.UpDownloadPolicy policy, SimpleListener<FileInfoRes> simpleRequest);

    void pauseTask(FileTransferTask fileTask, ProgressListener<FileTransferTask> listener);

    void restartTask(FileTransferTask fileTask, ProgressListener<FileTransferTask> listener);

    void removeTask(FileTransferTask fileTask, ProgressListener<FileTransferTask> listener);

    /**
     * The engine's pauseAllTask takes an int, which FileTaskType.intValue supplies: ALL gives 2,
     * DOWNLOAD 1 and UPLOAD 0.
     */
    void pauseAllTask(FileTaskType taskType, ProgressListener<FileTransferTask> listener);

    void removeAllTask(FileTaskType taskType, ProgressListener<FileTransferTask> listener);

    void restartAllTask(FileTaskType taskType, ProgressListener<FileTransferTask> listener);

    /**
     * Answers with a ListInfoRes, the same result type as getFileList and search.
     */
    void checkCloudFilesExit(List<String> list, SimpleListener<ListInfoRes> simpleRequest);

    /**
     * Releases this handle.
     */
    void close();
}
