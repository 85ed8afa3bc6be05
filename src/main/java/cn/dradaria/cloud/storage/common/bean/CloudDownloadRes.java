package cn.dradaria.cloud.storage.common.bean;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Result bean of the storage engine for one offline download task request. The cloud app fills the fields; they
 * travel in a Bundle.
 */
public class CloudDownloadRes implements Parcelable {

    private final Bundle mData;

    public CloudDownloadRes() {
        this(new Bundle());
    }

    public CloudDownloadRes(Bundle data) {
        mData = data != null ? data : new Bundle();
    }

    protected CloudDownloadRes(Parcel in) {
        this(in.readBundle(CloudDownloadRes.class.getClassLoader()));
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
        return "CloudDownloadRes" + mData;
    }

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
