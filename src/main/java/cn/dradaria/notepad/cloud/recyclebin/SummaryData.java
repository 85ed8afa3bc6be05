/*
 * Read-only summary of one data category built from a JSON object: its type, a sync version and a
 * total. Instances come from the constructor or through CREATOR, and the fields never change after
 * construction.
 */
package cn.dradaria.notepad.cloud.recyclebin;

import cn.dradaria.cloud.utils.Jsonable;
import cn.dradaria.cloud.utils.ParcelableJson;

import org.json.JSONException;

public class SummaryData {
    private static final String KEY_DATA_TYPE = "data_type";
    private static final String KEY_SYNC_VERSION = "sync_version";
    private static final String KEY_TOTAL = "total";
    private int mType;
    private long mServerVersion;
    private int mCount;

    /**
     * Factory for the Jsonable machinery; createFromJson only delegates to the constructor, so any
     * JSONException reaches the caller unchanged.
     */
    public static final Jsonable.Creator<SummaryData> CREATOR = new Jsonable.Creator<SummaryData>() {

        @Override
        public SummaryData createFromJson(ParcelableJson json) throws JSONException {
            return new SummaryData(json);
        }

        @Override
        public SummaryData[] newArray(int size) {
            return new SummaryData[size];
        }
    };

    /**
     * Maps "data_type" to the type, "sync_version" to the server version and "total" to the count,
     * passing 0 as the second argument of each read.
     */
    public SummaryData(ParcelableJson json) throws JSONException {
        mType = json.getInt(KEY_DATA_TYPE, 0);
        mServerVersion = json.getLong(KEY_SYNC_VERSION, 0);
        mCount = json.getInt(KEY_TOTAL, 0);
    }

    public int getType() {
        return mType;
    }

    public long getServerVersion() {
        return mServerVersion;
    }

    public int getCount() {
        return mCount;
    }
}
