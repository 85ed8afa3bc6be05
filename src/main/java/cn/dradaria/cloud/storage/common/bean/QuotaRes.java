/*
 * Quota result whose values travel inside the Bundle kept by BundleBean; onGetQuota receives it
 * after CREATOR has read that Bundle back.
 */
package cn.dradaria.cloud.storage.common.bean;

import android.os.Bundle;
import android.os.Parcel;

/**
 * Result bean of the storage engine for the storage quota. The cloud app fills the fields; they
 * travel in a Bundle.
 */
public class QuotaRes extends BundleBean {

    /**
     * Starts with an empty Bundle; fields are added through getData, which returns that same
     * Bundle.
     */
    public QuotaRes() {
        this(new Bundle());
    }

    public QuotaRes(Bundle data) {
        super(data);
    }

    protected QuotaRes(Parcel in) {
        this(in.readBundle(QuotaRes.class.getClassLoader()));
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
