/*
 * Sign-in request whose fields all live in the Bundle that BundleBean holds; the binder passes it
 * by writing that Bundle, and CREATOR reads it back into a new AuthReq.
 */
package cn.dradaria.cloud.storage.common.account;

import android.os.Bundle;
import android.os.Parcel;

import cn.dradaria.cloud.storage.common.bean.BundleBean;

/**
 * Request bean of the storage engine for a sign-in request of the storage account. The cloud app fills the fields; they
 * travel in a Bundle.
 */
public class AuthReq extends BundleBean {

    public AuthReq() {
        this(new Bundle());
    }

    public AuthReq(Bundle data) {
        super(data);
    }

    protected AuthReq(Parcel in) {
        // This class's loader is handed to the Bundle so its parcelled contents can be rebuilt.
        this(in.readBundle(AuthReq.class.getClassLoader()));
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
