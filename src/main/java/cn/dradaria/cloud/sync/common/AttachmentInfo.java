/*
 * Holds one server item's attachments as a server id plus a list of key, local path and cache path
 * triples. It converts to and from JSON shaped as server_id plus an attachments array of objects
 * with key, local_path and cache_path. CREATOR lets generic code such as
 * ClosableEnumeration2Iterator build instances from ParcelableJson.
 */
package cn.dradaria.cloud.sync.common;

import cn.dradaria.cloud.utils.Jsonable;
import cn.dradaria.cloud.utils.ParcelableJson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class AttachmentInfo implements Jsonable {
    private long mServerId;
    private List<ItemInfo> mItemInfos;

    public List<ItemInfo> getItemInfos() {
        return mItemInfos;
    }

    /**
     * Leaves the item list null, so setmItemInfos must be called before toJson, which iterates
     * that list.
     */
    public AttachmentInfo() {

    }

    public long getServerId() {
        return mServerId;
    }

    public void setmServerId(long mServerId) {
        this.mServerId = mServerId;
    }

    public void setmItemInfos(List<ItemInfo> mItemInfos) {
        this.mItemInfos = mItemInfos;
    }

    public static class ItemInfo {
        public String mKey;
        public String mLocalPath;
        public String mCachePath;

        public String getmKey() {
            return mKey;
        }

        public String getmLocalPath() {
            return mLocalPath;
        }

        public String getmCachePath() {
            return mCachePath;
        }

        public ItemInfo(String key, String localPath, String cachePath) {
            mKey = key;
            mLocalPath = localPath;
            mCachePath = cachePath;
        }
    }

    public static Creator<AttachmentInfo> CREATOR = new Creator<AttachmentInfo>() {
        @Override
        public AttachmentInfo createFromJson(ParcelableJson parcelableJson) {
            return new AttachmentInfo(parcelableJson);
        }

        @Override
        public AttachmentInfo[] newArray(int i) {
            return new AttachmentInfo[i];
        }
    };

    /**
     * Parse errors are printed, not thrown. On a failure the list stays non-null and keeps only
     * the items parsed before it, and a missing server_id leaves the id at 0.
     */
    public AttachmentInfo(ParcelableJson parcelableJson) {
        mItemInfos = new ArrayList<>();
        try {
            mServerId = parcelableJson.getLong("server_id");
            JSONArray tmpArray = parcelableJson.getJSONArray("attachments");
            for(int i = 0; i < tmpArray.length(); ++i) {
                // Each array element is turned back into text and parsed into its own
                // ParcelableJson so its fields can be read by name.
                ParcelableJson parcelableJson1 = new ParcelableJson(tmpArray.get(i).toString());
                mItemInfos.add(new ItemInfo(parcelableJson1.getString("key"), parcelableJson1.getString("local_path"), parcelableJson1.getString("cache_path")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same key names the JSON constructor reads, so CREATOR can rebuild the object from
     * this output.
     */
    @Override
    public ParcelableJson toJson() throws JSONException {
        ParcelableJson parcelableJson = new ParcelableJson();
        parcelableJson.put("server_id", mServerId);
        JSONArray tmpArray = new JSONArray();
        for (ItemInfo tmp : mItemInfos) {
            ParcelableJson parcelableJson1 = new ParcelableJson();
            parcelableJson1.put("key", tmp.getmKey());
            parcelableJson1.put("local_path", tmp.getmLocalPath());
            parcelableJson1.put("cache_path", tmp.getmCachePath());
            tmpArray.put(parcelableJson1);
        }
        parcelableJson.put("attachments", tmpArray);
        return parcelableJson;
    }
}
