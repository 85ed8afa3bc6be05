/*
 * Carries cloud file meta data in a Bundle and parcels nothing else; onGetFileMeta receives its
 * answer as this type.
 */
package cn.dradaria.cloud.storage.common.bean;

import android.os.Bundle;
import android.os.Parcel;

/**
 * Result bean of the storage engine for the meta data of cloud files. The cloud app fills the fields; they
 * travel in a Bundle.
 */
public class MetaRes extends BundleBean {

    public MetaRes() {
        this(new Bundle());
    }

    public MetaRes(Bundle data) {
        super(data);
    }

    protected MetaRes(Parcel in) {
        this(in.readBundle(MetaRes.class.getClassLoader()));
    }

    /**
     * Lets the binder rebuild a MetaRes by reading the single Bundle back.
     */
    public static final Creator<MetaRes> CREATOR = new Creator<MetaRes>() {
        @Override
        public MetaRes createFromParcel(Parcel source) {
            return new MetaRes(source);
        }

        @Override
        public MetaRes[] newArray(int size) {
            return new MetaRes[size];
        }
    };
}
