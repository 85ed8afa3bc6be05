package cn.dradaria.cloud.sync.common;

/**
 * Sync status listener interface for application layer.
 *
 * <p>
 * {@link #onProgress(SyncStatus)} is invoked every
 * {@link #progressInterval()} seconds, implementation classes should
 * release this callback in {@link #onComplete(SyncStatus)}
 * </p>
 *
 */
public interface SyncListener {
    /**
     * Called while sync is in progress, implementation dominate the process
     * interval.
     *
     * @param status
     *            sync progress status.
     */
    void onProgress(SyncStatus status);

    /**
     * Called before the interval method is invoked, the return value must be
     * positive.
     *
     * @return progress interval in second unit.
     */
    long progressInterval();

    /**
     * Called after current task fully completed.
     *
     * @param status
     *            sync status, implementation should release the object.
     */
    void onComplete(SyncStatus status);

    /**
     * If exception occurred while performing sync action, implementation class
     * must release the callback.
     *
     * @param module
     *            module defined type key.
     * @param reason
     *            exception reason.
     */
    void onException(int module, String reason);
}
