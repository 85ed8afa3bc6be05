/*
 * Collects the notes the provider marks as modified (modify and attachment both 1, help notes
 * excluded) and hands them to the cloud sync layer in batches. The constructor runs the query at
 * once, so the cursor already sits on the first row before any getNext call. getNext builds one
 * NotePadSyncItem per row. For deleted rows it adds a label saved in shared preferences under
 * sp_label_name, and it writes the reduced label map back after each batch. Deleted items are also
 * collected for getRawSync, and close must be called to release the cursor.
 */
package cn.dradaria.notepad.cloud;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.SparseArray;

import cn.dradaria.cloud.sync.common.SyncDataIterator;
import cn.dradaria.notepad.provider.NotePadTable;
import cn.dradaria.notepad.utils.Logs;
import cn.dradaria.notepad.utils.SharedPreferencesUtil;
import cn.dradaria.notepad.utils.TableEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NotePadDirtyIterator implements SyncDataIterator<NotePadSyncItem>{

    private static final String TAG = "NotePadDirtyIterator";
    /**
     * Filled by NotePadCloudDbManager.getPresentLabels only when the query returns rows, then
     * passed to getNoteSyncItem to build each live item.
     */
    private SparseArray<String> mLabelList;
    private Context mContext;
    private int mCount;
    private int mIndex;
    private Cursor mCursor;
    private List<NotePadSyncItem> mRawNotesSync;

    /**
     * Maps note id to its saved label entry and is read from preferences once in the constructor.
     * Entries are removed as deleted notes are emitted, and the map is written back after every
     * batch.
     */
    private Map<Integer, TableEntry> tableEntryMap;

    public NotePadDirtyIterator(Context context) {
        mContext = context;
        mCursor = null;
        mRawNotesSync = new ArrayList<NotePadSyncItem>();
        mLabelList = new SparseArray<String>();
        tableEntryMap = SharedPreferencesUtil.readObject(mContext, "sp_label_name");
        queryDirtyNotePad();
    }

    public void queryDirtyNotePad() {
        // Skip the built-in help notes
        String selection = "modify =? AND attachment =? AND content !=? AND content !=? AND content !=? AND content !=?";
        String[] selectionArgs = new String[] {
                "1",
                "1",
                "\"notepad_help_title_2\"",
                "\"notepad_help_title_3\"",
                "\"notepad_help_title_5\"",
                "\"notepad_help_title_6\""
        };
        mCursor = mContext.getContentResolver().query(NotePadTable.Notes.CONTENT_URI,
                null,
                selection,
                selectionArgs,
                null);
        if (mCursor != null) {
            mCount = mCursor.getCount();
            Logs.i(TAG," queryDirtyNotePad ---- mCount = " + mCount);
            if (mCount > 0) {
                // Labels are loaded only when there is something to send, so an empty result needs
                // no label lookup.
                NotePadCloudDbManager.getPresentLabels(mContext, null, mLabelList);
                mCursor.moveToFirst();
            }
        }
    }

    @Override
    public void close() {
        if (mCursor != null) {
            mCursor.close();
            mCursor = null;
        }
    }

    @Override
    public long getCount() {
        return mCount;
    }

    @Override
    public List<NotePadSyncItem> getNext(int num) {
        List<NotePadSyncItem> itemList = new ArrayList<NotePadSyncItem>();
        Logs.i(TAG,"num={}", num);
        try {
            if (mCursor != null) {
                // mIndex counts the rows consumed, so hasNext stops the loop at mCount even if num
                // is still positive. For example, 5 rows with num 3 give 3 items now and 2 on the
                // next call.
                while (hasNext() && num > 0) {
                    int id = mCursor.getInt(mCursor.getColumnIndex("_id"));
                    long serverId = mCursor.getLong(mCursor.getColumnIndex("server_id"));
                    int deleted = mCursor.getInt(mCursor.getColumnIndex("deleted"));
                    String label =null;
                    // Deleted values 1 and 2 both take the stored label; 2 is then sent as 0, so
                    // such a row travels as a live note that still carries its saved label.
                    if (deleted == 1 || deleted == 2){
                        if (tableEntryMap != null){
                            TableEntry table = tableEntryMap.get(id);
                            if (table != null){
                                Logs.d(TAG, "label =" + table.getTitle());
                                label = table.getTitle();
                            }
                        }
                    }

                    if(deleted == 2 ){
                        deleted = 0;
                    }

                    NotePadSyncItem item = new NotePadSyncItem(id, serverId, deleted);
                    if (!TextUtils.isEmpty(label)) {
                        item.setLabel(label);
                    }
                    // Live items get their full fields from the current cursor row; deleted ones
                    // go out with only the id, server id, flag and label.
                    if(!item.isDeleted()){
                        itemList.add(NotePadCloudDbManager.getNoteSyncItem(mContext, mCursor, item, id, mLabelList, label));
                    } else{
                        itemList.add(item);
                    }
                    if (item.isDeleted()) {
                        // A deleted note's label entry is dropped from the map so it is not
                        // written back, and the item is kept for getRawSync.
                        if (tableEntryMap != null && tableEntryMap.containsKey(id)){
                            tableEntryMap.remove(id);
                        }
                        Logs.i(TAG,"label =" + item.getLabel());
                        mRawNotesSync.add(item);
                    }
                    num--;
                    mIndex++;
                    mCursor.moveToNext();
                }
            }
            // With no saved map, the editor from SharedPreferencesUtil is cleared and committed;
            // otherwise the reduced map is saved.
            if (tableEntryMap == null){
               SharedPreferencesUtil.getEditor(mContext).clear().commit();
            }else {
                SharedPreferencesUtil.writeObject(mContext, "sp_label_name", tableEntryMap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return itemList;
    }

    @Override
    public boolean hasNext() {
        return mIndex < mCount;
    }

    public List<NotePadSyncItem> getRawSync() {
        return mRawNotesSync;

    }
}
