package cn.dradaria.cloud.storage.common.bean;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Result bean of the storage engine for the changes since a diff cursor. The cloud app fills the fields; they
 * travel in a Bundle.
 */
public class DiffRes implements Parcelable {

    private final Bundle mData;

    public DiffRes() {
        this(new Bundle());
    }

    public DiffRes(Bundle data) {
        mData = data != null ? data : new Bundle();
    }

    protected DiffRes(Parcel in) {
        this(in.readBundle(DiffRes.class.getClassLoader()));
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
        return "DiffRes" + mData;
    }

    public static final Creator<DiffRes> CREATOR = new Creator<DiffRes>() {
        @Override
        public DiffRes createFromParcel(Parcel source) {
            return new DiffRes(source);
        }

        @Override
        public DiffRes[] newArray(int size) {
            return new DiffRes[size];
        }
    };
}
