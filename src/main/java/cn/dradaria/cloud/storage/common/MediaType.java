/*
 * Media kinds for stream list requests; each carries an explicit int for the storage service, so
 * reordering the constants does not change what is sent.
 */
package cn.dradaria.cloud.storage.common;

/**
 * Kinds of media a stream list is asked for.
 */
public enum MediaType {
    IMAGE(0),
    VIDEO(1),
    AUDIO(2),
    DOCUMENT(3);

    private final int mValue;

    MediaType(int value) {
        mValue = value;
    }

    /**
     * The value sent to the storage service.
     */
    public int intValue() {
        return mValue;
    }
}
