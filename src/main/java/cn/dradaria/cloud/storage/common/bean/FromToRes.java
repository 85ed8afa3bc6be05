/*
 * Result of a move, rename or copy, delivered to the matching StorageEngineCallback method; it
 * parcels as a single Bundle like the other beans.
 */
package cn.dradaria.cloud.storage.common.bean;

import android.os.Bundle;
import android.os.Parcel;

/**
 * Result bean of the storage engine for a move, rename or copy. The cloud app fills the fields; they
 * travel in a Bundle.
 */
public class FromToRes extends BundleBean {

    public FromToRes() {
        this(new Bundle());
    }

    public FromToRes(Bundle data) {
        super(data);
    }

    protected FromToRes(Parcel in) {
        // This class's loader is given to the Bundle so its parcelled contents can be rebuilt.
        this(in.readBundle(FromToRes.class.getClassLoader()));
    }

    public static final Creator<FromToRes> CREATOR = new Creator<FromToRes>() {
        @Override
        public FromToRes createFromParcel(Parcel source) {
            return new FromToRes(source);
        }

        @Override
        public FromToRes[] newArray(int size) {
            return new FromToRes[size];
        }
    };
}
