/*
 * Read-only sync item parsed from JSON that also carries a deletion timestamp, taken from the
 * delete_time key.
 */
package cn.dradaria.cloud.sync.common.recyclebin;

import cn.dradaria.cloud.sync.common.SyncItem;
import cn.dradaria.cloud.utils.ParcelableJson;

import org.json.JSONException;

public abstract class GarbageData extends SyncItem {

    private final static String KEY_DELETE_TIME = "delete_time";
    private long deletedTime;

    public GarbageData(ParcelableJson json) throws JSONException {
        super(json);
        // Read after the superclass has parsed its own fields; any JSONException raised here
        // propagates out of the constructor.
        deletedTime = json.getLong(KEY_DELETE_TIME);
    }


    public long getDeletedTime() {
        return deletedTime;
    }

    @Override
    protected ParcelableJson onToJson() {
        // Serialisation back to JSON is refused, so instances can only be built from JSON.
        throw new UnsupportedOperationException();
    }

    @Override
    public String getModuleToken() {
        return null;
    }



}
