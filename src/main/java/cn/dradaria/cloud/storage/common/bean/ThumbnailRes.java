package cn.dradaria.cloud.storage.common.bean;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Result bean of the storage engine for a thumbnail. The cloud app fills the fields; they
 * travel in a Bundle.
 */
public class ThumbnailRes implements Parcelable {

    private final Bundle mData;

    public ThumbnailRes() {
        this(new Bundle());
    }

    public ThumbnailRes(Bundle data) {
        mData = data != null ? data : new Bundle();
    }

    protected ThumbnailRes(Parcel in) {
        this(in.readBundle(ThumbnailRes.class.getClassLoader()));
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
        return "ThumbnailRes" + mData;
    }

    public static final Creator<ThumbnailRes> CREATOR = new Creator<ThumbnailRes>() {
        @Override
        public ThumbnailRes createFromParcel(Parcel source) {
            return new ThumbnailRes(source);
        }

        @Override
        public ThumbnailRes[] newArray(int size) {
            return new ThumbnailRes[size];
        }
    };
}
