package cn.dradaria.cloud.storage.common.bean;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Result bean of the storage engine for a request without a payload. The cloud app fills the fields; they
 * travel in a Bundle.
 */
public class SimpleRes implements Parcelable {

    private final Bundle mData;

    public SimpleRes() {
        this(new Bundle());
    }

    public SimpleRes(Bundle data) {
        mData = data != null ? data : new Bundle();
    }

    protected SimpleRes(Parcel in) {
        this(in.readBundle(SimpleRes.class.getClassLoader()));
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
        return "SimpleRes" + mData;
    }

    public static final Creator<SimpleRes> CREATOR = new Creator<SimpleRes>() {
        @Override
        public SimpleRes createFromParcel(Parcel source) {
            return new SimpleRes(source);
        }

        @Override
        public SimpleRes[] newArray(int size) {
            return new SimpleRes[size];
        }
    };
}
