/*
 * Carries the offline download task list back from the storage service; all its fields sit in the
 * Bundle kept by BundleBean, and CREATOR rebuilds it on the receiving side from the parcelled
 * Bundle.
 */
package cn.dradaria.cloud.storage.common.bean;

import android.os.Bundle;
import android.os.Parcel;

/**
 * Result bean of the storage engine for the list of offline download tasks. The cloud app fills the fields; they
 * travel in a Bundle.
 */
public class CloudDownloadListRes extends BundleBean {

    public CloudDownloadListRes() {
        this(new Bundle());
    }

    /**
     * Wraps the given Bundle itself rather than a copy, so later edits show through getData.
     */
    public CloudDownloadListRes(Bundle data) {
        super(data);
    }

    protected CloudDownloadListRes(Parcel in) {
        this(in.readBundle(CloudDownloadListRes.class.getClassLoader()));
    }

    public static final Creator<CloudDownloadListRes> CREATOR = new Creator<CloudDownloadListRes>() {
        @Override
        public CloudDownloadListRes createFromParcel(Parcel source) {
            return new CloudDownloadListRes(source);
        }

        @Override
        public CloudDownloadListRes[] newArray(int size) {
            return new CloudDownloadListRes[size];
        }
    };
}
