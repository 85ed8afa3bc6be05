/*
 * Moves notes between the local notepad content provider and a cloud sync framework, in both
 * directions. queryDirtyData gives the framework an iterator of changed notes and records the sync
 * time. After upload, updateSyncStatus writes the returned server ids, deletes the records that
 * iterator read and stamps rows against the saved time, so it must follow queryDirtyData in the
 * same round. updateNotesData merges downloaded notes: items that match a preset note by title,
 * content and resource update that row, and the rest are queued, given labels, then inserted.
 * updateAttachData unzips downloaded media into the per-user files directory; writes are batched
 * and flushed when the batch reports enough, then once at the end.
 */
package cn.dradaria.notepad.cloud;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.SparseArray;

import cn.dradaria.cloud.sync.common.AttachmentInfo;
import cn.dradaria.cloud.sync.common.IDMap;
import cn.dradaria.cloud.sync.common.SyncDataIterator;
import cn.dradaria.cloud.utils.ParcelableJson;
import cn.dradaria.notepad.preset.R;
import cn.dradaria.notepad.provider.NotePadTable;
import cn.dradaria.notepad.utils.ContentsData;
import cn.dradaria.notepad.utils.FileHelper;
import cn.dradaria.notepad.utils.Logs;
import cn.dradaria.notepad.utils.NotesData;
import cn.dradaria.notepad.utils.SharedPreferencesUtil;
import cn.dradaria.notepad.utils.TableEntry;
import cn.dradaria.notepad.utils.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class NotePadCloudSync {
	private static final String TAG = "NotePadCloudSync";
	private Context mContext;
	/**
	 * Directory "user-0" under the app files directory, where attachment archives are unzipped;
	 * updateAttachData rebuilds it before each run.
	 */
	private File mAppDataDir;
	/**
	 * Number of items requested from a sync iterator on each getNext call.
	 */
	private static final int BATCH_READ_REMOTE_COUNT = 10;
	/**
	 * Iterator made by queryDirtyData and kept so clearDirtyStatus can delete the records it read;
	 * it is closed and set to null there.
	 */
	private NotePadDirtyIterator mDirtyNotes;
	/**
	 * Time taken when dirty data is queried; updateSyncStatus passes it to updateDirtyStatus after
	 * the upload.
	 */
	private long mSyncTime;
    /**
     * Set to true by updateAttachData when a media item of an attachment fails to unzip; nothing
     * in this class sets it back to false.
     */
    public boolean mPullStatus =false;
	public NotePadCloudSync(Context context) {
		mContext = context;
		mAppDataDir = new File(new File(context.getFilesDir()
               .getAbsolutePath()), "user-0");
		Logs.i(TAG, "NotePadCloudSync:context.getFilesDir().getAbsolutePath()= "+mAppDataDir.getPath());
	}
	
	/**
	 * Each call replaces the previous iterator without closing it and restarts the sync time, so
	 * call it once per round, before updateSyncStatus.
	 */
	public SyncDataIterator<NotePadSyncItem> queryDirtyData() {
		mDirtyNotes = new NotePadDirtyIterator(mContext);
		mSyncTime = System.currentTimeMillis();
		return mDirtyNotes;
	}
	
	public void updateSyncStatus(SyncDataIterator<IDMap> idMapIterator) {
		NotePadCloudDbManager.updateModifyStatus(mContext);
		
        // Ids gather across batches of 10 and are flushed once the list holds more than 100; for
        // example, after 11 batches the list holds 110 and is written and cleared.
        List<IDMap> syncedIds = new ArrayList<IDMap>();
        while (idMapIterator.hasNext()) {
            syncedIds.addAll(idMapIterator.getNext(BATCH_READ_REMOTE_COUNT));

            if (syncedIds.size() > 100) {
                updateIdMaps(syncedIds);

                syncedIds.clear();
            }
        }
        
        // Writes the remainder below the threshold, for example the last 30 ids of a 140-id
        // upload.
        if (syncedIds.size() > 0) {
            updateIdMaps(syncedIds);
            syncedIds.clear();
        }
        
        // Skipped when queryDirtyData was not called this round or its records were already
        // cleared, since clearDirtyStatus reads mDirtyNotes.
        if (mDirtyNotes != null) {
        clearDirtyStatus();
        }
        
        // Runs last, using the time recorded by queryDirtyData.
        NotePadCloudDbManager.updateDirtyStatus(mContext, mSyncTime);
	}

	private void updateIdMaps(final List<IDMap> idMapList) {
        BatchOperation batchOperation = new BatchOperation(mContext.getContentResolver());
        for (IDMap idMap : idMapList) {
        	// A server id of -1 marks a note whose upload failed: the listener is told the sync
        	// failed, and the row is updated with 1 instead of 0 as the third argument.
        	if (idMap.getServerID() == -1) {
        		Logs.i(TAG, idMap.getLocalID() + " server id -1");
                SyncListenerIml.getInstance().setFail(true);
        		NotePadCloudDbManager.updateServerId(idMap.getLocalID(), idMap.getServerID(), 1, batchOperation);
        	} else {
        		NotePadCloudDbManager.updateServerId(idMap.getLocalID(), idMap.getServerID(), 0, batchOperation);
                if (batchOperation.batchSizeEnough()) {
                    batchOperation.execute();
                }
        	}
        }
        
        // Final flush for entries below the batch threshold.
        if (batchOperation.size() > 0) {
           batchOperation.execute();
        }
	}
	
	private void clearDirtyStatus() {
		BatchOperation batchOperation = new BatchOperation(mContext.getContentResolver());
		// getRawSync gives the items this iterator read, and the record for each local id is
		// deleted.
		List<NotePadSyncItem> itemList = mDirtyNotes.getRawSync();
		for (NotePadSyncItem item : itemList) {
			NotePadCloudDbManager.deleteRecord(item.getLocalID(), batchOperation);

	       if (batchOperation.batchSizeEnough()) {
	           batchOperation.execute();
	       }
		}
		
		if (batchOperation.size() > 0) {
		   batchOperation.execute();
		}
		
		// Closing here and nulling the field is what makes the null check in updateSyncStatus skip
		// a second clear.
		mDirtyNotes.close();
		mDirtyNotes = null;
	}
	
	public void updateNotesData(SyncDataIterator<NotePadSyncItem> syncDataIterato) {
	    // Preset notes keyed by note id, where each value joins the key-formatted title, content
	    // and resource; a downloaded item with an equal key updates that row instead of being
	    // inserted.
	    SparseArray<String> noteIdTitleContentMap = NotePadCloudDbManager.getPresetNotes(mContext);
		BatchOperation batchOperation = new BatchOperation(mContext.getContentResolver());
		List<Long> setAlarmNoteIds = new ArrayList<Long>();
		HashMap<String, Integer> labelMap = new HashMap<String, Integer>();
		// Filled with existing label name to label id; labels created below are added so later
		// items reuse them instead of creating duplicates.
		NotePadCloudDbManager.getPresentLabels(mContext, labelMap, null); // label name->label id map
		ArrayList<NotePadSyncItem> mNewNotesData = new ArrayList<NotePadSyncItem>();
		// Note id to TableEntry for notes in deleted state 2, stored under "sp_label_name"; it is
		// written back only when non-empty.
		Map<Integer, TableEntry> labelNameMap = SharedPreferencesUtil.readObject(mContext, "sp_label_name");
		if (labelNameMap == null) {
			labelNameMap = new HashMap<Integer, TableEntry>();
		}
		Logs.i(TAG, " updateNotesData  syncDataIterato.getCount() " + syncDataIterato.getCount());
		boolean isExist = false;
		while (syncDataIterato.hasNext()) {
			List<NotePadSyncItem> syncList = syncDataIterato.getNext(BATCH_READ_REMOTE_COUNT);
			for (NotePadSyncItem syncItem : syncList) {
				Logs.i(TAG, "updateNotesData: NotePadSyncItem.getServerID() = " + syncItem.getServerID());
				// Items with server id 0 are skipped entirely.
				if (syncItem.getServerID() == 0) {
				    continue;	
				}
				ParcelableJson json = syncItem.getJsonContent();
				// Local note id already holding this server id, or -1 when there is none;
				// syncNotePad uses it to detach that row.
				int noteId = NotePadCloudDbManager.getNotesByServerId(mContext, syncItem.getServerID(), "0");
				Logs.d(TAG, "updateNotesData: NotePadSyncItem.getDelete() = " + syncItem.getDelete() + " ; noteId = " + noteId + " ;; json = " + json);
				// A remote delete removes notes by server id; if a local row existed, its reminder
				// alarm is cancelled and its label link updated.
				if (syncItem.isDeleted()) {
					Logs.i(TAG, ">>>>>>>>2 syncItem.isDeleted() == true");
					NotePadCloudDbManager.deleteNotes(syncItem.getServerID(), batchOperation);
					if (noteId != -1) {
						Logs.i(TAG, ">>>>>>>>2 syncItem.isDeleted() noteId != -1");
						Util.cancelRemindAlarm(mContext, noteId);
						NotePadCloudDbManager.updateNotesLabel(noteId, batchOperation);
					}
					continue;
				}
				String title = json.getString("title");
				String resource = json.getString("resource");
				String content = json.getString("content");
				String labelName = json.getString("label");
				String mode = json.getString("mode");
				int noteDeleted = json.getInt("delete", 0);
				// Built the same way as the preset map values, so equal title, content and
				// resource give equal keys.
				String note = Util.getKeyFormat(title) + Util.getKeyFormat(content) + Util.getKeyFormat(resource);
				// Linear scan over the presets; the first matching preset is updated and the scan
				// stops.
				for (int i = 0; i < noteIdTitleContentMap.size(); i++) {
					if (noteIdTitleContentMap.valueAt(i).equals(note)) {
						try {
							Logs.d(TAG, "update serverID title={}, label= {}", title, labelName);
							ContentValues contentValues = new ContentValues();
							if (!TextUtils.isEmpty(labelName)) {
								String newLabel = labelName;
								// Label names that arrive in their tip form are mapped to the
								// stored names for work, life and unclassified.
								if (mContext.getString(R.string.notepad_label_tip_work).equals(labelName)) {
									newLabel = mContext.getString(R.string.notepad_label_work);
								} else if (mContext.getString(R.string.notepad_label_tip_life).equals(labelName)) {
									newLabel = mContext.getString(R.string.notepad_label_life);
								} else if (mContext.getString(R.string.notepad_label_tip_unclassified).equals(labelName)) {
									newLabel = mContext.getString(R.string.notepad_label_unclassified);
								}
								// An unknown label is created unless the incoming name was the
								// unclassified tip. It is also put into the preset map with title
								// and content both set to the label name. A null or non-numeric
								// mode makes parseInt throw, which skips the rest of this update,
								// while isExist is still set.
								if (!labelMap.containsKey(newLabel) && !(mContext.getString(R.string.notepad_label_tip_unclassified).equals(labelName))) {
									int noteIdLabel = addNotesLabel(mContext, newLabel, 0, Integer.parseInt(mode));
									contentValues.put("extra_1", noteIdLabel);
									labelMap.put(newLabel, noteIdLabel);
									noteIdTitleContentMap.put(noteIdLabel, Util.getKeyFormat(newLabel) + Util.getKeyFormat(newLabel) + Util.getKeyFormat(null));
								} else if (labelMap.containsKey(newLabel)) {
									contentValues.put("extra_1", labelMap.get(newLabel));
								} else {
									Logs.w(TAG, "updateNotesData lable equals notepad_label_tip_unclassified label={}, newLabel={}", labelName, newLabel);
								}
							} else {
								Logs.w(TAG, "updateNotesData label is null label={}", labelName);
							}
							contentValues.put("server_id", syncItem.getServerID());
							contentValues.put("top", json.getInt("top"));
							contentValues.put("remind_time", json.getLong("remindtime"));
							contentValues.put("remind", json.getInt("remind"));
							contentValues.put("modify", 0);
				
							// State 2 keeps the note deleted and schedules an alarm 2592000
							// seconds, in milliseconds, plus 100 ms from now. Its label id is
							// recorded for the note when the label is known.
							if (noteDeleted == 2) {
								contentValues.put("deleted", 2);
								long time = System.currentTimeMillis() + 2592000 * 1000L + 100;
								Util.setDeleteNoteRemindAlarm(mContext, time, noteIdTitleContentMap.keyAt(i));
								if (!TextUtils.isEmpty(labelName)) {
									String newLabel = labelName;
									if (mContext.getString(R.string.notepad_label_tip_work).equals(labelName)) {
										newLabel = mContext.getString(R.string.notepad_label_work);
									} else if (mContext.getString(R.string.notepad_label_tip_life).equals(labelName)) {
										newLabel = mContext.getString(R.string.notepad_label_life);
									} else if (mContext.getString(R.string.notepad_label_tip_unclassified).equals(labelName)) {
										newLabel = mContext.getString(R.string.notepad_label_unclassified);
									}
									Integer labelId = labelMap.get(newLabel);
									if (labelId != null) {
										labelNameMap.put(noteIdTitleContentMap.keyAt(i), new TableEntry(noteIdTitleContentMap.keyAt(i), newLabel, labelId));
									} else {
										Logs.w(TAG, "updateNotesData extra_1 not found newLabel={}, label={}", newLabel, labelName);
									}
								} else {
									Logs.w(TAG, "updateNotesData label is null label={}", labelName);
								}
							} else {
								// Any other state brings the note back as not deleted and cancels
								// its pending delete alarm.
								contentValues.put("deleted", 0);
								Util.cancelDeleteRemindAlarm(mContext, noteIdTitleContentMap.keyAt(i));
							}
							// The preset row is updated by its note id, while the alarm list
							// receives the server id, the key setRemindAlarm gets from every
							// caller here.
							NotePadCloudDbManager.updateNotes(noteIdTitleContentMap.keyAt(i), contentValues, batchOperation);
							setAlarmNoteIds.add(syncItem.getServerID());
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Set even when the update above threw, so a matched preset is never also
						// inserted as a new note.
						isExist = true;
						break;
					}
				}

				// Reset for the next item after skipping the insert path.
				if (isExist) {
					Logs.i(TAG, ">>>>>>>>3 isExist == true");
					isExist = false;
					continue;
				}
				String attachment =  json.getString("attachment");
                // The item goes on to be inserted when itemHasAttachMent returns true or the
                // attachment field is anything other than "yes"; otherwise it is only logged.
                if(syncItem.itemHasAttachMent() || !"yes".equals(attachment) ){
                	// If a field read throws, the fields after it stay unset, yet syncNotePad
                	// still queues the item.
                	try {
                		syncItem.setTitle(title);
                		syncItem.setResource(resource);
        				syncItem.setContent(content);
        				syncItem.setAttachment(attachment);
        	        	syncItem.setLabel(labelName);
        	        	syncItem.setTop(json.getInt("top"));
        	        	syncItem.setModifiedDate(json.getLong("modified_date"));
        	        	syncItem.setMode(json.getInt("mode"));
        	        	syncItem.setRemindTime(json.getLong("remindtime"));
        	        	syncItem.setRemind(json.getInt("remind"));
        	        	syncItem.setClassify(json.getInt("classify"));
        	        	syncItem.setCreateDate(json.getLong("create_date"));
        	        	syncItem.setSecondTitle(json.getString("second_title"));
        	        	syncItem.setDelete(noteDeleted);
                	} catch(Exception e) {
                		e.printStackTrace();
                	}
					syncNotePad(syncItem, noteId, batchOperation, mNewNotesData);
					  if (batchOperation.batchSizeEnough()) {
					      batchOperation.execute();
					  }
                } else {
                	Logs.i(TAG, ">>>>>>>>4 syncItem.itemHasAttachMent()");
                }
			}
			syncList.clear();
		}
		
        // Label entries for notes restored in deleted state 2 are saved before the batch runs.
        if (labelNameMap.size() > 0) {
            SharedPreferencesUtil.writeObject(mContext, "sp_label_name", labelNameMap);
        }
		
        if (batchOperation.size() > 0) {
           batchOperation.execute();
        }
        
        // Alarms are set after the batch has run, so the updated remind values are already stored.
        if (setAlarmNoteIds.size() > 0) {
            NotePadCloudDbManager.setRemindAlarm(mContext, setAlarmNoteIds);
        }
        
        // Labels are created first so that labelMap holds their ids when addNotePadDatas fills
        // extra_1.
        if (mNewNotesData.size() > 0) {
			try {
				syncNotesLabelData(mContext, labelMap, mNewNotesData);
				addNotePadDatas(mContext, labelMap, mNewNotesData);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Logs.i(TAG, ">>>>>>>>5 mNewNotesData.size() <= 0");
		}
	}
	
	/**
	 * Creates label rows the queued items need. Items with classify 0 or the default to-do
	 * classify are skipped. Classify 2, 3 and 4 map to labels A, B and C and are reset to 0 with
	 * that label, so addNotePadDatas then inserts them as notes. Any other classify uses the
	 * item's own title as the label name and keeps its classify, so the insert step skips it. A
	 * name already in labelMap is not created again.
	 */
	private void syncNotesLabelData(Context context,
			HashMap<String, Integer> labelMap, ArrayList<NotePadSyncItem> data) throws Exception {
		for (NotePadSyncItem notepadItem : data) {
			int classify = notepadItem.getClassify();
			if (classify == 0 || classify == NotesData.NOTEPAD_TODO_DEFAULT_CLASSIFY) {
				Logs.i(TAG, " syncNotesLabelData ---- classify ={} return ;", classify);
				continue;
			}
			String labelName = notepadItem.getTitle();
			switch (classify) {
			case 2:
				labelName = context.getString(R.string.notepad_label_A);
				notepadItem.setClassify(0);
				notepadItem.setLabel(context.getString(R.string.notepad_label_A));
				break;
			case 3:
				labelName = context.getString(R.string.notepad_label_B);
				notepadItem.setClassify(0);
				notepadItem.setLabel(context.getString(R.string.notepad_label_B));
				break;
			case 4:
				labelName = context.getString(R.string.notepad_label_C);
				notepadItem.setClassify(0);
				notepadItem.setLabel(context.getString(R.string.notepad_label_C));
				break;
			}
			if (labelMap.containsKey(labelName)) {
				continue;
			}
            int labelId = addNotesLabel(context, labelName, notepadItem.getServerID(), notepadItem.getMode());
			labelMap.put(labelName, labelId);
		}
	}
	
	/**
	 * Label rows live in the notes table with classify 1000 and title and content both set to the
	 * name. The id comes from the last path segment of the returned URI, cast to int.
	 */
	private int addNotesLabel(Context context, String labelName, long serverId, int mode) {
		Logs.d(TAG, "addNotesLabel: title= " + labelName);
		ContentValues contentValue = new ContentValues();
		contentValue.put("title", labelName);
		contentValue.put("content", labelName);
		contentValue.put("classify", 1000);
		contentValue.put("server_id", serverId);
        contentValue.put("modify", 0);
        contentValue.put("mode", mode);
		Uri uri = context.getContentResolver().insert(NotePadTable.Notes.CONTENT_URI,
				contentValue);
		int noteId = (int) ContentUris.parseId(uri);
		return noteId;
		
	}
	
	/**
	 * Inserts queued notes with classify 0 or the default to-do classify and skips the rest.
	 * Duplicates within one call, by the same key as the presets, are inserted once. Notes in
	 * deleted state 2 are found again after the flush, because batched rows have no ids until
	 * then, and each gets a delete alarm and a label entry.
	 */
	private void addNotePadDatas(Context context, HashMap<String, Integer> labelMap,
			ArrayList<NotePadSyncItem> data) throws Exception {
        Logs.i(TAG, "addNotePadDatas: ");
		ArrayList<String> mAddDataList = new ArrayList<String>();
		Map<Long, String> mLabelMap = new HashMap<Long,String>();
		Map<Integer, TableEntry> labelNameMap = SharedPreferencesUtil.readObject(mContext, "sp_label_name");
		if (labelNameMap == null) {
			labelNameMap = new HashMap<Integer, TableEntry>();
		}
		String itemKey = null;
		BatchOperation batchOperation = new BatchOperation(context.getContentResolver());
		for (NotePadSyncItem notepadItem : data) {
			int classify = notepadItem.getClassify();
			if (classify == 0 || classify == NotesData.NOTEPAD_TODO_DEFAULT_CLASSIFY) {
				itemKey = Util.getKeyFormat(notepadItem.getTitle())
						+ Util.getKeyFormat(notepadItem.getmContent()) + Util.getKeyFormat(notepadItem.getResource());
				
				// For example, two items with the same title, content and resource but different
				// server ids give one row, with the first item's server id.
				if (mAddDataList.contains(itemKey)) {
                    Logs.i(TAG, "addNotePadDatas: mAddDataList contians return  itemKey = " + itemKey);
					continue;
				}
	        	mAddDataList.add(itemKey);
				ContentValues contentValue = new ContentValues();
				contentValue.put("title", notepadItem.getTitle());
				contentValue.put("second_title", notepadItem.getSecondTitle());
				contentValue.put("content", notepadItem.getmContent());	
				contentValue.put("created", notepadItem.getCreateData());
				contentValue.put("classify", classify);
				contentValue.put("resource", notepadItem.getResource());
				int remind = notepadItem.getRemind();
				long remindTime = notepadItem.getRemindTime();
				// A reminder is stored only if it is on and still in the future; past reminders
				// are dropped instead of firing at once.
				if (remind == 1 && remindTime > System.currentTimeMillis()) {
					contentValue.put("remind", remind);
					contentValue.put("remind_time", remindTime); 
				}
				contentValue.put("mode", notepadItem.getMode());
				contentValue.put("modify", 0);
				contentValue.put("modified", notepadItem.getModifiedDate());
				contentValue.put("top", notepadItem.getTop());
				contentValue.put("server_id", notepadItem.getServerID());
				String attachment = notepadItem.getAttachment();
				// An attachment value of "yes" is stored as 0; updateAttachData sets it to 1 after
				// the media is unzipped.
				if ("yes".equals(attachment)) {
					contentValue.put("attachment", 0);
				} else {
					contentValue.put("attachment", 1);
				}
				
				// extra_1 is set only for labels present in labelMap, which syncNotesLabelData has
				// filled by this point.
				String labelName = notepadItem.getLabel();
				if (!TextUtils.isEmpty(labelName)
						&& labelMap.containsKey(labelName)) {
					contentValue.put("extra_1",
							labelMap.get(labelName));
				}
				
				if (notepadItem.getDelete() == 2) {
					Logs.d(TAG, "delete 2 Title = " + notepadItem.getTitle() + ",label=" + labelName + ",attachment=" + attachment);
					contentValue.put("deleted", 2);
					mLabelMap.put(notepadItem.getServerID(), labelName);
				} 
				Logs.d(TAG,"addNewNoteRecord" + notepadItem.getTitle());
				NotePadCloudDbManager.addNewNoteRecord(contentValue, batchOperation);
				if (batchOperation.batchSizeEnough()) {
                    batchOperation.execute();
                }
			} else {
				Logs.i(TAG, "addNotePadDatas: classify != 0 & -10000 return  classify = " + classify);
				continue;
			}
		}
	
		if (batchOperation.size() > 0) {
           batchOperation.execute();
        }
		
		if (mLabelMap.size() > 0) {
			for (long serverId : mLabelMap.keySet()) {
				// Looked up with "2", so only rows inserted in deleted state 2 are found.
				int noteId = NotePadCloudDbManager.getNotesByServerId(mContext, serverId, "2");
				if (noteId != -1) {
					long time = System.currentTimeMillis() + 2592000 * 1000L + 100;
					Util.setDeleteNoteRemindAlarm(mContext, time, noteId);
					Integer id = labelMap.get(mLabelMap.get(serverId));
					// A label name missing from labelMap is stored with id 0.
					id = ((id == null ? 0 : id));
					labelNameMap.put(noteId, new TableEntry(noteId, mLabelMap.get(serverId), id));
				}
			}
	        SharedPreferencesUtil.writeObject(mContext, "sp_label_name", labelNameMap);
		}
	}

	/**
	 * A pending restore flag is consumed by dropping this one item. If a local note already holds
	 * this server id, that row gets server id 0 and modify 1 and its cloud attachment records are
	 * updated with this server id. The item is then queued for insertion as a new row carrying the
	 * server id.
	 */
	private void syncNotePad(NotePadSyncItem syncItem, int noteId, BatchOperation batchOperation, ArrayList<NotePadSyncItem> mNewNotesData) {
		Logs.d(TAG, "syncNotePad syncItem={}", syncItem);
		try {
			if (Util.getRestoreStatuas()) {
				Logs.i(TAG, "restore item");
				Util.setRestoreStatus(false);
				return;
			}
			if (noteId != -1) {
				Logs.i(TAG, "update note data " + noteId + " serverid " + syncItem.getServerID());
				ContentValues contentValue = new ContentValues();
				contentValue.put("server_id", 0);
				contentValue.put("modify", 1);
				NotePadCloudDbManager.updateNotes(noteId, contentValue, batchOperation);
				//update cloud_attachment server_id
				NotePadCloudDbManager.updateCloudAttachmentServer(mContext, noteId, syncItem.getServerID());
			}
			mNewNotesData.add(syncItem);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (batchOperation.batchSizeEnough()) {
            batchOperation.execute();
        }
	}
		
	/**
	 * Each downloaded attachment is handled by its server id, and only "media" items are unzipped.
	 * Each input gives one result entry holding only the items that succeeded, so an attachment
	 * with a failed unzip is returned with fewer items and sets mPullStatus.
	 */
	public List<AttachmentInfo> updateAttachData(
			SyncDataIterator<AttachmentInfo> syncDataIterator) {
		List<Long> setAlarmNoteIds = new ArrayList<Long>();
		BatchOperation batchOperation = new BatchOperation(mContext.getContentResolver());
		mAppDataDir = new File(new File(mContext.getFilesDir()
                .getAbsolutePath()), "user-0");
		List<AttachmentInfo> infos = new ArrayList<AttachmentInfo>();
		while (syncDataIterator.hasNext()) {
			List<AttachmentInfo> attachInfoList = syncDataIterator.getNext(BATCH_READ_REMOTE_COUNT);
            for (AttachmentInfo attachmentInfo : attachInfoList) {
            	boolean fail = false;
            	AttachmentInfo info = new AttachmentInfo();
            	List<AttachmentInfo.ItemInfo> itemInfos = new ArrayList<AttachmentInfo.ItemInfo>();
            	long serverId = attachmentInfo.getServerId();
            	for (AttachmentInfo.ItemInfo itemInfo : attachmentInfo.getItemInfos()) {
                    String key = itemInfo.getmKey();
                    Logs.i(TAG,
                            "update attachment " + key + " localpacht "
                                + itemInfo.getmLocalPath() + " cachepath "
                                + itemInfo.getmCachePath() + " serverId "
                                + serverId);
                    // Keys other than "media" add nothing to the result and never mark the
                    // attachment as failed.
                    if (key.equals("media")) {
                    	StringBuffer resultPath = new StringBuffer();
                        // The unzip fills resultPath, which becomes the note content.
                        AttachmentInfo.ItemInfo item = updateNotesAttachment(itemInfo.getmCachePath(), mAppDataDir,resultPath);
                        if (item != null) {
                            setAlarmNoteIds.add(serverId);
                            ContentValues contentValue = new ContentValues();
                            contentValue.put("attachment", 1);
                            contentValue.put("content", resultPath.toString());
                            // This update is keyed by the server id, unlike the note-id updates in
                            // updateNotesData, and the same id goes into the alarm list.
                            NotePadCloudDbManager.updateNotes(serverId, contentValue, batchOperation);
                            itemInfos.add(item);
                        }else{
                        	fail=true;
                        }
                    }
                    
                    if (batchOperation.batchSizeEnough()) {
                           batchOperation.execute();
                    }
                    
            	}
            	if(fail){
            		mPullStatus = true;
            	}
            	info.setmServerId(serverId);
            	info.setmItemInfos(itemInfos);
            	infos.add(info);
            }
		}
		
		if (batchOperation.size() > 0) {
			batchOperation.execute();
		}
		
		if (setAlarmNoteIds.size() > 0) {
			NotePadCloudDbManager.setRemindAlarm(mContext, setAlarmNoteIds);
		}
		return infos;
	}
	
	
	
	/**
	 * Returns a "media" ItemInfo only when the unzip returns true, and null for an empty path, a
	 * false result or any exception. Whether the file exists is only logged and does not change
	 * the path taken.
	 */
	private AttachmentInfo.ItemInfo updateNotesAttachment(String attachmentPath,
			File localPath,StringBuffer resultPath) {
		if (TextUtils.isEmpty(attachmentPath)) {
			return null;
		}
		try {
			File file = new File(attachmentPath);
			if(file.exists()){
                Logs.i(TAG, "file exist "+attachmentPath);
			}else{
				Logs.i(TAG, "file not exist "+attachmentPath);
			}
			boolean res = FileHelper.unzip(new FileInputStream(attachmentPath),localPath,resultPath);
			if(res==true){
				AttachmentInfo.ItemInfo info = new AttachmentInfo.ItemInfo("media", "", null);
				return info;
			}else{
		       return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Copies the source file in 16 KB chunks and returns a "text" ItemInfo on success, or null for
	 * an empty path or on any exception. The target path is the directory's path string followed
	 * directly by the source name, with ".txt" replaced by ".xml".
	 */
	private AttachmentInfo.ItemInfo updateNotesAttachment(int noteId, String oldNotePath, String mediaDecodePath,
			File appDataDir) {
		if (TextUtils.isEmpty(mediaDecodePath)) {
			return null;
		}
					
		FileInputStream fin = null;
        FileOutputStream fos = null;
        try {
        	File sourceFile = new File(mediaDecodePath);
			fin = new FileInputStream(sourceFile);
            fos = new FileOutputStream(appDataDir + sourceFile.getName().replace(".txt", ".xml"));
            byte buffer[] = new byte[16 * 1024];
            int count;
            // The loop ends when read returns 0 or -1.
            while ((count = fin.read(buffer)) > 0) {
               fos.write(buffer, 0, count);
            }
            AttachmentInfo.ItemInfo info = new AttachmentInfo.ItemInfo("text", "", null);
            return info;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Both streams are closed in one try, so if closing the input throws, the output is
			// left open.
			try {
				if (fin != null) {
					fin.close();
				}
			if (fos != null) {
				fos.close();
			}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return null;
	}
	
	/**
	 * delete notepad related files.
	 */
	private void deleteResourceFiles(Uri url, String[] projection, String where, String[] whereArgs) {
		// For every row the query returns, the resource column is parsed and the named files are
		// deleted through ContentsData.
		ContentsData contentsData = new ContentsData(mContext);
		Cursor mCursor = null;
		try {
			mCursor = mContext.getContentResolver().query(url, projection, where, whereArgs, null);
			if (mCursor != null && mCursor.moveToFirst()) {
				do {
					NotesData.NOTES_DATA data = new NotesData.NOTES_DATA();
					data.resource = mCursor.getString(mCursor.getColumnIndex("resource"));
					// delete resources
					if (data.resource != null) {
						// The resource string holds entries separated by ">"; the text from the
						// second character up to the last "|" is the path, and the rest is the
						// file name.
						StringTokenizer tokens = new StringTokenizer(data.resource, ">");
						ArrayList<String> names = new ArrayList<String>();
						while (tokens.hasMoreElements()) {
							names.add(tokens.nextToken());
						}
						for (int j = 0; j < names.size(); j++) {
							String name = names.get(j);
							int start = name.lastIndexOf("|");
							// For example, "<dir/sub|img.png" gives path "dir/sub" and file name
							// "img.png"; entries with no "|", or with "|" as the first character,
							// are skipped.
							if (1 <= start) {
								String path = name.substring(1, start);
								String fileName = name.substring(start + 1);
								// Only paths for which Util.isSecurePath returns true are deleted.
								if (Util.isSecurePath(path)) {
									contentsData.deleteResourceFiles(path, fileName);
								}
							}
						}
					}
				} while (mCursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
		}
	}
	
}
