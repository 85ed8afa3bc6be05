/*
 * Backends the service can run; intValue, not the ordinal, is what IStorageEngineHandler puts in
 * the bind intent.
 */
package cn.dradaria.cloud.storage.common;

/**
 * Cloud drive backends the storage service can use.
 */
public enum StorageEngineType {
    BAIDU_PCS(0);

    private final int mValue;

    StorageEngineType(int value) {
        mValue = value;
    }

    /**
     * The value sent to the storage service.
     */
    public int intValue() {
        return mValue;
    }
}
