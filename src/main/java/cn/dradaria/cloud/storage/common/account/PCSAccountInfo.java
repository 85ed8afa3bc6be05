package cn.dradaria.cloud.storage.common.account;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Result bean of the storage engine for the signed-in storage account. The cloud app fills the fields; they
 * travel in a Bundle.
 */
public class PCSAccountInfo implements Parcelable {

    private final Bundle mData;

    public PCSAccountInfo() {
        this(new Bundle());
    }

    public PCSAccountInfo(Bundle data) {
        mData = data != null ? data : new Bundle();
    }

    protected PCSAccountInfo(Parcel in) {
        this(in.readBundle(PCSAccountInfo.class.getClassLoader()));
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
        return "PCSAccountInfo" + mData;
    }

    public static final Creator<PCSAccountInfo> CREATOR = new Creator<PCSAccountInfo>() {
        @Override
        public PCSAccountInfo createFromParcel(Parcel source) {
            return new PCSAccountInfo(source);
        }

        @Override
        public PCSAccountInfo[] newArray(int size) {
            return new PCSAccountInfo[size];
        }
    };
}
