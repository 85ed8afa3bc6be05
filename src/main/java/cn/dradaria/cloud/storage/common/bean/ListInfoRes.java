/*
 * List result shared by file listing, search, media stream listing and the existence check, all of
 * which StorageEngineCallback receives as this type; its data is a Bundle.
 */
package cn.dradaria.cloud.storage.common.bean;

import android.os.Bundle;
import android.os.Parcel;

/**
 * Result bean of the storage engine for a list of cloud files. The cloud app fills the fields; they
 * travel in a Bundle.
 */
public class ListInfoRes extends BundleBean {

    public ListInfoRes() {
        this(new Bundle());
    }

    /**
     * Wraps the Bundle itself, so the caller and the bean share it.
     */
    public ListInfoRes(Bundle data) {
        super(data);
    }

    protected ListInfoRes(Parcel in) {
        this(in.readBundle(ListInfoRes.class.getClassLoader()));
    }

    public static final Creator<ListInfoRes> CREATOR = new Creator<ListInfoRes>() {
        @Override
        public ListInfoRes createFromParcel(Parcel source) {
            return new ListInfoRes(source);
        }

        @Override
        public ListInfoRes[] newArray(int size) {
            return new ListInfoRes[size];
        }
    };
}
