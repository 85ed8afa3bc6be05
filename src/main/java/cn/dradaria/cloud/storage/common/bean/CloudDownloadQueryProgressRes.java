package cn.dradaria.cloud.storage.common.bean;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Result bean of the storage engine for the progress of offline download tasks. The cloud app fills the fields; they
 * travel in a Bundle.
 */
public class CloudDownloadQueryProgressRes implements Parcelable {

    private final Bundle mData;

    public CloudDownloadQueryProgressRes() {
        this(new Bundle());
    }

    public CloudDownloadQueryProgressRes(Bundle data) {
        mData = data != null ? data : new Bundle();
    }

    protected CloudDownloadQueryProgressRes(Parcel in) {
        this(in.readBundle(CloudDownloadQueryProgressRes.class.getClassLoader()));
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
        return "CloudDownloadQueryProgressRes" + mData;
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
