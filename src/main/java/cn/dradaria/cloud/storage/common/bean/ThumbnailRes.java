/*
 * Wraps thumbnail result fields in a Bundle held by BundleBean; the no-argument constructor starts
 * from an empty Bundle, and CREATOR rebuilds an instance from a parcel by reading one Bundle.
 */
package cn.dradaria.cloud.storage.common.bean;

import android.os.Bundle;
import android.os.Parcel;

/**
 * Result bean of the storage engine for a thumbnail. The cloud app fills the fields; they
 * travel in a Bundle.
 */
public class ThumbnailRes extends BundleBean {

    public ThumbnailRes() {
        this(new Bundle());
    }

    public ThumbnailRes(Bundle data) {
        super(data);
    }

    protected ThumbnailRes(Parcel in) {
        // The class's own loader is passed so that classes stored inside the Bundle can be
        // resolved when it is read.
        this(in.readBundle(ThumbnailRes.class.getClassLoader()));
    }

    public static final Creator<ThumbnailRes> CREATOR = new Creator<ThumbnailRes>() {
        @Override
        public ThumbnailRes createFromParcel(Parcel source) {
            return new ThumbnailRes(source);
        }

        @Override
        public ThumbnailRes[] newArray(int size) {
            return new ThumbnailRes[size];
        }
    };
}
