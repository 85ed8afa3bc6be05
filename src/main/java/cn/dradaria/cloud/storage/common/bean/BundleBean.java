/*
 * Common Parcelable base: a subclass's whole state is one Bundle, written as-is by writeToParcel
 * and read back by each subclass's Parcel constructor and CREATOR.
 */
package cn.dradaria.cloud.storage.common.bean;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Base of the storage engine's request and result beans: the cloud app fills the fields, and they
 * travel in a Bundle. Subclasses add their constructors and CREATOR.
 */
public abstract class BundleBean implements Parcelable {

    private final Bundle mData;

    protected BundleBean(Bundle data) {
        // A null Bundle, which readBundle can return, becomes an empty one, so getData never
        // returns null.
        mData = data != null ? data : new Bundle();
    }

    public Bundle getData() {
        return mData;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeBundle(mData);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + mData;
    }
}
