/*
 * Returns one cloud file, from a cloud match or a new folder, in a Bundle that BundleBean writes
 * to the parcel whole.
 */
package cn.dradaria.cloud.storage.common.bean;

import android.os.Bundle;
import android.os.Parcel;

/**
 * Result bean of the storage engine for one cloud file. The cloud app fills the fields; they
 * travel in a Bundle.
 */
public class FileInfoRes extends BundleBean {

    public FileInfoRes() {
        this(new Bundle());
    }

    public FileInfoRes(Bundle data) {
        // Keeps the Bundle passed in, not a copy; a null Bundle becomes an empty one.
        super(data);
    }

    protected FileInfoRes(Parcel in) {
        this(in.readBundle(FileInfoRes.class.getClassLoader()));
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
