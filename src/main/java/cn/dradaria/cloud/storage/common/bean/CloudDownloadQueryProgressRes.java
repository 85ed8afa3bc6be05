/*
 * Carries the progress of offline download tasks in a Bundle; it crosses processes as a
 * StorageEngineCallback argument, and CREATOR turns the parcel back into this type by reading that
 * Bundle.
 */
package cn.dradaria.cloud.storage.common.bean;

import android.os.Bundle;
import android.os.Parcel;

/**
 * Result bean of the storage engine for the progress of offline download tasks. The cloud app fills the fields; they
 * travel in a Bundle.
 */
public class CloudDownloadQueryProgressRes extends BundleBean {

    public CloudDownloadQueryProgressRes() {
        this(new Bundle());
    }

    public CloudDownloadQueryProgressRes(Bundle data) {
        super(data);
    }

    protected CloudDownloadQueryProgressRes(Parcel in) {
        // Reads with this class's loader so the Bundle can later unparcel its contents; a null
        // Bundle ends up empty.
        this(in.readBundle(CloudDownloadQueryProgressRes.class.getClassLoader()));
    }

    public static final Creator<CloudDownloadQueryProgressRes> CREATOR = new Creator<CloudDownloadQueryProgressRes>() {
        @Override
        public CloudDownloadQueryProgressRes createFromParcel(Parcel source) {
            return new CloudDownloadQueryProgressRes(source);
        }

        @Override
        public CloudDownloadQueryProgressRes[] newArray(int size) {
            return new CloudDownloadQueryProgressRes[size];
        }
    };
}
