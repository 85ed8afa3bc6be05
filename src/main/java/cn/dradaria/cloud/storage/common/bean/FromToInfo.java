package cn.dradaria.cloud.storage.common.bean;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Request bean of the storage engine for a source and target path of a move, rename or copy. The cloud app fills the fields; they
 * travel in a Bundle.
 */
public class FromToInfo implements Parcelable {

    private final Bundle mData;

    public FromToInfo() {
        this(new Bundle());
    }

    public FromToInfo(Bundle data) {
        mData = data != null ? data : new Bundle();
    }

    protected FromToInfo(Parcel in) {
        this(in.readBundle(FromToInfo.class.getClassLoader()));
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
        return "FromToInfo" + mData;
    }

    public static final Creator<FromToInfo> CREATOR = new Creator<FromToInfo>() {
        @Override
        public FromToInfo createFromParcel(Parcel source) {
            return new FromToInfo(source);
        }

        @Override
        public FromToInfo[] newArray(int size) {
            return new FromToInfo[size];
        }
    };
}
