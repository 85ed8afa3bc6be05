/*
 * Bundle-backed transfer task bean, parcelled like the other BundleBean subclasses, plus the
 * policy enum whose int value says how a clash with an existing target is handled.
 */
package cn.dradaria.cloud.storage.common.bean;

import android.os.Bundle;
import android.os.Parcel;

/**
 * One upload or download task of the storage engine. The cloud app fills the fields; they travel
 * in a Bundle.
 */
public class FileTransferTask extends BundleBean {

    public FileTransferTask() {
        this(new Bundle());
    }

    public FileTransferTask(Bundle data) {
        super(data);
    }

    protected FileTransferTask(Parcel in) {
        this(in.readBundle(FileTransferTask.class.getClassLoader()));
    }

    public static final Creator<FileTransferTask> CREATOR = new Creator<FileTransferTask>() {
        @Override
        public FileTransferTask createFromParcel(Parcel source) {
            return new FileTransferTask(source);
        }

        @Override
        public FileTransferTask[] newArray(int size) {
            return new FileTransferTask[size];
        }
    };

    /**
     * What a transfer does when the target already exists.
     */
    public enum UpDownloadPolicy {
        /**
         * Explicit values, not ordinals, go to the service, so the constants can be reordered
         * without changing what is sent.
         */
        OVERWRITE(0),
        RENAME(1),
        SKIP(2);

        private final int mValue;

        UpDownloadPolicy(int value) {
            mValue = value;
        }

        public int intValue() {
            return mValue;
        }
    }
}
