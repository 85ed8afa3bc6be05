package cn.dradaria.cloud.storage.common.bean;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Result bean of the storage engine for a move, rename or copy. The cloud app fills the fields; they
 * travel in a Bundle.
 */
public class FromToRes implements Parcelable {

    private final Bundle mData;

    public FromToRes() {
        this(new Bundle());
    }

    public FromToRes(Bundle data) {
        mData = data != null ? data : new Bundle();
    }

    protected FromToRes(Parcel in) {
        this(in.readBundle(FromToRes.class.getClassLoader()));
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
        return "FromToRes" + mData;
    }

    public static final Creator<FromToRes> CREATOR = new Creator<FromToRes>() {
        @Override
        public FromToRes createFromParcel(Parcel source) {
            return new FromToRes(source);
        }

        @Override
        public FromToRes[] newArray(int size) {
            return new FromToRes[size];
        }
    };
}
