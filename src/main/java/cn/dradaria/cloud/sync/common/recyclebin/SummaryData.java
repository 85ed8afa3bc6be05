/*
 * Holds one summary record parsed from JSON: a sync type, a server version and a count, read once
 * in the constructor and then only exposed through getters. The CREATOR lets Jsonable-based code
 * build single instances and arrays of this class.
 */
package cn.dradaria.cloud.sync.common.recyclebin;

import cn.dradaria.cloud.service.common.SyncType;
import cn.dradaria.cloud.utils.Jsonable;
import cn.dradaria.cloud.utils.ParcelableJson;

import org.json.JSONException;

public class SummaryData {

	private static final String KEY_SYNC_VERSION = "sync_version";
	private static final String KEY_DATA_TYPE = "data_type";
	private static final String KEY_TOTAL = "total";
	
	private SyncType mType;
	private long mServerVersion;
	private int mCount;
	
	public static final Jsonable.Creator<SummaryData> CREATOR = new Jsonable.Creator<SummaryData>() {
		
		@Override
		public SummaryData[] newArray(int size) {
			return new SummaryData[size];
		}
		
		@Override
		public SummaryData createFromJson(ParcelableJson jsonObject) throws JSONException {
			return new SummaryData(jsonObject);
		}
	};
	
	/**
	 * Each read passes 0 as its default, and the type's integer code is turned into a SyncType
	 * through SyncType.valueOf.
	 */
	public SummaryData(ParcelableJson item) throws JSONException {
		mType = SyncType.valueOf(item.getInt(KEY_DATA_TYPE, 0));
		mServerVersion = item.getLong(KEY_SYNC_VERSION, 0);
		mCount = item.getInt(KEY_TOTAL, 0);
	}
	
	public SyncType getType() {
		return mType;
	}
	
	public long getServerVersion() {
		return mServerVersion;
	}
	
	public int getCount() {
		return mCount;
	}
}
