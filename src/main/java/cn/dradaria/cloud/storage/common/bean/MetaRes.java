package cn.dradaria.cloud.storage.common.bean;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Result bean of the storage engine for the meta data of cloud files. The cloud app fills the fields; they
 * travel in a Bundle.
 */
public class MetaRes implements Parcelable {

    private final Bundle mData;

    public MetaRes() {
        this(new Bundle());
    }

    public MetaRes(Bundle data) {
        mData = data != null ? data : new Bundle();
    }

    protected MetaRes(Parcel in) {
        this(in.readBundle(MetaRes.class.getClassLoader()));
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
        return "MetaRes" + mData;
    }

    public static final Creator<MetaRes> CREATOR = new Creator<MetaRes>() {
        @Override
        public MetaRes createFromParcel(Parcel source) {
            return new MetaRes(source);
        }

        @Override
        public MetaRes[] newArray(int size) {
            return new MetaRes[size];
        }
    };
}
