/*
 * Account result that StorageEngineCallback.onLogin receives; its fields are kept in a Bundle, and
 * parcelling writes and reads only that Bundle.
 */
package cn.dradaria.cloud.storage.common.account;

import android.os.Bundle;
import android.os.Parcel;

import cn.dradaria.cloud.storage.common.bean.BundleBean;

/**
 * Result bean of the storage engine for the signed-in storage account. The cloud app fills the fields; they
 * travel in a Bundle.
 */
public class PCSAccountInfo extends BundleBean {

    public PCSAccountInfo() {
        this(new Bundle());
    }

    /**
     * Keeps the passed Bundle itself, not a copy, so changes made through getData reach the
     * caller's Bundle too.
     */
    public PCSAccountInfo(Bundle data) {
        super(data);
    }

    /**
     * Reads back exactly the one Bundle that writeToParcel wrote.
     */
    protected PCSAccountInfo(Parcel in) {
        this(in.readBundle(PCSAccountInfo.class.getClassLoader()));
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
