/*
 * Carries the status of offline download tasks; like its sibling beans it keeps no fields of its
 * own and writes only its Bundle to the parcel.
 */
package cn.dradaria.cloud.storage.common.bean;

import android.os.Bundle;
import android.os.Parcel;

/**
 * Result bean of the storage engine for the status of offline download tasks. The cloud app fills the fields; they
 * travel in a Bundle.
 */
public class CloudDownloadQueryStatusRes extends BundleBean {

    /**
     * Starts empty; the cloud app adds fields through getData, which returns this same Bundle.
     */
    public CloudDownloadQueryStatusRes() {
        this(new Bundle());
    }

    public CloudDownloadQueryStatusRes(Bundle data) {
        super(data);
    }

    protected CloudDownloadQueryStatusRes(Parcel in) {
        this(in.readBundle(CloudDownloadQueryStatusRes.class.getClassLoader()));
    }

    public static final Creator<CloudDownloadQueryStatusRes> CREATOR = new Creator<CloudDownloadQueryStatusRes>() {
        @Override
        public CloudDownloadQueryStatusRes createFromParcel(Parcel source) {
            return new CloudDownloadQueryStatusRes(source);
        }

        @Override
        public CloudDownloadQueryStatusRes[] newArray(int size) {
            return new CloudDownloadQueryStatusRes[size];
        }
    };
}
