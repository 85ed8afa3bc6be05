/*
 * Answer to adding or cancelling one offline download task, as both callback methods receive it;
 * the data lives only in its Bundle.
 */
package cn.dradaria.cloud.storage.common.bean;

import android.os.Bundle;
import android.os.Parcel;

/**
 * Result bean of the storage engine for one offline download task request. The cloud app fills the fields; they
 * travel in a Bundle.
 */
public class CloudDownloadRes extends BundleBean {

    public CloudDownloadRes() {
        this(new Bundle());
    }

    public CloudDownloadRes(Bundle data) {
        super(data);
    }

    protected CloudDownloadRes(Parcel in) {
        this(in.readBundle(CloudDownloadRes.class.getClassLoader()));
    }

    /**
     * createFromParcel reads back the Bundle that writeToParcel wrote; newArray only allocates and
     * fills no slots.
     */
    public static final Creator<CloudDownloadRes> CREATOR = new Creator<CloudDownloadRes>() {
        @Override
        public CloudDownloadRes createFromParcel(Parcel source) {
            return new CloudDownloadRes(source);
        }

        @Override
        public CloudDownloadRes[] newArray(int size) {
            return new CloudDownloadRes[size];
        }
    };
}
