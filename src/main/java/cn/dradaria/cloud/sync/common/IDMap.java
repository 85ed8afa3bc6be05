/*
 * Pairs a local record id with its server id and keeps the JSON form alongside, so toJson returns
 * the stored object instead of building a new one. CREATOR builds instances from pulled JSON, as
 * AbsCloudSyncAdapter does for push results.
 */
package cn.dradaria.cloud.sync.common;

import cn.dradaria.cloud.utils.Jsonable;
import cn.dradaria.cloud.utils.ParcelableJson;

import org.json.JSONException;

public class IDMap implements Jsonable {

    private long localID = 0;
    private long serverID = 0;
    private ParcelableJson jsonContent;
    /**
     * A missing or unreadable key is printed, and its id stays 0. Because local_id is read first,
     * a bad local_id also leaves server_id at 0.
     */
    public IDMap(ParcelableJson parcelableJson) {
        jsonContent = parcelableJson;
        try {
            localID = jsonContent.getLong("local_id");
            serverID = jsonContent.getLong("server_id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public IDMap(long local, long server) {
        localID = local;
        serverID = server;
        try {
            // The ids are already in the fields, so the getters work even if writing the JSON
            // fails.
            jsonContent = new ParcelableJson();
            jsonContent.put("local_id", local);
            jsonContent.put("server_id", server);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public long getLocalID() {
        return localID;
    }

    public long getServerID() {
        return serverID;
    }

    @Override
    public ParcelableJson toJson() {
        // Returns the stored object itself, so changes made to it show up in later toJson calls on
        // this IDMap.
        return jsonContent;
    }

    public static Creator<IDMap> CREATOR = new Creator<IDMap>() {
        @Override
        public IDMap createFromJson(ParcelableJson parcelableJson) {
            return new IDMap(parcelableJson);
        }

        @Override
        public IDMap[] newArray(int i) {
            return new IDMap[i];
        }
    };
}
