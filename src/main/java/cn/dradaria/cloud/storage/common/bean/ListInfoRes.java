package cn.dradaria.cloud.storage.common.bean;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Result bean of the storage engine for a list of cloud files. The cloud app fills the fields; they
 * travel in a Bundle.
 */
public class ListInfoRes implements Parcelable {

    private final Bundle mData;

    public ListInfoRes() {
        this(new Bundle());
    }

    public ListInfoRes(Bundle data) {
        mData = data != null ? data : new Bundle();
    }

    protected ListInfoRes(Parcel in) {
        this(in.readBundle(ListInfoRes.class.getClassLoader()));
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
        return "ListInfoRes" + mData;
    }

    public static final Creator<ListInfoRes> CREATOR = new Creator<ListInfoRes>() {
        @Override
        public ListInfoRes createFromParcel(Parcel source) {
            return new ListInfoRes(source);
        }

        @Override
        public ListInfoRes[] newArray(int size) {
            return new ListInfoRes[size];
        }
    };
}
