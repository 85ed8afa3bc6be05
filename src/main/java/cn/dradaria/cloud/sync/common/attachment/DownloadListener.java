/*
 * Receives download progress: status is one of the STATE_TASK constants, total and process give
 * the progress values, and result holds the record.
 */
package cn.dradaria.cloud.sync.common.attachment;

public interface DownloadListener<Result> {

    int STATE_TASK_RUNNING = 0x65;
    int STATE_TASK_FAILED = 0x67;
    int STATE_TASK_DONE = 0x6a;
    int STATE_TASK_CANCELLED = 0x6e;
    int STATE_TASK_REMOVE = 0x70;

    void onStatus(int status, long total, long process, Result result);
}
