/*
 * Holds one attachment record (server ID, key, cloud path, cache path) and converts it to and from
 * ParcelableJson so it can cross the attachment service boundary. AttachmentManager builds
 * instances from each element of the service's result array, and its callback builds one per
 * progress update through CREATOR. Identity in hash-based collections rests on the cloud path
 * alone.
 */
package cn.dradaria.cloud.sync.common.attachment;

import cn.dradaria.cloud.utils.Jsonable;
import cn.dradaria.cloud.utils.ParcelableJson;

import org.json.JSONException;

public class AttachmentData implements Jsonable {

    /**
     * Factory used by AttachmentManager's callback to rebuild a record from the JSON carried in
     * each status update.
     */
    public static Creator<AttachmentData> CREATOR = new Creator<AttachmentData>() {
        @Override
        public AttachmentData createFromJson(ParcelableJson json) {
            return new AttachmentData(json);
        }

        @Override
        public AttachmentData[] newArray(int size) {
            return new AttachmentData[size];
        }
    };

    /**
     * JSON keys shared by the JSON constructor and toJson; both must agree for a record to
     * round-trip.
     */
    private static final String SERVER_ID = "ServerID";
    private static final String KEY = "Key";
    private static final String CLOUD_PATH = "Cloudpath";
    private static final String CACHE_PATH = "CachePath";

    private long mServerId;
    private String mKey;
    private String mCloudPath;
    private String mCachePath;

    public AttachmentData(ParcelableJson json) {
        // An absent server ID reads as 0.
        mServerId = json.getLong(SERVER_ID, 0);
        mKey = json.getString(KEY);
        mCloudPath = json.getString(CLOUD_PATH);
        mCachePath = json.getString(CACHE_PATH);
    }

    public AttachmentData(long serverId, String key, String cloudPath, String cachePath) {
        mServerId = serverId;
        mKey = key;
        mCloudPath = cloudPath;
        mCachePath = cachePath;
    }

    public long getServerId() {
        return mServerId;
    }

    public String getKey() {
        return mKey;
    }

    public String getCloudpath() {
        return mCloudPath;
    }

    public String getCachePath() {
        return mCachePath;
    }

    /**
     * Null strings are written as empty strings, so a record with a null cache path is serialized
     * with "" under CachePath. It still equals the original, since only the cloud path is
     * compared.
     */
    @Override
    public ParcelableJson toJson() throws JSONException {
        ParcelableJson parcelableJson = new ParcelableJson();
        parcelableJson.put(SERVER_ID, mServerId);
        if (mKey == null) {
            parcelableJson.put(KEY, "");
        } else {
            parcelableJson.put(KEY, mKey);
        }
        if (mCloudPath == null) {
            parcelableJson.put(CLOUD_PATH, "");
        } else {
            parcelableJson.put(CLOUD_PATH, mCloudPath);
        }
        if (mCachePath == null) {
            parcelableJson.put(CACHE_PATH, "");
        } else {
            parcelableJson.put(CACHE_PATH, mCachePath);
        }
        return parcelableJson;
    }

    @Override
    public String toString() {
        return "[mServerId = " + mServerId + ", mKey = " + mKey + ", mCloudPath = " + mCloudPath
                + ", mCachePath = " + mCachePath + "]";
    }

    /**
     * Hashes only the cloud path, matching equals, so equal records always share a hash; a null
     * path hashes to 0.
     */
    @Override
    public int hashCode() {
        return mCloudPath == null ? 0 : mCloudPath.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }

        if (this == o) {
            return true;
        }

        if (o instanceof AttachmentData) {
            AttachmentData another = (AttachmentData) o;
            // Equality compares the cloud paths. Server ID, key and cache path are ignored, so
            // records differing only in those compare equal.
            return mCloudPath == null ? another.mCloudPath == null : mCloudPath.equals(another.mCloudPath);
        } else {
            return false;
        }
    }
}
