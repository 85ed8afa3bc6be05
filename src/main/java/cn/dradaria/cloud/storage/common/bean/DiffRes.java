/*
 * Holds the changes reported since a diff cursor inside a Bundle, and is parcelled by writing that
 * Bundle alone.
 */
package cn.dradaria.cloud.storage.common.bean;

import android.os.Bundle;
import android.os.Parcel;

/**
 * Result bean of the storage engine for the changes since a diff cursor. The cloud app fills the fields; they
 * travel in a Bundle.
 */
public class DiffRes extends BundleBean {

    public DiffRes() {
        this(new Bundle());
    }

    public DiffRes(Bundle data) {
        super(data);
    }

    /**
     * Must read exactly what BundleBean.writeToParcel wrote, a single Bundle; reading anything
     * else first would misalign the parcel.
     */
    protected DiffRes(Parcel in) {
        this(in.readBundle(DiffRes.class.getClassLoader()));
    }

    public static final Creator<DiffRes> CREATOR = new Creator<DiffRes>() {
        @Override
        public DiffRes createFromParcel(Parcel source) {
            return new DiffRes(source);
        }

        @Override
        public DiffRes[] newArray(int size) {
            return new DiffRes[size];
        }
    };
}
