/*
 * Static helpers that bridge the notes content provider and cloud sync. The batch helpers only
 * queue ContentProviderOperations on a BatchOperation, so nothing reaches the provider until the
 * caller runs that batch. The other methods query or update the provider directly through the
 * context's ContentResolver, and they catch and report exceptions instead of throwing.
 * getPresentLabels fills the id-to-label array that getNoteSyncItem uses to name a note's label.
 * The attachment helpers act on the sync service's attachment_data table rather than on notes.
 */
package cn.dradaria.notepad.cloud;

import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.SparseArray;

import cn.dradaria.notepad.preset.R;
import cn.dradaria.notepad.provider.NotePadTable;
import cn.dradaria.notepad.utils.FileHelper;
import cn.dradaria.notepad.utils.Logs;
import cn.dradaria.notepad.utils.NotesData;
import cn.dradaria.notepad.utils.Util;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NotePadCloudDbManager {
	private static final String TAG = "NotePadCloudDbManager";
	private static final String AUTHORITY = "cn.dradaria.cloud.syncservice";
	private static final String AUTHORITY_ZTE = "com.talletia.cloud.syncservice";
	private static final Uri AUTHORITY_URI = Uri.parse("content://" + AUTHORITY_ZTE);
	private static final int NOTEPAD_ID_INDEX = 0;
	private static final int NOTEPAD_CONTENT_INDEX = 1;
	private static final int NOTEPAD_RESOURCE_INDEX = 2;
	private static final String ATTACHMENT_PATH = "attachment_data";
	private static final Uri ATTACHMENT_URI = Uri.withAppendedPath(AUTHORITY_URI, ATTACHMENT_PATH);

	/**
	 * A serverId of -1 leaves the row's server_id untouched, so only modify is written; any other
	 * value, including 0, is stored.
	 */
	public static void updateServerId(long localId, long serverId, int modify, BatchOperation batch) {
		ContentProviderOperation.Builder builder = ContentProviderOperation
				.newUpdate(ContentUris.withAppendedId(NotePadTable.Notes.CONTENT_URI, localId)).withYieldAllowed(true);
		if (serverId != -1L) {
			builder.withValue("server_id", serverId);
		}
		builder.withValue("modify", modify);
		batch.add(builder.build());
	}

	public static void deleteRecord(long noteId, BatchOperation batch) {
		batch.add(ContentProviderOperation
				.newDelete(ContentUris.withAppendedId(NotePadTable.Notes.CONTENT_URI, noteId)).withYieldAllowed(true)
				.build());
	}

	/**
	 * Matches by server id rather than local id, so every local row bound to that server id is
	 * deleted.
	 */
	public static void deleteNotes(long serverId, BatchOperation batch) {
		StringBuilder whereBuilder = new StringBuilder();
		whereBuilder.append("server_id").append(" = ").append(serverId);
		batch.add(ContentProviderOperation.newDelete(NotePadTable.Notes.CONTENT_URI)
				.withSelection(whereBuilder.toString(), null).withYieldAllowed(true).build());
	}

	/**
	 * Resets extra_1 to 0 on every note whose extra_1 holds noteId, which detaches those notes
	 * from the label note with that id.
	 */
	public static void updateNotesLabel(int noteId, BatchOperation batch) {
		ContentValues values = new ContentValues();
		values.put("extra_1", 0);
		batch.add(ContentProviderOperation.newUpdate(NotePadTable.Notes.CONTENT_URI)
				.withSelection("extra_1 =?", new String[] { String.valueOf(noteId) }).withValues(values)
				.withYieldAllowed(true).build());
	}

	/**
	 * Every row carrying serverId receives the same values.
	 */
	public static void updateNotes(long serverId, ContentValues values, BatchOperation batch) {
		ContentProviderOperation.Builder builder = ContentProviderOperation
				.newUpdate(NotePadTable.Notes.CONTENT_URI)
				.withSelection("server_id =?", new String[] { String.valueOf(serverId) })
				.withYieldAllowed(true);
		builder.withValues(values);
		batch.add(builder.build());
	}

	public static void setRemindAlarm(Context context, List<Long> serverId) {
		Cursor cursor = null;
		String[] projection = { "_id", "remind", "remind_time", "classify", };
		String[] selectionArgs = new String[serverId.size() + 1];
		int i = 0;
		// Group the server id alternatives so the attachment filter applies to all of them
		StringBuilder selection = new StringBuilder("(");
		for (Long id : serverId) {
			if (i == serverId.size() - 1) {
				selection.append("server_id=?");
			} else {
		        selection.append("server_id=? OR ");
		    }
			selectionArgs[i++] = String.valueOf(id);
		}

		// For ids [7, 9] the selection becomes "(server_id=? OR server_id=?) AND attachment =? "
		// with arguments "7", "9", "1".
		selection.append(") AND attachment =? ");
		selectionArgs[serverId.size()] = "1";

		try {
			cursor = context.getContentResolver().query(NotePadTable.Notes.CONTENT_URI, projection, selection.toString(),
					selectionArgs, null);
			if (cursor == null || cursor.getCount() == 0) {
				return;
			}

			// Only rows with remind equal to 1 get an alarm, scheduled at their remind_time and
			// keyed by the local _id.
			while (cursor.moveToNext()) {
				if (cursor.getInt(cursor.getColumnIndex("remind")) == 1) {
					Util.setRemindAlarm(context, cursor.getLong(cursor.getColumnIndex("remind_time")), cursor.getInt(cursor.getColumnIndex("_id")));
				}
			}
		} catch (Exception e) {
			Logs.e(TAG, " setRemindAlarm ", e);
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}
	}

	/**
	 * Targets one row by local id, unlike the server-id overload above.
	 */
	public static void updateNotes(int localId, ContentValues values, BatchOperation batch) {
		batch.add(ContentProviderOperation
				.newUpdate(ContentUris.withAppendedId(NotePadTable.Notes.CONTENT_URI, localId)).withValues(values)
				.withYieldAllowed(true).build());
	}

	public static NotePadSyncItem getNoteSyncItem(Context context, Cursor cursor, NotePadSyncItem syncItem, int noteId,
			SparseArray<String> labelSparseArray, String saveLabel) {
		// Columns are read one after another, so an exception partway leaves the item partly
		// filled; the exception is logged and the same item is still returned.
		try {
			int index = -1;

			String content = cursor.getString(cursor.getColumnIndex("content"));
			String resource = cursor.getString(cursor.getColumnIndex("resource"));
			index = cursor.getColumnIndex("title");
			syncItem.setTitle(cursor.getString(index));
			syncItem.setContent(content);
			syncItem.setResource(resource);
			index = cursor.getColumnIndex("created");
			syncItem.setCreateDate(cursor.getLong(index));
			index = cursor.getColumnIndex("modified");
			syncItem.setModifiedDate(cursor.getLong(index));
			index = cursor.getColumnIndex("classify");
			syncItem.setClassify(cursor.getInt(index));
			syncItem.setRemind(cursor.getInt(cursor.getColumnIndex("remind")));
			syncItem.setRemindTime(cursor.getLong(cursor
					.getColumnIndex("remind_time")));
			syncItem.setMode(cursor.getInt(cursor.getColumnIndex("mode")));
			syncItem.setTop(cursor.getInt(cursor
					.getColumnIndex("top")));
			syncItem.setSecondTitle(cursor.getString(cursor
					.getColumnIndex("second_title")));
			syncItem.setDelete(cursor.getInt(cursor
					.getColumnIndex("deleted")));

			// extra_1 holds a label note id. A non-empty saveLabel overrides the lookup; otherwise
			// the id is resolved through labelSparseArray, which gives null when the id is absent.
			index = cursor.getColumnIndex("extra_1");
			int key = cursor.getInt(index);
			String label;
			if (TextUtils.isEmpty(saveLabel)) {
				label = labelSparseArray.get(key, null);
			} else {
				label = saveLabel;
			}
			syncItem.setLabel(label);

			// Only content naming an .xml descriptor counts as an attachment. Its files are zipped
			// under noteId and attached with the media key only when a zip path comes back, but
			// the flag is set to yes either way.
			if (!TextUtils.isEmpty(content) && content.endsWith(".xml")) {
				syncItem.setAttachment("yes");
				NotePadAttachment curAttachment = new NotePadAttachment(noteId, content, resource);
				String attachmentFilePath = curAttachment.getCachePath(context);
				Logs.i(TAG, "addAttachment =" + attachmentFilePath);
				if (!TextUtils.isEmpty(attachmentFilePath)) {
					syncItem.addAttachment(curAttachment.getKey(), attachmentFilePath);
				}
			} else {
                syncItem.setAttachment("no");
			}
		} catch (Exception e) {
			Logs.e(TAG, " getNoteSyncItem error ", e);
		}
		return syncItem;
	}

	public static void addNewNoteRecord(ContentValues values, BatchOperation batch) {
		batch.add(ContentProviderOperation
				.newInsert(NotePadTable.Notes.CONTENT_URI).withYieldAllowed(true).withValues(values).build());
	}

	/**
	 * Maps each non-deleted note's local id to the concatenation of its formatted title, content
	 * and resource. An empty array comes back when nothing matches or the query fails.
	 */
	public static SparseArray<String> getPresetNotes(Context context) {
		SparseArray<String> staffNotes = new SparseArray<String>();
		Cursor cursor = null;
		String[] projection = { "_id", "title", "content",
				"resource" };

		try {
			cursor = context.getContentResolver().query(NotePadTable.Notes.CONTENT_URI,
					projection, "deleted != ?",
					new String[] { "1" }, null);
			if (cursor == null || cursor.getCount() == 0) {
				return staffNotes;
			}

			while (cursor.moveToNext()) {
				String title = cursor.getString(cursor
						.getColumnIndex("title"));
				String content = cursor.getString(cursor
						.getColumnIndex("content"));
				String resource = cursor.getString(cursor
						.getColumnIndex("resource"));
				// Column 0 is _id because it comes first in the projection.
				int localId = cursor.getInt(0);
				String key = Util.getKeyFormat(title) + Util.getKeyFormat(content)
						+ Util.getKeyFormat(resource);
				staffNotes.put(localId, key);
			}

		} catch (Exception e) {
			Logs.e(TAG, " getPresetNotes error ", e);
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}
		return staffNotes;
	}

	/**
	 * Returns the _id of the first row with this server id and deleted value. It returns -1 when
	 * serverId is 0, when the query gives no cursor or no row, or when the query fails.
	 */
	public static int getNotesByServerId(Context context, long serverId, String deleted) {
		int noteId;
		
		Cursor cursor = null;
		String[] projection = new String[] { "_id" };

		if (serverId == 0L) {
			return -1;
		}

		String selection = "server_id =? AND deleted =?";
		try {
			cursor = context.getContentResolver().query(
					NotePadTable.Notes.CONTENT_URI, projection,
					selection, new String[] { String.valueOf(serverId), deleted },
					null);
			if (cursor == null) {
				return -1;
			}

			if (cursor.moveToFirst()) {
				noteId = cursor.getInt(0);
			} else {
				return -1;
			}
		} catch (Exception e) {
			Logs.e(TAG, " getNotesByServerId error ", e);
			return -1;
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}
		return noteId;
	}

	public static void deleteCloudAttachmentDB(Context context) {
		try{
			Logs.d(TAG," deleteCloudAttachmentDB ATTACHMENT_URI = {}", ATTACHMENT_URI);
			// Removes every attachment row whose sync_type is 4; errors are only logged.
			context.getContentResolver().delete(ATTACHMENT_URI, "sync_type =?", new String[] { "4" });
		}catch (Exception e){
			Logs.e(TAG," deleteCloudAttachmentDB error ", e);
		}
	}

	/**
	 * Sets local_id to 0 on the sync_type 4 attachment rows that match both ids.
	 */
	public static void updateCloudAttachmentServer(Context context, long localId, long serverId) {
		try{
			ContentValues localValues = new ContentValues();
			localValues.put("local_id", 0);
			context.getContentResolver().update(
					ATTACHMENT_URI,
					localValues,
					"sync_type =? AND local_id =? AND server_id =?",
					new String[] { "4", String.valueOf(localId), String.valueOf(serverId) });
		}catch (Exception e){
			Logs.e(TAG," updateCloudAttachmentServer error ", e);
		}
	}
	
	public static void clearCloudMark(Context context) {
		Logs.i(TAG,"clearCloudMark");
		try{
			// The delete runs before the update, so rows that are flagged deleted or have
			// attachment 0 are gone before the remaining server-bound notes are unbound and marked
			// dirty.
			context.getContentResolver().delete(
					NotePadTable.Notes.CONTENT_URI,
					"deleted =? OR attachment =?",
					new String[] { "1", "0" });

			ContentValues values = new ContentValues();
			values.put("server_id", 0); // Unbind from server
			values.put("modify", 1); // Mark dirty
			context.getContentResolver().update(NotePadTable.Notes.CONTENT_URI, values, "server_id<> 0" , null);
		}catch (Exception e){
			Logs.e(TAG," clearCloudMark error ", e);
		}
	}

	/**
	 * The synchronized modifier only covers submitting the task. The deletion itself runs later on
	 * a new single-thread executor, so the method returns before any file is removed.
	 */
	public synchronized static void deleteUnuploadFile() {
		ExecutorService service = Executors.newSingleThreadExecutor();
		service.execute(new Runnable() {
			public void run() {
				try {
					File fileUnupload = new File(FileHelper.CLOULD_PATH);
					if (fileUnupload.exists() && fileUnupload.isDirectory()) {
						File[] tmps = fileUnupload.listFiles();
						if (tmps == null || tmps.length == 0) {
							return;
						}
						// Only direct entries of the folder are deleted; File.delete returns false
						// for a non-empty subdirectory, and each result is ignored.
						for (File tmp : tmps) {
							tmp.delete();
						}
					}
				} catch (Exception e) {
					Logs.e(TAG, " deleteUnuploadFile error ", e);
				}
			}

		});
	}

	public static void updateModifyStatus(Context context) {
		try {
			// A null selection clears modify on every note row.
			ContentValues values = new ContentValues();
			values.put("modify", 0);
			context.getContentResolver().update(
					NotePadTable.Notes.CONTENT_URI, values, null, null);
		} catch (Exception e) {
			Logs.e(TAG, " updateModifyStatus error ", e);
		}
	}

	public static void deleteUnUsedNotes(Context context) {
		try {
			// Deletes every row whose attachment column is 0, with no further condition.
			context.getContentResolver().delete(NotePadTable.Notes.CONTENT_URI, "attachment = 0", null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void deleteNotesIfNeed(Context context) {
		try {
			// Removes rows flagged deleted = 1 from the provider.
			context.getContentResolver().delete(NotePadTable.Notes.CONTENT_URI, "deleted = 1", null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 更新备忘录modify标记
	 */
	public static void updateDirtyStatus(Context context, long updateTime) {
		try {
			ContentValues values = new ContentValues();
			values.put("modify", 1);
			// The comparison is strict, so a note modified exactly at updateTime keeps its modify
			// value.
			context.getContentResolver().update(
					NotePadTable.Notes.CONTENT_URI,
					values,
					"modified > " + "?",
					new String[]{String.valueOf(updateTime)});
		} catch (Exception e) {
			Logs.e(TAG, " updateDirtyStatus error ", e);
		}
	}

	/**
	 * 获取备忘录分类信息
	 */
	public static void getPresentLabels(Context context, HashMap<String, Integer> map, SparseArray<String> sparseArray) {
		Cursor cursor = null;
		try {
			// Only label notes with deleted 0 and attachment 1 are read, sorted by top descending
			// and then by modified descending.
			cursor = context.getContentResolver().query(
					NotePadTable.Notes.CONTENT_URI,
					NotesData.NOTE_LABEL_PROJECTION,
					"classify =? AND deleted =? AND attachment =?",
					new String[] { String.valueOf(NotesData.NOTEPAD_CLASSIFY_LABEL),
							"0", "1" },
							"top DESC, "
									+ "modified DESC");
			while (cursor.moveToNext()) {
				int id = cursor.getInt(cursor.getColumnIndex("_id"));
				String name = cursor.getString(cursor.getColumnIndex("title"));
				// 将提示类标题映射为对应的分类名称
				if (context.getString(R.string.notepad_label_tip_work).equals(name)) {
					name = context.getString(R.string.notepad_label_work);
				} else if (context.getString(R.string.notepad_label_tip_life).equals(name)) {
					name = context.getString(R.string.notepad_label_life);
				} else if (context.getString(R.string.notepad_label_tip_unclassified).equals(name)) {
					name = context.getString(R.string.notepad_label_unclassified);
				}
				// Either output may be null and is then skipped. When two labels share a name, the
				// map keeps the id read last, which is the one lower in that order, while the
				// array keeps both.
				if (map != null) {
					map.put(name, id);
				}
				if (sparseArray != null) {
					sparseArray.put(id, name);
				}
			}
		} catch (Exception e) {
			Logs.e(TAG, " getPresentLabels error ", e);
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}
	}

}
