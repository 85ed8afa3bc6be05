/*
 * Request bean naming a source and target path for a move, rename or copy; the paths sit in its
 * Bundle, which is the only thing parcelled.
 */
package cn.dradaria.cloud.storage.common.bean;

import android.os.Bundle;
import android.os.Parcel;

/**
 * Request bean of the storage engine for a source and target path of a move, rename or copy. The cloud app fills the fields; they
 * travel in a Bundle.
 */
public class FromToInfo extends BundleBean {

    public FromToInfo() {
        // Starts with an empty Bundle for the caller to fill through getData.
        this(new Bundle());
    }

    public FromToInfo(Bundle data) {
        super(data);
    }

    protected FromToInfo(Parcel in) {
        this(in.readBundle(FromToInfo.class.getClassLoader()));
    }

    public static final Creator<FromToInfo> CREATOR = new Creator<FromToInfo>() {
        @Override
        public FromToInfo createFromParcel(Parcel source) {
            return new FromToInfo(source);
        }

        @Override
        public FromToInfo[] newArray(int size) {
            return new FromToInfo[size];
        }
    };
}
