/*
 * Adapts a ProgressListener to the IFileTaskCallback binder, so transfer updates the service sends
 * arrive at that listener.
 */
package cn.dradaria.cloud.storage.common;

import cn.dradaria.cloud.storage.common.bean.FileTransferTask;
import cn.dradaria.cloud.utils.ProgressListener;

/**
 * Callback binder that hands the service's task updates to a ProgressListener.
 */
class FileTaskCallbackIml extends IFileTaskCallback.Stub {

    private final ProgressListener<FileTransferTask> mListener;

    FileTaskCallbackIml(ProgressListener<FileTransferTask> listener) {
        mListener = listener;
    }

    @Override
    public void onProgress(FileTransferTask task) {
        // A null listener drops updates quietly. Calls from another process run on a binder
        // thread, not the main thread.
        if (mListener != null) {
            mListener.onProgress(task);
        }
    }
}
