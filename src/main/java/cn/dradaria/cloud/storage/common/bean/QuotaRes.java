package cn.dradaria.cloud.storage.common.bean;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Result bean of the storage engine for the storage quota. The cloud app fills the fields; they
 * travel in a Bundle.
 */
public class QuotaRes implements Parcelable {

    private final Bundle mData;

    public QuotaRes() {
        this(new Bundle());
    }

    public QuotaRes(Bundle data) {
        mData = data != null ? data : new Bundle();
    }

    protected QuotaRes(Parcel in) {
        this(in.readBundle(QuotaRes.class.getClassLoader()));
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
        return "QuotaRes" + mData;
    }

    public static final Creator<QuotaRes> CREATOR = new Creator<QuotaRes>() {
        @Override
        public QuotaRes createFromParcel(Parcel source) {
            return new QuotaRes(source);
        }

        @Override
        public QuotaRes[] newArray(int size) {
            return new QuotaRes[size];
        }
    };
}
