/*
 * Result for a request that returns no payload, as onDeleteFiles receives it; whatever fields it
 * has still travel in its Bundle.
 */
package cn.dradaria.cloud.storage.common.bean;

import android.os.Bundle;
import android.os.Parcel;

/**
 * Result bean of the storage engine for a request without a payload. The cloud app fills the fields; they
 * travel in a Bundle.
 */
public class SimpleRes extends BundleBean {

    public SimpleRes() {
        this(new Bundle());
    }

    public SimpleRes(Bundle data) {
        super(data);
    }

    protected SimpleRes(Parcel in) {
        // Reads back the one Bundle that writeToParcel wrote, using this class's loader.
        this(in.readBundle(SimpleRes.class.getClassLoader()));
    }

    public static final Creator<SimpleRes> CREATOR = new Creator<SimpleRes>() {
        @Override
        public SimpleRes createFromParcel(Parcel source) {
            return new SimpleRes(source);
        }

        @Override
        public SimpleRes[] newArray(int size) {
            return new SimpleRes[size];
        }
    };
}
