package cn.dradaria.cloud.storage.common.bean;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Result bean of the storage engine for one cloud file. The cloud app fills the fields; they
 * travel in a Bundle.
 */
public class FileInfoRes implements Parcelable {

    private final Bundle mData;

    public FileInfoRes() {
        this(new Bundle());
    }

    public FileInfoRes(Bundle data) {
        mData = data != null ? data : new Bundle();
    }

    protected FileInfoRes(Parcel in) {
        this(in.readBundle(FileInfoRes.class.getClassLoader()));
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
        return "FileInfoRes" + mData;
    }

    public static final Creator<FileInfoRes> CREATOR = new Creator<FileInfoRes>() {
        @Override
        public FileInfoRes createFromParcel(Parcel source) {
            return new FileInfoRes(source);
        }

        @Override
        public FileInfoRes[] newArray(int size) {
            return new FileInfoRes[size];
        }
    };
}
