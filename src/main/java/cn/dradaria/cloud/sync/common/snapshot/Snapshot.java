/*
 * Names the columns of the datamap table, which pairs server ids with local raw data ids per sync
 * type along with versions, deletion state and account fields. It also builds the content URI that
 * points at that table.
 */
package cn.dradaria.cloud.sync.common.snapshot;

import android.net.Uri;

import cn.dradaria.cloud.service.common.SyncType;
import cn.dradaria.cloud.utils.ContentUriUtil;

public final class Snapshot {

	public static final String TABLE_NAME = "datamap";

	public static String _ID = "_id";
	/** dataType **/
	public static final String SYNC_TYPE = "sync_type";
	/** 云端id **/
	public static final String SERVER_ID = "server_id";
	/** 本地id **/
	public static final String RAW_DATA_ID = "raw_data_id";
	/** 数据版本号 **/
	public static final String DATA_VERSION = "version";
	/** 是否已删除 **/
	public static final String DELETED = "deleted";
	/** 用户id **/
	public static final String USER_ID = "user_id";
	/** 用户token **/
	public static final String TOKEN = "token";
	/** 最近同步版本号 **/
	public static final String SYNC_VERSION = "last_sync";

	private static final String AUTHORITY = "com.talletia.cloud" + ".SyncSnapshot";

	private static final Uri AUTHORITY_URI = Uri.parse("content://" + AUTHORITY);
	private static final Uri CONTENT_URI = Uri.withAppendedPath(
			AUTHORITY_URI, TABLE_NAME);

	/**
	 * Passes the type's integer code under the sync_type key to ContentUriUtil.addLongParam, so
	 * each sync type gets its own URI for the same table.
	 */
	public static Uri getUri(SyncType type) {
		return ContentUriUtil.addLongParam(CONTENT_URI, SYNC_TYPE,
				type.intValue());
	}
}
