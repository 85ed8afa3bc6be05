package cn.dradaria.notepad.provider;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;
import android.util.SparseArray;

import cn.dradaria.notepad.preset.R;
import cn.dradaria.notepad.utils.Logs;
import cn.dradaria.notepad.utils.NotesData;
import cn.dradaria.notepad.utils.SharedPreferencesUtil;
import cn.dradaria.notepad.utils.TableEntry;
import cn.dradaria.notepad.utils.Util;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Restores notes from a notepad.db file left in the app's files directory into the notes provider,
 * skipping rows that already exist locally, then deletes that file and its sidecar files.
 */
public class SqlLiteRestoreDB {

    private static final String TAG = "SqlLiteReadDb";

    public static final String DATABASE_FILENAME = "notepad.db";
    public static final String DATABASE_FILENAME_WAL = "notepad.db-wal";
    public static final String DATABASE_FILENAME_SHM = "notepad.db-shm";
    public static final String DATABASE_FILENAME_JOURNAL = "notepad.db-journal";

    /**
     * Static so that getNewNotesLableList can read the file opened by openDatabase, which means
     * restoreData must open it first.
     */
    private static SQLiteDatabase database;
    private HashMap<Integer, String> tableNameMap = new HashMap<Integer, String>();
    private File mAppFilesDir;

    public static class NoteEntry {
        public int id;
        public String extra_1;
        public String resource;

        public NoteEntry(int id, String resource, String extra_1) {
            this.id = id;
            this.resource = resource;
            this.extra_1 = extra_1;
        }
    }


    /**
     * Order matters: label rows (classify 1000) are merged first, so the id map exists before
     * notes are copied. getPresetNotes runs after that merge, so label rows inserted by it are
     * matched as duplicates below rather than inserted a second time.
     */
    public void restoreData(Context context) {
        SQLiteDatabase instance = openDatabase(context);
        if (instance == null) {
            Logs.w(TAG, "init Database: = null ");
            return;
        }
        Logs.i(TAG, "init SQLiteDatabase: " + instance.getPath());
        Cursor cursor = null;
        try {
            cursor = instance.rawQuery("select * from notes", null);
            Map<Integer, TableEntry> labelNameList;
            // Existing per-note label names are kept; entries added during this restore are merged
            // into this map and written back.
            labelNameList = SharedPreferencesUtil.readObject(context, "sp_label_name");
            if (labelNameList == null) {
                labelNameList = new HashMap<>();
            }

            if (cursor != null) {
                int noteCount = cursor.getCount();
                Logs.i(TAG, "noteCount =" + noteCount);
                HashMap<Integer, Integer> newNotesLableList = getNewNotesLableList(context);
                SparseArray<NoteEntry> presetList = getPresetNotes(context);
                Map<Integer, Integer> extraList=new HashMap<>();
                if (noteCount != 0) {
                    while (cursor.moveToNext()) {
                        String noteTitle = cursor.getString(cursor
                                .getColumnIndex("title"));
                        String notecontent = cursor.getString(cursor
                                .getColumnIndex("content"));
                        Integer noteClassify = cursor.getInt(cursor
                                .getColumnIndex("classify"));
                        String noteResource = cursor.getString(cursor
                                .getColumnIndex("resource"));
                        String notedeleted = cursor.getString(cursor.getColumnIndex("deleted"));
                        String secondTitle = cursor.getString(cursor
                                .getColumnIndex("second_title"));
                        String noteAttachment = cursor.getString(cursor
                                .getColumnIndex("attachment"));
                        Logs.i(TAG,"EXTRA_1 ="+cursor.getInt(cursor
                                .getColumnIndex("extra_1")));
                        // Maps the backup's label row id to the local label row id. It is null
                        // when extra_1 names no label in the backup.
                        Integer newLableId = newNotesLableList.get(cursor.getInt(cursor
                                .getColumnIndex("extra_1")));
                        // This duplicate key must be built from the same fields, in the same
                        // order, as in getPresetNotes. Otherwise no backup row would ever match a
                        // local one.
                        noteResource = Util.getKeyFormat(noteTitle) + Util.getKeyFormat(notecontent)
                                + Util.getKeyFormat(noteClassify + "") + Util.getKeyFormat(noteResource)
                                + Util.getKeyFormat(notedeleted) + Util.getKeyFormat(secondTitle)
                                + Util.getKeyFormat(noteAttachment);
                        boolean isHas = false;
                        if (presetList.size() > 0) {
                            // Keys of presetList are 0..n-1 in order, so get(i) walks every entry.
                            // There is no break, so every matching local row gets its extra_1
                            // rewritten.
                            for (int i = 0; i < presetList.size(); i++) {
                                if (presetList.get(i).resource.equals(noteResource)) {
                                    isHas = true;
                                    if (!presetList.get(i).extra_1.equals(newLableId +
                                            "")) {
                                        ContentValues values = new ContentValues();
                                        Logs.i(TAG,"extra_1 ="+newLableId);
                                        values.put("_id", presetList.get(i).id);
                                        // A backup extra_1 of 0 stays 0 instead of being remapped.
                                        if (cursor.getInt(cursor
                                                .getColumnIndex("extra_1")) == 0) {
                                            values.put("extra_1", 0);
                                        } else {
                                            values.put("extra_1", newLableId);
                                        }
                                        context.getContentResolver().update(
                                                NotePadTable.Notes.CONTENT_URI,
                                                values,
                                                "_id=?",
                                                new String[]{presetList.get(i).id
                                                        + ""});
                                    }
                                }
                            }
                        }
                        if (isHas) {
                            Logs.i(TAG,"CONTENT repeat");
                            continue;
                        }
                        //数据不重复，则添加到db中
                        ContentValues values = new ContentValues();
                        values.put("title", cursor.getString(cursor
                                .getColumnIndex("title")));
                        values.put("second_title", cursor.getString(cursor
                                .getColumnIndex("second_title")));
                        values.put("content", cursor.getString(cursor
                                .getColumnIndex("content")));
                        values.put("created", cursor.getLong(cursor
                                .getColumnIndex("created")));
                        values.put("modified", cursor.getLong(cursor
                                .getColumnIndex("modified")));
                        values.put("classify", cursor.getInt(cursor
                                .getColumnIndex("classify")));
                        values.put("resource", cursor.getString(cursor
                                .getColumnIndex("resource")));
                        values.put("remind", cursor.getInt(cursor
                                .getColumnIndex("remind")));
                        values.put("remind_time", cursor.getLong(cursor
                                .getColumnIndex("remind_time")));
                        values.put("mode", cursor.getInt(cursor
                                .getColumnIndex("mode")));
                        values.put("top", cursor.getInt(cursor
                                .getColumnIndex("top")));
                        values.put("deleted", cursor.getInt(cursor
                                .getColumnIndex("deleted")));
                        values.put("attachment", cursor.getInt(cursor
                                .getColumnIndex("attachment")));
                        values.put("server_id", cursor.getInt(cursor
                                .getColumnIndex("server_id")));
                        values.put("modify", cursor.getInt(cursor
                                .getColumnIndex("modify")));
                        // With no mapping, newLableId + "" is the string "null", and the second
                        // test catches that, so the row is stored with extra_1 0.
                        if (TextUtils.isEmpty(newLableId + "") || "null".equals(String.valueOf
                                (newLableId))) {
                            newLableId = 0;
                        }
                        values.put("extra_1", newLableId);
                        Uri insert = context.getContentResolver().insert(
                                NotePadTable.Notes.CONTENT_URI,
                                values);
                        // Only rows with deleted == 2 get an expiry alarm. 2592000000 ms = 30 × 24
                        // × 3600 × 1000, i.e. 30 days, plus 100 ms.
                        if (cursor.getInt(cursor.getColumnIndex("deleted")) == 2) {
                            int newID = (int) ContentUris.parseId(insert);
                            // 设置定时1个月，到期后彻底删除
                            Util.setDeleteNoteRemindAlarm(context,
                                    (System.currentTimeMillis() + 2592000000L + 100),
                                    newID);
                            // Remembered so the label name can be recorded for this new note id
                            // after the loop.
                            extraList.put(newID,newLableId);
                        }
                    }
                    cursor.close();
                    if(extraList.size()>0){
                        for (Integer keyid : extraList.keySet()) {
                            HashMap<Integer, String> labelList = getIdNotesLabelList(context);
                            Logs.i(TAG,"noteId =" + keyid + ",label=" + labelList.get(extraList.get(keyid)) + ",extra=" + extraList.get(keyid));
                            // Each entry holds the new note id, the label's display title from
                            // getIdNotesLabelList (null if that label id is not found) and the
                            // label id.
                            labelNameList.put(keyid, new TableEntry(keyid, labelList.get(extraList.get(keyid)), extraList.get(keyid)));
                        }
                        SharedPreferencesUtil.writeObject(context, "sp_label_name", labelNameList);

                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The backup files are removed only when the backup query succeeded. If rawQuery
            // threw, cursor is still null and the file stays for another attempt.
            if (cursor != null) {

                cleanDb();
                cursor.close();
            }

        }
    }

    /**
     * Returns null when files/notepad.db does not exist. Because of the existence check,
     * openOrCreateDatabase only opens an existing file here. On any exception the backup files are
     * deleted.
     */
    private SQLiteDatabase openDatabase(Context context) {
        String dbName;
        try {
            mAppFilesDir = new File(context.getFilesDir().getAbsolutePath());
            //去判断是否创建files/目录，没有的话创建files/
            if (!mAppFilesDir.exists()) {
                mAppFilesDir.mkdir();
            }
            dbName = mAppFilesDir.getAbsolutePath() + File.separator + DATABASE_FILENAME;
            File file = new File(dbName);
            if (file.exists() == false) {
                return null;
            }

            Logs.i(TAG, "init: " + mAppFilesDir.getAbsolutePath());
            database = SQLiteDatabase.openOrCreateDatabase(dbName, null);
            return database;
        } catch (Exception e) {
            cleanDb();
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Snapshot of every note currently in the provider, indexed 0..n-1. Each entry holds the row
     * id, the duplicate key and the formatted extra_1.
     */
    public SparseArray<NoteEntry> getPresetNotes(Context context) {
        SparseArray<NoteEntry> presetNotes = new SparseArray<>();
        Cursor presetCursor;
        String[] projections = {"_id", "title",
                "content", "classify", "resource", "deleted", "attachment",
                "second_title",
                "extra_1"};
        presetCursor = context.getContentResolver().query(
                NotePadTable.Notes.CONTENT_URI, projections, null, null, null);
        if (presetCursor != null) {
            int preNum = presetCursor.getCount();
            if (preNum != 0) {
                int index = 0;
                while (presetCursor.moveToNext()) {

                    int noteId = presetCursor.getInt(presetCursor
                            .getColumnIndex("_id"));
                    String presetTitle = presetCursor.getString(presetCursor
                            .getColumnIndex("title"));
                    String presetContent = presetCursor.getString(presetCursor
                            .getColumnIndex("content"));
                    Integer presetClassify = presetCursor.getInt(presetCursor.getColumnIndex
                            ("classify"));
                    String presetResource = presetCursor.getString(presetCursor
                            .getColumnIndex("resource"));
                    String presetDeleted = presetCursor.getString(presetCursor
                            .getColumnIndex("deleted"));
                    String presetAttachment = presetCursor.getString(presetCursor
                            .getColumnIndex("attachment"));
                    String presetSecondTitle = presetCursor.getString(presetCursor
                            .getColumnIndex("second_title"));
                    Integer extra_1 = presetCursor.getInt(presetCursor
                            .getColumnIndex("extra_1"));
                    // Same key recipe as in restoreData; keep both in sync.
                    presetResource = Util.getKeyFormat(presetTitle) + Util.getKeyFormat(presetContent)
                            + Util.getKeyFormat(presetClassify + "") + Util.getKeyFormat(presetResource)
                            + Util.getKeyFormat(presetDeleted) + Util.getKeyFormat
                            (presetSecondTitle) + Util.getKeyFormat(presetAttachment);

                    //记录本地数据
                    NoteEntry entry = new NoteEntry(noteId, presetResource, Util.getKeyFormat(extra_1
                            + ""));
                    presetNotes.put(index, entry);
                    index++;
                }
            }
            presetCursor.close();
        }
        return presetNotes;
    }


    /**
     * Maps title to _id for local rows with classify 1000, deleted 0 and attachment 1. If two rows
     * share a title, the later one in "top DESC, modified DESC" order wins. Returns null if the
     * query fails.
     */
    private HashMap<String, Integer> getNotesLabelList(Context context) {
        HashMap<String, Integer> notesLabelList = new HashMap<String, Integer>();

        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            Logs.i(TAG, "getNotesLabelList");
            cursor = contentResolver.query(NotePadTable.Notes.CONTENT_URI,
                    NotesData.NOTE_LABEL_PROJECTION,
                    "classify =? AND deleted =? AND attachment =? ",
                    new String[]{String.valueOf(NotesData.NOTEPAD_CLASSIFY_LABEL),
                            "0",
                            "1"},
                    "top DESC, modified DESC");
            while (cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex("_id"));
                String title = cursor.getString(cursor
                        .getColumnIndex("title"));
                notesLabelList.put(title, id);
            }

            return notesLabelList;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }


    /**
     * Builds a map from backup row _id to local row _id for every backup row with classify 1000,
     * matching by title only. A backup title with no local match is inserted as a new row with
     * extra_1 0, and the new id is used. Returns null on any failure, including an unavailable
     * local title map.
     */
    private HashMap<Integer, Integer> getNewNotesLableList(Context context) {
        Logs.i(TAG, "getNewNotesLableList");
        Cursor cursor = null;
        HashMap<String, Integer> notesLabelList = getNotesLabelList(context);
        HashMap<Integer, Integer> extraList = new HashMap<Integer, Integer>();
        tableNameMap.clear();
        try {
            // Reads the static database opened by openDatabase, not the provider.
            cursor = database.rawQuery("select * from notes", null);
            while (cursor.moveToNext()) {
                String noteTitle = cursor.getString(cursor
                        .getColumnIndex("title"));
                Integer noteClassify = cursor.getInt(cursor
                        .getColumnIndex("classify"));
                if (noteClassify == 1000) {
                    if (!notesLabelList.containsKey(noteTitle)) {
                        // All columns are copied as they are, so the duplicate key built later for
                        // this row matches the inserted copy.
                        ContentValues values = new ContentValues();
                        values.put("title", cursor.getString(cursor
                                .getColumnIndex("title")));
                        values.put("second_title", cursor.getString(cursor
                                .getColumnIndex("second_title")));
                        values.put("content", cursor.getString(cursor
                                .getColumnIndex("content")));
                        values.put("created", cursor.getLong(cursor
                                .getColumnIndex("created")));
                        values.put("modified", cursor.getLong(cursor
                                .getColumnIndex("modified")));
                        values.put("classify", cursor.getInt(cursor
                                .getColumnIndex("classify")));
                        values.put("resource", cursor.getString(cursor
                                .getColumnIndex("resource")));
                        values.put("remind", cursor.getInt(cursor
                                .getColumnIndex("remind")));
                        values.put("remind_time", cursor.getLong(cursor
                                .getColumnIndex("remind_time")));
                        values.put("mode", cursor.getInt(cursor
                                .getColumnIndex("mode")));
                        values.put("top", cursor.getInt(cursor
                                .getColumnIndex("top")));
                        values.put("deleted", cursor.getInt(cursor
                                .getColumnIndex("deleted")));
                        values.put("attachment", cursor.getInt(cursor
                                .getColumnIndex("attachment")));
                        values.put("server_id", cursor.getInt(cursor
                                .getColumnIndex("server_id")));
                        values.put("modify", cursor.getInt(cursor
                                .getColumnIndex("modify")));
                        values.put("extra_1", 0);
                        Uri insert = context.getContentResolver().insert(
                                NotePadTable.Notes.CONTENT_URI,
                                values);
                        extraList.put(cursor.getInt(cursor.getColumnIndex("_id")), (int) ContentUris.parseId(insert));
                        Logs.i(TAG,"extraList EXTRA_1 >>>>>> id ="+cursor.getInt(cursor.getColumnIndex("_id"))+" newid = "+(int) ContentUris.parseId(insert));
                    } else {
                        extraList.put(cursor.getInt(cursor.getColumnIndex("_id")), notesLabelList.get(noteTitle));
                        Logs.i(TAG,"extraList EXTRA_1 >>>>>> id ="+cursor.getInt(cursor.getColumnIndex("_id"))+" newid = "+notesLabelList.get(noteTitle));
                    }
                }


            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }
        return extraList;
    }


    /**
     * Maps _id to title for the same local rows as getNotesLabelList. The three tip strings are
     * replaced by their display labels. Returns null if the query fails.
     */
    private HashMap<Integer, String> getIdNotesLabelList(Context context) {
        HashMap<Integer, String> notesLabelList = new HashMap<Integer, String>();
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(NotePadTable.Notes.CONTENT_URI,
                    NotesData.NOTE_LABEL_PROJECTION,
                    "classify =? AND deleted = ? AND attachment = ? ",
                    new String[]{String.valueOf(NotesData.NOTEPAD_CLASSIFY_LABEL), "0", "1"},
                    "top DESC, modified DESC");
            while (cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex("_id"));
                String title = cursor.getString(cursor.getColumnIndex("title"));
                if (context.getResources().getString(R.string.notepad_label_tip_work).equals(title)) {
                    title = context.getResources().getString(R.string.notepad_label_work);
                } else if (context.getResources().getString(R.string.notepad_label_tip_life).equals(title)) {
                    title = context.getResources().getString(R.string.notepad_label_life);
                } else if (context.getResources().getString(R.string.notepad_label_tip_unclassified).equals(title)) {
                    title = context.getResources().getString(R.string.notepad_label_unclassified);
                }
                notesLabelList.put(id, title);
            }
            return notesLabelList;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Deletes the backup database together with its -shm, -wal and -journal files, so a later
     * restore does not reuse stale sidecar files.
     */
    private void cleanDb() {
        Logs.i(TAG,"cleanDb");
        File pAppFilesDirDatabase = new File(mAppFilesDir, "notepad.db");
        File pAppFilesDirShm = new File(mAppFilesDir, "notepad.db-shm");
        File pAppFilesDirWal = new File(mAppFilesDir, "notepad.db-wal");
        File pAppFilesDirjournal = new File(mAppFilesDir, "notepad.db-journal");
        if (pAppFilesDirDatabase.exists()) {
            pAppFilesDirDatabase.delete();
        }
        if (pAppFilesDirShm.exists()) {
            pAppFilesDirShm.delete();
        }
        if (pAppFilesDirWal.exists()) {
            pAppFilesDirWal.delete();
        }
        if (pAppFilesDirjournal.exists()) {
            pAppFilesDirjournal.delete();
        }
    }

}
