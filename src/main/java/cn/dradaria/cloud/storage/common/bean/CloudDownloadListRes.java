package cn.dradaria.cloud.storage.common.bean;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Result bean of the storage engine for the list of offline download tasks. The cloud app fills the fields; they
 * travel in a Bundle.
 */
public class CloudDownloadListRes implements Parcelable {

    private final Bundle mData;

    public CloudDownloadListRes() {
        this(new Bundle());
    }

    public CloudDownloadListRes(Bundle data) {
        mData = data != null ? data : new Bundle();
    }

    protected CloudDownloadListRes(Parcel in) {
        this(in.readBundle(CloudDownloadListRes.class.getClassLoader()));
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
        return "CloudDownloadListRes" + mData;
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
