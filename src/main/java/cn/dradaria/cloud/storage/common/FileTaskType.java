/*
 * Selects upload, download or both task sets; intValue gives the int the engine's all-task methods
 * take, with ALL giving 2.
 */
package cn.dradaria.cloud.storage.common;

/**
 * Which transfer tasks an all-task call applies to.
 */
public enum FileTaskType {
    UPLOAD(0),
    DOWNLOAD(1),
    ALL(2);

    private final int mValue;

    FileTaskType(int value) {
        mValue = value;
    }

    /**
     * The value sent to the storage service.
     */
    public int intValue() {
        return mValue;
    }
}
