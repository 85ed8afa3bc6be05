package cn.dradaria.cloud.storage.common.bean;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Result bean of the storage engine for the status of offline download tasks. The cloud app fills the fields; they
 * travel in a Bundle.
 */
public class CloudDownloadQueryStatusRes implements Parcelable {

    private final Bundle mData;

    public CloudDownloadQueryStatusRes() {
        this(new Bundle());
    }

    public CloudDownloadQueryStatusRes(Bundle data) {
        mData = data != null ? data : new Bundle();
    }

    protected CloudDownloadQueryStatusRes(Parcel in) {
        this(in.readBundle(CloudDownloadQueryStatusRes.class.getClassLoader()));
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
        return "CloudDownloadQueryStatusRes" + mData;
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
