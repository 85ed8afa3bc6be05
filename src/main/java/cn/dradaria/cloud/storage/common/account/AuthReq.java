package cn.dradaria.cloud.storage.common.account;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Request bean of the storage engine for a sign-in request of the storage account. The cloud app fills the fields; they
 * travel in a Bundle.
 */
public class AuthReq implements Parcelable {

    private final Bundle mData;

    public AuthReq() {
        this(new Bundle());
    }

    public AuthReq(Bundle data) {
        mData = data != null ? data : new Bundle();
    }

    protected AuthReq(Parcel in) {
        this(in.readBundle(AuthReq.class.getClassLoader()));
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
        return "AuthReq" + mData;
    }

    public static final Creator<AuthReq> CREATOR = new Creator<AuthReq>() {
        @Override
        public AuthReq createFromParcel(Parcel source) {
            return new AuthReq(source);
        }

        @Override
        public AuthReq[] newArray(int size) {
            return new AuthReq[size];
        }
    };
}
