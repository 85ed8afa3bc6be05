package cn.dradaria.cloud.storage.common.bean;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One upload or download task of the storage engine. The cloud app fills the fields; they travel
 * in a Bundle.
 */
public class FileTransferTask implements Parcelable {

    private final Bundle mData;

    public FileTransferTask() {
        this(new Bundle());
    }

    public FileTransferTask(Bundle data) {
        mData = data != null ? data : new Bundle();
    }

    protected FileTransferTask(Parcel in) {
        this(in.readBundle(FileTransferTask.class.getClassLoader()));
    }

    public Bundle getData() {
        return mData;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeBundle(mData);
    }

    @Override
    public String toString() {
        return "FileTransferTask" + mData;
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
