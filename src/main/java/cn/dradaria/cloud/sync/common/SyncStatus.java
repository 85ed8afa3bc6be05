/*
 * Parcelable carrier for sync progress values, passed to listeners through onProgress and
 * onComplete. All values live in one Bundle; writeToParcel writes that Bundle, and the Parcel
 * constructor used by CREATOR reads it back, so only what the Bundle holds crosses the process
 * boundary.
 */
package cn.dradaria.cloud.sync.common;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class SyncStatus implements Parcelable {
    /**
     * These keys and attachment result codes are mutable statics, not constants.
     */
    public static String KEY_SYNC_PROGRESS_INFO = "sync_progress_info";
    public static String KEY_LAST_SYNC_TIME = "last_sync_time";
    public static int ATTACH_UPLAOD_SUCCESS = 1;
    public static int ATTACH_UPLAOD_FAIL = 2;
    public static int ATTACH_DOWNLOAD_SUCCESS = 3;
    public static int ATTACH_DOWNLOAD_FAIL = 4;

    /**
     * The only state; the getters return the supplied default when a key is absent.
     */
    private final Bundle data = new Bundle();

    public SyncStatus() {

    }

    public SyncStatus(Parcel parcel) {
        data.readFromParcel(parcel);
    }

    /**
     * Returns this so calls chain, for example new SyncStatus().putLong(KEY_LAST_SYNC_TIME,
     * t).putInt(key, ATTACH_UPLAOD_SUCCESS).
     */
    public SyncStatus putLong(String key, long value) {
        data.putLong(key, value);
        return this;
    }

    public long getLong(String key, long def) {
        return data.getLong(key, def);
    }

    public SyncStatus putInt(String key, int value) {
        data.putInt(key, value);
        return this;
    }

    public int getInt(String key, int def) {
        return data.getInt(key, def);
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        data.writeToParcel(parcel, i);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Used by the Binder runtime to rebuild instances on the receiving side.
     */
    public static final Creator<SyncStatus> CREATOR = new Creator<SyncStatus>() {

        @Override
        public SyncStatus[] newArray(int size) {
            return new SyncStatus[size];
        }

        @Override
        public SyncStatus createFromParcel(Parcel source) {
            return new SyncStatus(source);
        }
    };
}
