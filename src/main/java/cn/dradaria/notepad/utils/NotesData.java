/*
 * Reads and writes notes and labels through the notepad content provider, turning rows into
 * NOTES_DATA objects and turning NOTES_DATA back into rows. Reads run on the caller's thread.
 * Every write is wrapped in a NotesDataCallable and sent to one static single-thread executor, so
 * writes from all instances run one at a time in submission order; some callers block on the
 * Future and others don't. getSelectionByType stores its argument array in mSelectionArgs, and
 * getNotesData and the label queries read that field, so a selection and its arguments must come
 * from the same most recent call. Label rows share the notes table with classify 1000, notes point
 * at a label through extra_1, and moving notes to and from the trash keeps a per-note label record
 * in the shared preference "sp_label_name".
 */
package cn.dradaria.notepad.utils;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.SparseArray;

import cn.dradaria.notepad.cloud.BatchOperation;
import cn.dradaria.notepad.preset.R;
import cn.dradaria.notepad.provider.NotePadTable;
import cn.dradaria.notepad.service.NotePadKillService;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Holds only the Context, the resolver, a ContentsData helper and the last selection arguments.
 * All persistent state is in the provider, in the "sp_label_name" preference and in the static
 * executor.
 */
public class NotesData {
    private static final String TAG = "NotePadNotesData";
    /**
     * Position of the COUNT(*) column in NOTE_LABEL_COUNT_PROJECTION. getNotesLabelCount and
     * getNotesDeleteLabelCount read index 3 directly, which is the same value.
     */
    public static final int COLUMN_COUNT_INDEX = 3;
    public static final int NOTEPAD_CLASSIFY_ALL = 0;
    /**
     * Classify value that marks a row as a label rather than a note. Every note selection built
     * here excludes it and every label query requires it. insertNoteLabel and restoreDelete write
     * the literal 1000, which equals this constant.
     */
    public static final int NOTEPAD_CLASSIFY_LABEL = 1000;
    public static final int NOTEPAD_CLASSIFY_LIFE = 3;
    public static final int NOTEPAD_CLASSIFY_NEW = -1;
    public static final int NOTEPAD_CLASSIFY_TEMP = 4;
    public static final int NOTEPAD_CLASSIFY_WORK = 2;
    public static final int NOTEPAD_DELETE_2 = 6;
    public static final int NOTEPAD_LABEL_A = -1;
    public static final int NOTEPAD_LABEL_B = -2;
    public static final int NOTEPAD_LABEL_C = -3;
    public static final int NOTEPAD_LABEL_COUNT = 4;
    public static final int NOTEPAD_LABEL_DEFAULT = 0;
    public static final int NOTEPAD_LABEL_QUERY = 5;
    public static final int NOTEPAD_MODE_SHORT_LINE = 2;
    public static final int NOTEPAD_MODE_TITLE = 4;
    public static final int NOTEPAD_MODE_TITLE_CHECKLIST = 5;
    public static final int NOTEPAD_MODE_TITLE_NUMBER = 7;
    public static final int NOTEPAD_MODE_TITLE_SHORT_LINE = 6;
    /**
     * Classify value excluded by every selection from getSelectionByType. For rows with this
     * classify, the insert and update paths store the user title unchanged as the row title.
     */
    public static final int NOTEPAD_TODO_DEFAULT_CLASSIFY = -10000;
    /**
     * Id given to the trash entry that getNotesLabelList appends. It is not a row id in the
     * provider.
     */
    public static final int NOTEPAD_TRANSHCAN = -1001;
    public static final int NOTEPAD_UNCLASSIFIED = 1;
    /**
     * Columns read when listing labels. Only _id, title and mode are copied into NotesLabelData.
     */
    public static final String[] NOTE_LABEL_PROJECTION = {"_id", "title", "extra_1", "mode"};
    /**
     * The fourth column is an aggregate. With the GROUP BY that getSelectionByType(4, ...) splices
     * into the where clause, the query returns one row per extra_1 value together with its note
     * count.
     */
    public static final String[] NOTE_LABEL_COUNT_PROJECTION = {"_id", "title", "extra_1", "COUNT(*) AS call_count"};
    /**
     * Columns read for every note. Unlike the other projections, this one is an instance field.
     */
    public final String[] NOTE_PROJECTION = {"_id", "title", "content", "created", "modified", "classify", "resource", "remind", "remind_time", "mode", "top", "extra_1", "second_title"};
    public static final int NOTEPAD_MODE_TEXT = 0;
    public static final int NOTEPAD_MODE_CHECKLIST = 1;
    public static final int NOTEPAD_MODE_NUMBER = 3;
    private Context mContext;
    private ContentResolver mContentResolver = null;
    private ContentsData mContentsData = null;
    /**
     * Shared by every NotesData instance and created by the first constructor. With a pool of one
     * thread, queued writes never overlap and run in the order they were submitted, so a
     * fire-and-forget write always finishes before a later write that is waited on.
     */
    private static ThreadPoolExecutor executor = null;
    /**
     * Arguments for the selection most recently built by getSelectionByType. getNotesData and the
     * label list queries pass this field as their selection arguments.
     */
    private String[] mSelectionArgs = null;

    /**
     * ContentsData is built from the same Context. It supplies content parsing, content
     * serialising, the image directory and file deletion for this class.
     */
    public NotesData(Context context) {
        this.mContext = context;
        if (executor == null) {
            executor = (ThreadPoolExecutor) Executors.newFixedThreadPool(1);
        }
        this.mContentResolver = this.mContext.getContentResolver();
        this.mContentsData = new ContentsData(this.mContext);
    }

    public String[] getSelectionArgs() {
        return this.mSelectionArgs;
    }

    /**
     * Returns the where clause for a list view and, as a side effect, replaces mSelectionArgs with
     * the matching four arguments, so each '?' here lines up with getSelectionArgesByType for the
     * same classify. Classify 0 and unknown values list live notes, 1000 lists label rows, 5 lists
     * the notes of one label, and 4 groups live notes per label for counting. Classify 6 reuses
     * the default clause, but its arguments select deleted = 2.
     */
    public String getSelectionByType(int classify, int labelId) {
        String selection;
        this.mSelectionArgs = getSelectionArgesByType(classify, labelId);
        if (classify == 0) {
            selection = "( classify !=? OR classify is null ) AND deleted = ? AND attachment =? AND classify !=? ";
        } else if (classify != NOTEPAD_CLASSIFY_LABEL) {
            switch (classify) {
                case 4:
                    // The stray ')' closes a parenthesis that must already wrap the where clause,
                    // which leaves "GROUP BY (extra_1" to be closed by that wrapper's own ')'. The
                    // result is valid SQL only when the clause is embedded inside parentheses. The
                    // query then returns one row per label.
                    selection = "( classify !=? OR classify is null ) AND deleted = ? AND attachment =? AND classify !=? ) GROUP BY (extra_1";
                    break;
                case 5:
                    // The first argument for this clause is the label id, so only notes whose
                    // extra_1 equals it match.
                    selection = "extra_1 =? AND deleted =? AND attachment =? AND classify !=? ";
                    break;
                default:
                    selection = "( classify !=? OR classify is null ) AND deleted =? AND attachment =? AND classify !=? ";
                    break;
            }
        } else {
            // Label rows are matched by classify = 1000 itself. The trailing "classify !=" test
            // with the to-do value is kept only so that all four arguments bind.
            selection = "classify =? AND deleted =? AND attachment =? AND classify !=? ";
        }
        return selection;
    }

    /**
     * Builds the four arguments in this order: classify to exclude or match, deleted state,
     * attachment, and the to-do classify to exclude. Only two cases differ from the default: 5
     * puts labelId first, and 6 asks for deleted = 2. Example: classify 5 with labelId 7 gives
     * {"7", "0", "1", "-10000"}.
     */
    public String[] getSelectionArgesByType(int classify, int labelId) {
        String[] selectionArgs;
        if (classify != 0) {
            if (classify != NOTEPAD_CLASSIFY_LABEL) {
                switch (classify) {
                    case 4:
                        String[] selectionArgs2 = {String.valueOf(NOTEPAD_CLASSIFY_LABEL), "0", "1", String.valueOf(NOTEPAD_TODO_DEFAULT_CLASSIFY)};
                        selectionArgs = selectionArgs2;
                        break;
                    case 5:
                        String[] selectionArgs3 = {String.valueOf(labelId), "0", "1", String.valueOf(NOTEPAD_TODO_DEFAULT_CLASSIFY)};
                        selectionArgs = selectionArgs3;
                        break;
                    case 6:
                        String[] selectionArgs4 = {String.valueOf(NOTEPAD_CLASSIFY_LABEL), "2", "1", String.valueOf(NOTEPAD_TODO_DEFAULT_CLASSIFY)};
                        selectionArgs = selectionArgs4;
                        break;
                    default:
                        String[] selectionArgs5 = {String.valueOf(NOTEPAD_CLASSIFY_LABEL), "0", "1", String.valueOf(NOTEPAD_TODO_DEFAULT_CLASSIFY)};
                        selectionArgs = selectionArgs5;
                        break;
                }
            } else {
                String[] selectionArgs6 = {String.valueOf(NOTEPAD_CLASSIFY_LABEL), "0", "1", String.valueOf(NOTEPAD_TODO_DEFAULT_CLASSIFY)};
                selectionArgs = selectionArgs6;
            }
        } else {
            String[] selectionArgs7 = {String.valueOf(NOTEPAD_CLASSIFY_LABEL), "0", "1", String.valueOf(NOTEPAD_TODO_DEFAULT_CLASSIFY)};
            selectionArgs = selectionArgs7;
        }
        Logs.i(TAG, "selectionArgs" + selectionArgs);
        return selectionArgs;
    }

    /**
     * Queues an insert and blocks until it has run. On success the Future holds {new row id,
     * resource string}, where the resource string is built by createResourceFiles. The widget
     * refresh is requested right after submission, before the result is awaited.
     */
    public String[] insertNoteData(NOTES_DATA notesData) throws InterruptedException, ExecutionException {
        Future<Object> future = executor.submit(new NotesDataCallable(0, notesData));
        Util.updateWidget(this.mContext);
        return (String[]) future.get();
    }

    /**
     * Moves the notes whose ids are the map keys to the trash; the Boolean values are ignored.
     * Builds "_id=? OR _id=?..." with one placeholder per key, waits for the executor and only
     * logs failures. Example: keys {"3","8"} give "_id=? OR _id=?" with args ["3","8"]. A null or
     * empty map does nothing, not even a widget refresh.
     */
    public void deleteNoteData(HashMap<String, Boolean> splitTo) {
        if (splitTo != null && splitTo.size() > 0) {
            int i = 0;
            String[] selectionArgs = new String[splitTo.size()];
            StringBuilder sb = new StringBuilder();
            // HashMap key order is arbitrary, but each placeholder and its argument come from the
            // same iteration step, so clause and arguments stay aligned. The last key gets no
            // trailing OR.
            for (String next : splitTo.keySet()) {
                if (i == splitTo.size() - 1) {
                    sb.append("_id=?");
                } else {
                    sb.append("_id=? OR ");
                }
                selectionArgs[i] = next;
                i++;
            }
            // Type 1 runs deleteTranshCan, which marks the rows deleted = 2 instead of removing
            // them.
            NotesDataCallable callable = new NotesDataCallable(1, sb.toString(), selectionArgs);
            Future<Object> future = executor.submit(callable);
            try {
                String str = TAG;
                Logs.i(str, "deleteNoteData: " + future.get());
            } catch (ExecutionException e) {
                Logs.e(TAG, "deleteNoteData: ", e);
            } catch (InterruptedException e2) {
                Logs.e(TAG, "deleteNoteData: ", e2);
            }
            Util.updateWidget(this.mContext);
        }
    }

    /**
     * Permanently removes trashed notes. The callable first deletes their attachment files unless
     * another row has the same resource string, then deleteFromDB removes local-only rows and
     * flags synced rows as deleted = 1. Waits for completion and only logs failures; no widget
     * refresh follows.
     */
    public void deleteTranshCanNoteData(HashMap<String, Boolean> splitTo) {
        if (splitTo != null && splitTo.size() > 0) {
            int i = 0;
            String[] selectionArgs = new String[splitTo.size()];
            StringBuilder sb = new StringBuilder();
            for (String next : splitTo.keySet()) {
                if (i == splitTo.size() - 1) {
                    sb.append("_id=?");
                } else {
                    sb.append("_id=? OR ");
                }
                selectionArgs[i] = next;
                i++;
            }
            NotesDataCallable callable = new NotesDataCallable(9, sb.toString(), selectionArgs);
            Future<Object> future = executor.submit(callable);
            try {
                String str = TAG;
                Logs.i(str, "deleteTranshCanNoteData: " + future.get());
            } catch (ExecutionException e) {
                Logs.e(TAG, "deleteTranshCanNoteData: ", e);
            } catch (InterruptedException e2) {
                Logs.e(TAG, "deleteTranshCanNoteData: ", e2);
            }
        }
    }

    /**
     * Takes notes back out of the trash through restoreDelete, which also reattaches each note to
     * its former label and schedules future reminders again. Unlike the two delete methods, a
     * failure while waiting is rethrown as a RuntimeException.
     */
    public void restoreTranshCanNoteData(HashMap<String, Boolean> splitTo) {
        if (splitTo != null && splitTo.size() > 0) {
            int i = 0;
            String[] selectionArgs = new String[splitTo.size()];
            StringBuilder sb = new StringBuilder();
            for (String next : splitTo.keySet()) {
                if (i == splitTo.size() - 1) {
                    sb.append("_id=?");
                } else {
                    sb.append("_id=? OR ");
                }
                selectionArgs[i] = next;
                i++;
            }
            NotesDataCallable callable = new NotesDataCallable(10, sb.toString(), selectionArgs);
            Future<Object> future = executor.submit(callable);
            try {
                String str = TAG;
                Logs.i(str, "restoreTranshCanNoteData: " + future.get());
            } catch (ExecutionException e) {
                throw new RuntimeException(e);
            } catch (InterruptedException e2) {
                throw new RuntimeException(e2);
            }
            Util.updateWidget(this.mContext);
        }
    }

    /**
     * Queues a rewrite of one note and waits for it. The returned string is the new resource
     * string on success. It is "" when the callable returned null (the isKilled hand-off to the
     * service), and "-1" when content serialising or the provider update failed, because the
     * callable's fallback Integer -1 is turned into text. originalResource is compared with the
     * new resource to decide whether old files are deleted.
     */
    public String updateNoteData(int noteId, NOTES_DATA notesData, String originalResource, boolean isKilled) throws InterruptedException, ExecutionException {
        Future<Object> future = executor.submit(new NotesDataCallable(2, noteId, notesData, originalResource, isKilled));
        String resoure = "";
        // The Future is asked twice; once the task is done, both calls return the same result.
        if (!(future == null || future.get() == null)) {
            resoure = future.get().toString();
        }
        Logs.i(TAG, "resoure >>>>>>>> {}", resoure);
        Util.updateWidget(this.mContext);
        return resoure;
    }

    /**
     * Pins or unpins every note whose id is a map key, without waiting. Pinning stores the current
     * time in seconds instead of a flag, so with the "top DESC" ordering of the list queries a
     * note pinned at second 900 sorts above one pinned at second 500, and unpinned notes (0) come
     * last.
     */
    public void updateNoteDataForTop(HashMap<String, Boolean> splitTo, boolean isTop) {
        if (splitTo != null && splitTo.size() > 0) {
            StringBuilder where = new StringBuilder();
            String[] whereArgs = new String[splitTo.size()];
            int i = 0;
            for (String next : splitTo.keySet()) {
                if (i == splitTo.size() - 1) {
                    where.append("_id=?");
                } else {
                    where.append("_id=? OR ");
                }
                whereArgs[i] = next;
                i++;
            }
            ContentValues val = new ContentValues();
            val.put("top", Long.valueOf(isTop ? System.currentTimeMillis() / 1000 : 0));
            // Type 3 puts modify = 1 into the same values again before updating, so both writes
            // set the same value.
            val.put("modify", 1);
            NotesDataCallable callable = new NotesDataCallable(3, val, where.toString(), whereArgs);
            executor.submit(callable);
            Util.updateWidget(this.mContext);
        }
    }

    /**
     * Sets or clears the reminder flag of one note without waiting. remind_time is left unchanged,
     * and no alarm is scheduled or cancelled here.
     */
    public void updateNoteDateForRemind(int noteId, boolean isRemind) {
        ContentValues val = new ContentValues();
        val.put("remind", Integer.valueOf(isRemind ? 1 : 0));
        executor.submit(new NotesDataCallable(4, val, "_id =? ", new String[]{String.valueOf(noteId)}));
    }

    /**
     * Label id 0 means the All view, and any other id narrows the list to that label. Either way
     * mSelectionArgs is replaced.
     */
    private String getSelection(int labelId) {
        if (labelId == 0) {
            return getSelectionByType(0, 0);
        }
        return getSelectionByType(5, labelId);
    }

    /**
     * Loads notes for a list. The query always uses mSelectionArgs, so the selection must come
     * from getSelectionByType; an empty selection builds the All selection. Content is parsed only
     * when both the resource and the content pass the Util path checks; otherwise contentsData
     * stays an empty list and the image and record flags stay false. Returns an empty list when
     * nothing matches or the query throws.
     */
    public ArrayList<NOTES_DATA> getNotesData(String selection, boolean asc) {
        if (TextUtils.isEmpty(selection)) {
            selection = getSelectionByType(0, 0);
        }
        ArrayList<NOTES_DATA> notes = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Pinned notes come first ordered by pin time, then the rest by modification time; asc
            // reverses both keys.
            cursor = this.mContentResolver.query(NotePadTable.Notes.CONTENT_URI, this.NOTE_PROJECTION, selection, this.mSelectionArgs, asc ? "top ASC, modified ASC" : "top DESC, modified DESC");
            if (cursor == null || !cursor.moveToFirst()) {
                if (cursor != null) {
                    cursor.close();
                }
                return notes;
            }
            do {
                NOTES_DATA note = new NOTES_DATA();
                note.contentsData = new LinkedList<>();
                note.id = cursor.getInt(cursor.getColumnIndex("_id"));
                note.title = cursor.getString(cursor.getColumnIndex("title"));
                String content = cursor.getString(cursor.getColumnIndex("content"));
                note.resource = cursor.getString(cursor.getColumnIndex("resource"));
                // Here the image and record flags come from the parsed content items, not from a
                // substring test on the resource string as in getNoteDataByCursor.
                if (Util.isSecurePathForResource(note.resource) && Util.isSecurePath(content)) {
                    note.contentsData = getContentsData(note.resource, content);
                    note.todoTitleChecked = getTodoChecked(note.resource, content);
                    for (int i = 0; i < note.contentsData.size(); i++) {
                        if (note.contentsData.get(i).type.equals("image")) {
                            note.isImage = true;
                        } else if (note.contentsData.get(i).type.equals("record")) {
                            note.isRecord = true;
                        }
                    }
                }
                note.createdDate = cursor.getLong(cursor.getColumnIndex("created"));
                note.modifiedDate = cursor.getLong(cursor.getColumnIndex("modified"));
                note.classify = cursor.getInt(cursor.getColumnIndex("classify"));
                boolean isTop = false;
                note.isRemind = cursor.getInt(cursor.getColumnIndex("remind")) == 1;
                note.remindTime = cursor.getLong(cursor.getColumnIndex("remind_time"));
                note.mode = cursor.getInt(cursor.getColumnIndex("mode"));
                // top holds a pin time in seconds or 0, so any non-zero value means pinned.
                if (cursor.getInt(cursor.getColumnIndex("top")) != 0) {
                    isTop = true;
                }
                note.isTop = isTop;
                note.secondTitle = cursor.getString(cursor.getColumnIndex("second_title"));
                notes.add(note);
            } while (cursor.moveToNext());
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (cursor != null) {
                cursor.close();
            }
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        }
        return notes;
    }

    /**
     * Uses the same row mapping as getNotesData but takes its own selection arguments instead of
     * mSelectionArgs. Returns null when the selection or arguments are missing, and an empty list
     * when the query matches nothing or throws, so callers can tell bad input from no results.
     */
    public ArrayList<NOTES_DATA> getTodosData(String selection, String[] selectionArgs, boolean asc) {
        if (TextUtils.isEmpty(selection) || selectionArgs == null || selectionArgs.length == 0) {
            return null;
        }
        ArrayList<NOTES_DATA> notes = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = this.mContentResolver.query(NotePadTable.Notes.CONTENT_URI, this.NOTE_PROJECTION, selection, selectionArgs, asc ? "top ASC, modified ASC" : "top DESC, modified DESC");
            if (cursor == null || !cursor.moveToFirst()) {
                if (cursor != null) {
                    cursor.close();
                }
                return notes;
            }
            do {
                NOTES_DATA note = new NOTES_DATA();
                note.contentsData = new LinkedList<>();
                note.id = cursor.getInt(cursor.getColumnIndex("_id"));
                note.title = cursor.getString(cursor.getColumnIndex("title"));
                String content = cursor.getString(cursor.getColumnIndex("content"));
                note.resource = cursor.getString(cursor.getColumnIndex("resource"));
                if (Util.isSecurePathForResource(note.resource) && Util.isSecurePath(content)) {
                    note.contentsData = getContentsData(note.resource, content);
                    note.todoTitleChecked = getTodoChecked(note.resource, content);
                    for (int i = 0; i < note.contentsData.size(); i++) {
                        if (note.contentsData.get(i).type.equals("image")) {
                            note.isImage = true;
                        } else if (note.contentsData.get(i).type.equals("record")) {
                            note.isRecord = true;
                        }
                    }
                }
                note.createdDate = cursor.getLong(cursor.getColumnIndex("created"));
                note.modifiedDate = cursor.getLong(cursor.getColumnIndex("modified"));
                note.classify = cursor.getInt(cursor.getColumnIndex("classify"));
                boolean isTop = false;
                note.isRemind = cursor.getInt(cursor.getColumnIndex("remind")) == 1;
                note.remindTime = cursor.getLong(cursor.getColumnIndex("remind_time"));
                note.mode = cursor.getInt(cursor.getColumnIndex("mode"));
                if (cursor.getInt(cursor.getColumnIndex("top")) != 0) {
                    isTop = true;
                }
                note.isTop = isTop;
                note.secondTitle = cursor.getString(cursor.getColumnIndex("second_title"));
                notes.add(note);
            } while (cursor.moveToNext());
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (cursor != null) {
                cursor.close();
            }
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        }
        return notes;
    }

    /**
     * Maps the cursor's current row without moving the cursor, so the caller positions it, and the
     * cursor must carry every column read here, including extra_1. With word false the content is
     * not parsed, contentsData stays null and a null title becomes "2 ". mImageList keeps only
     * image names whose file exists in the ContentsData image directory.
     */
    public NOTES_DATA getNoteDataByCursor(Cursor cursor, boolean word) {
        if (cursor == null) {
            return null;
        }
        NOTES_DATA note = new NOTES_DATA();
        note.id = cursor.getInt(cursor.getColumnIndex("_id"));
        note.title = cursor.getString(cursor.getColumnIndex("title"));
        if (!word && note.title == null) {
            note.title = "2 ";
        }
        note.secondTitle = cursor.getString(cursor.getColumnIndex("second_title"));
        note.resource = cursor.getString(cursor.getColumnIndex("resource"));
        Logs.i(TAG, "getNoteDataByCursor: note.resource={}", note.resource);
        if (word) {
            String content = cursor.getString(cursor.getColumnIndex("content"));
            Logs.d(TAG, "getNoteDataByCursor: content={}", content);
            note.contentsData = getContentsData(note.resource, content);
            note.todoTitleChecked = getTodoChecked(note.resource, content);
        }
        if (note.resource != null) {
            // These flags come from a plain substring test on the whole resource string, not from
            // the parsed items.
            note.isImage = note.resource.contains("image");
            note.isRecord = note.resource.contains("record");
        }
        try {
            if (!(note.resource == null || !note.isImage)) {
                note.mImageList = new ArrayList<>();
                // Splitting "<C|text><a.jpg|image>" on '>' gives "<C|text" and "<a.jpg|image";
                // only tokens containing "image" are considered.
                String[] images = note.resource.split(">");
                for (String image : images) {
                    if (image.contains("image")) {
                        // Each token from split(">") looks like "<name|image". substring(1,
                        // lastIndexOf("image") - 1) drops the '<' and the '|'. Example:
                        // "<a.jpg|image" gives "a.jpg". Names with no file in the image dir are
                        // skipped.
                        String image2 = image.substring(1, image.lastIndexOf("image") - 1);
                        if (new File(this.mContentsData.mAppFilesImageDir + File.separator + image2).exists()) {
                            note.mImageList.add(image2);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // A parse failure, such as a token without a '|' before "image", stops building the
            // image list. The remaining fields below are still filled.
            e.printStackTrace();
        }
        note.createdDate = cursor.getLong(cursor.getColumnIndex("created"));
        note.modifiedDate = cursor.getLong(cursor.getColumnIndex("modified"));
        note.classify = cursor.getInt(cursor.getColumnIndex("classify"));
        note.isRemind = cursor.getInt(cursor.getColumnIndex("remind")) == 1;
        note.remindTime = cursor.getLong(cursor.getColumnIndex("remind_time"));
        note.mode = cursor.getInt(cursor.getColumnIndex("mode"));
        // Any non-zero pin time counts as pinned.
        note.isTop = cursor.getInt(cursor.getColumnIndex("top")) == 0 ? false : true;
        note.labelId = cursor.getInt(cursor.getColumnIndex("extra_1"));
        return note;
    }

    /**
     * Loads one note through the row URI with its id appended. Returns null for a negative id or
     * when no row exists. When the path checks fail, contentsData is left null here, unlike
     * getNotesData, which starts each note with an empty list.
     */
    public NOTES_DATA getNoteDataById(int noteId) {
        Cursor cursor = null;
        NOTES_DATA note = null;
        if (noteId < 0) {
            return null;
        }
        try {
            cursor = this.mContentResolver.query(ContentUris.withAppendedId(NotePadTable.Notes.CONTENT_URI, (long) noteId), this.NOTE_PROJECTION, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                note = new NOTES_DATA();
                note.id = cursor.getInt(cursor.getColumnIndex("_id"));
                note.title = cursor.getString(cursor.getColumnIndex("title"));
                String content = cursor.getString(cursor.getColumnIndex("content"));
                note.resource = cursor.getString(cursor.getColumnIndex("resource"));
                if (Util.isSecurePathForResource(note.resource) && Util.isSecurePath(content)) {
                    note.contentsData = getContentsData(note.resource, content);
                    note.todoTitleChecked = getTodoChecked(note.resource, content);
                    for (int i = 0; i < note.contentsData.size(); i++) {
                        if (note.contentsData.get(i).type.equals("image")) {
                            note.isImage = true;
                        } else if (note.contentsData.get(i).type.equals("record")) {
                            note.isRecord = true;
                        }
                    }
                }
                note.createdDate = cursor.getLong(cursor.getColumnIndex("created"));
                note.modifiedDate = cursor.getLong(cursor.getColumnIndex("modified"));
                note.classify = cursor.getInt(cursor.getColumnIndex("classify"));
                boolean isTop = false;
                note.isRemind = cursor.getInt(cursor.getColumnIndex("remind")) == 1;
                note.remindTime = cursor.getLong(cursor.getColumnIndex("remind_time"));
                note.mode = cursor.getInt(cursor.getColumnIndex("mode"));
                if (cursor.getInt(cursor.getColumnIndex("top")) != 0) {
                    isTop = true;
                }
                note.isTop = isTop;
                // labelId is filled here and in getNoteDataByCursor, but not by the list loaders.
                note.labelId = cursor.getInt(cursor.getColumnIndex("extra_1"));
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (cursor != null) {
                cursor.close();
            }
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        }
        return note;
    }

    public String getNoteTitleById(int noteId) {
        Cursor cursor = null;
        String title = "";
        if (noteId < 0) {
            return title;
        }
        try {
            cursor = this.mContentResolver.query(ContentUris.withAppendedId(NotePadTable.Notes.CONTENT_URI, (long) noteId), new String[]{"title"}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                title = cursor.getString(0);
                if (title == null) {
                    title = "";
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (cursor != null) {
                cursor.close();
            }
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        }
        if (title.contains("@#&%!%&#@")) {
            title = title.split("@#&%!%&#@")[0];
        }
        if (TextUtils.isEmpty(title)) {
            return title;
        }
        // Without a user title, the result is the computed first line minus its flag, e.g.
        // "2Shopping" gives "Shopping".
        char c = title.charAt(0);
        if (c == '0' || c == '1' || c == '2') {
            title = title.substring(1);
        }
        if (!title.contains("@#&%-%&#@")) {
            return title;
        }
        // The -1 limit keeps a trailing empty part, so a title that ends in the marker yields ""
        // and index 1 always exists.
        return title.split("@#&%-%&#@", -1)[1];
    }

    /**
     * Reports the pin state of the row the cursor visits last; each earlier row's value is
     * overwritten in the loop. No ids or no matching rows give false. Example: ids ["2","5"] build
     * "_id in(?,?)" with those two values bound.
     */
    public boolean getNoteTopById(ArrayList<String> ids) {
        if (ids == null || ids.size() <= 0) {
            return false;
        }
        // One placeholder per id, bound below
        StringBuilder selection = new StringBuilder("_id in(");
        for (int i = 0; i < ids.size(); i++) {
            selection.append("?,");
        }
        // Removes the trailing comma left by the loop, so ids.size() >= 1 is required, which the
        // early return ensures.
        selection.delete(selection.length() - 1, selection.length());
        selection.append(")");
        Cursor cursor = null;
        boolean top = false;
        try {
            cursor = this.mContentResolver.query(NotePadTable.Notes.CONTENT_URI, new String[]{"top"}, selection.toString(), ids.toArray(new String[0]), null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    top = cursor.getInt(cursor.getColumnIndex("top")) != 0;
                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (cursor != null) {
                cursor.close();
            }
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        }
        return top;
    }

    /**
     * Returns -1 for a null cursor, otherwise the _id of the current row without moving the
     * cursor.
     */
    public int getNoteIdByCursor(Cursor cursor) {
        if (cursor == null) {
            return -1;
        }
        return cursor.getInt(cursor.getColumnIndex("_id"));
    }

    /**
     * Serialises the content items into the stored content string through ContentsData. The insert
     * and update paths stop when it returns null.
     */
    private String setContentsData(LinkedList<ContentsData.CONTENTS_DATA> contentsData, long time, String checked) {
        return this.mContentsData.setContentsData(contentsData, time, checked);
    }

    /**
     * Notes whose resource is null, empty or the text "null" are treated as plain text: the whole
     * content becomes one text item. Otherwise ContentsData parses the structured content string.
     */
    public LinkedList<ContentsData.CONTENTS_DATA> getContentsData(String resource, String content) {
        LinkedList<ContentsData.CONTENTS_DATA> contentsData = new LinkedList<>();
        if (resource == null || resource.isEmpty() || resource.equals("null")) {
            ContentsData.CONTENTS_DATA text = new ContentsData.CONTENTS_DATA();
            text.type = "text";
            text.content = content;
            contentsData.add(text);
        } else {
            contentsData = this.mContentsData.getContentsData(content);
        }
        return contentsData;
    }

    public String getTodoChecked(String resource, String content) {
        if (resource == null || resource.isEmpty() || resource.equals("null")) {
            return "0";
        }
        return this.mContentsData.getTodoChecked(content);
    }

    /**
     * Builds the navigation list in a fixed order: an All entry with id 0, then each live label
     * row sorted like notes, then a trash entry with id NOTEPAD_TRANSHCAN. With isContainCount
     * false every count stays 0. The All count sums the grouped live notes and the trash count
     * sums deleted = 2 notes; a label missing from the count map gets 0. If the label query
     * throws, only the All entry is returned.
     */
    public ArrayList<NotesLabelData> getNotesLabelList(boolean isContainCount) {
        ArrayList<NotesLabelData> notesLabelList = new ArrayList<>();
        int allCounts = 0;
        int deleteCounts = 0;
        Cursor cursor = null;
        SparseArray<Integer> labelCountMap = null;
        if (isContainCount) {
            SparseArray<Integer> deleteCountMap = getNotesDeleteLabelCount();
            // Example: trash groups {7:2, 9:1} give a trash count of 3.
            for (int i = 0; i < deleteCountMap.size(); i++) {
                deleteCounts += deleteCountMap.valueAt(i).intValue();
            }
            // getNotesLabelCount replaces mSelectionArgs, and the label query below replaces it
            // again through getSelectionByType(1000, 0).
            labelCountMap = getNotesLabelCount();
            for (int i = 0; i < labelCountMap.size(); i++) {
                allCounts = allCounts + labelCountMap.valueAt(i).intValue();
            }
        }
        NotesLabelData notesLabelDataAll = new NotesLabelData();
        notesLabelDataAll.setmTitle(this.mContext.getString(R.string.notepad_all));
        notesLabelDataAll.setmId(0);
        notesLabelDataAll.setmCount(allCounts);
        notesLabelList.add(notesLabelDataAll);
        try {
            cursor = this.mContext.getContentResolver().query(NotePadTable.Notes.CONTENT_URI, NOTE_LABEL_PROJECTION, getSelectionByType(1000, 0), this.mSelectionArgs, "top DESC, modified DESC");
            while (cursor.moveToNext()) {
                NotesLabelData notesLabelData = new NotesLabelData();
                int labelId = cursor.getInt(cursor.getColumnIndex("_id"));
                notesLabelData.setmId(labelId);
                notesLabelData.setMode(cursor.getInt(cursor.getColumnIndex("mode")));
                String labelTitle = cursor.getString(cursor.getColumnIndex("title"));
                // Rows stored with one of the tip strings are shown with the matching label name.
                // deleteTranshCan and restoreDelete map these names back to the tip strings before
                // comparing or storing them.
                if (this.mContext.getResources().getString(R.string.notepad_label_tip_work).equals(labelTitle)) {
                    labelTitle = this.mContext.getResources().getString(R.string.notepad_label_work);
                } else if (this.mContext.getResources().getString(R.string.notepad_label_tip_life).equals(labelTitle)) {
                    labelTitle = this.mContext.getResources().getString(R.string.notepad_label_life);
                } else if (this.mContext.getResources().getString(R.string.notepad_label_tip_unclassified).equals(labelTitle)) {
                    labelTitle = this.mContext.getResources().getString(R.string.notepad_label_unclassified);
                }
                Logs.d(TAG, "getNotesLabelList: getColumnIndex=" + cursor.getColumnIndex("_id") + "---id=" + labelId + "title=" + labelTitle);
                notesLabelData.setmTitle(labelTitle);
                if (labelCountMap != null) {
                    notesLabelData.setmCount(labelCountMap.get(labelId, 0).intValue());
                }
                notesLabelList.add(notesLabelData);
            }
            NotesLabelData notesLabelDataDustbin = new NotesLabelData();
            notesLabelDataDustbin.setmTitle(this.mContext.getResources().getString(R.string.tranch_can));
            notesLabelDataDustbin.setmId(NOTEPAD_TRANSHCAN);
            notesLabelDataDustbin.setmCount(deleteCounts);
            notesLabelList.add(notesLabelDataDustbin);
            Logs.d(TAG, "getNotesLabelList: " + notesLabelList);
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (cursor != null) {
                cursor.close();
            }
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        }
        return notesLabelList;
    }

    /**
     * Returns a map from label row id to display title, using the same tip-to-name mapping as the
     * public list. It passes explicit arguments, so mSelectionArgs is untouched, and it has no
     * to-do exclusion. Returns null if the query throws.
     */
    private HashMap<Integer, String> getNotesLabelList() {
        HashMap<Integer, String> labelList = new HashMap<>();
        Cursor cursor = null;
        try {
            cursor = this.mContext.getContentResolver().query(NotePadTable.Notes.CONTENT_URI, NOTE_LABEL_PROJECTION, "classify =? AND deleted = ? AND attachment = ? ", new String[]{String.valueOf(NOTEPAD_CLASSIFY_LABEL), "0", "1"}, "top DESC, modified DESC");
            while (cursor.moveToNext()) {
                int labelId = cursor.getInt(cursor.getColumnIndex("_id"));
                String labelTitle = cursor.getString(cursor.getColumnIndex("title"));
                if (this.mContext.getResources().getString(R.string.notepad_label_tip_work).equals(labelTitle)) {
                    labelTitle = this.mContext.getResources().getString(R.string.notepad_label_work);
                } else if (this.mContext.getResources().getString(R.string.notepad_label_tip_life).equals(labelTitle)) {
                    labelTitle = this.mContext.getResources().getString(R.string.notepad_label_life);
                } else if (this.mContext.getResources().getString(R.string.notepad_label_tip_unclassified).equals(labelTitle)) {
                    labelTitle = this.mContext.getResources().getString(R.string.notepad_label_unclassified);
                }
                labelList.put(Integer.valueOf(labelId), labelTitle);
            }
            if (cursor != null) {
                cursor.close();
            }
            return labelList;
        } catch (Exception e) {
            e.printStackTrace();
            if (cursor != null) {
                cursor.close();
            }
            return null;
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        }
    }

    /**
     * Returns the same label rows and counts as getNotesLabelList, without the All and trash
     * entries and without reading trash counts.
     */
    public ArrayList<NotesLabelData> getNotesLabelListWithoutClassifyAll(boolean isContainCount) {
        int allCounts = 0;
        ArrayList<NotesLabelData> notesLabelList = new ArrayList<>();
        Cursor cursor = null;
        SparseArray<Integer> labelCountMap = null;
        if (isContainCount) {
            labelCountMap = getNotesLabelCount();
            for (int i = 0; i < labelCountMap.size(); i++) {
                allCounts += labelCountMap.valueAt(i).intValue();
            }
        }
        try {
            cursor = this.mContext.getContentResolver().query(NotePadTable.Notes.CONTENT_URI, NOTE_LABEL_PROJECTION, getSelectionByType(1000, 0), this.mSelectionArgs, "top DESC, modified DESC");
            while (cursor.moveToNext()) {
                NotesLabelData notesLabelData = new NotesLabelData();
                int labelId = cursor.getInt(cursor.getColumnIndex("_id"));
                notesLabelData.setmId(labelId);
                notesLabelData.setMode(cursor.getInt(cursor.getColumnIndex("mode")));
                String labelTitle = cursor.getString(cursor.getColumnIndex("title"));
                if (this.mContext.getResources().getString(R.string.notepad_label_tip_work).equals(labelTitle)) {
                    labelTitle = this.mContext.getResources().getString(R.string.notepad_label_work);
                } else if (this.mContext.getResources().getString(R.string.notepad_label_tip_life).equals(labelTitle)) {
                    labelTitle = this.mContext.getResources().getString(R.string.notepad_label_life);
                } else if (this.mContext.getResources().getString(R.string.notepad_label_tip_unclassified).equals(labelTitle)) {
                    labelTitle = this.mContext.getResources().getString(R.string.notepad_label_unclassified);
                }
                notesLabelData.setmTitle(labelTitle);
                if (labelCountMap != null) {
                    notesLabelData.setmCount(labelCountMap.get(labelId, 0).intValue());
                }
                notesLabelList.add(notesLabelData);
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (cursor != null) {
                cursor.close();
            }
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        }
        return notesLabelList;
    }

    /**
     * Counts live notes per label: the grouped query returns one row per extra_1 value, and column
     * 3 is its count. Example: three notes in label 7 and one in label 9 give {7:3, 9:1}. Returns
     * an empty array if the query throws, and replaces mSelectionArgs as a side effect.
     */
    private SparseArray<Integer> getNotesLabelCount() {
        SparseArray<Integer> labelCountMap = new SparseArray<>();
        Cursor cursor = null;
        try {
            cursor = this.mContext.getContentResolver().query(NotePadTable.Notes.CONTENT_URI, NOTE_LABEL_COUNT_PROJECTION, getSelectionByType(4, 0), this.mSelectionArgs, "top DESC, modified DESC");
            while (cursor.moveToNext()) {
                labelCountMap.put(cursor.getInt(cursor.getColumnIndex("extra_1")), Integer.valueOf(cursor.getInt(3)));
                Logs.i(TAG, "getNotesLabelCount: key=" + cursor.getInt(cursor.getColumnIndex("extra_1")) + "value=" + cursor.getInt(3));
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (cursor != null) {
                cursor.close();
            }
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        }
        return labelCountMap;
    }

    /**
     * Same count for trashed notes (deleted = 2). It is written out with its own arguments, so
     * mSelectionArgs is left alone.
     */
    private SparseArray<Integer> getNotesDeleteLabelCount() {
        SparseArray<Integer> labelCountMap = new SparseArray<>();
        Cursor cursor = null;
        try {
            cursor = this.mContext.getContentResolver().query(NotePadTable.Notes.CONTENT_URI, NOTE_LABEL_COUNT_PROJECTION, "( classify !=? OR classify is null ) AND deleted = ? AND attachment =? AND classify !=? ) GROUP BY (extra_1", new String[]{String.valueOf(NOTEPAD_CLASSIFY_LABEL), "2", "1", String.valueOf(NOTEPAD_TODO_DEFAULT_CLASSIFY)}, "top DESC, modified DESC");
            while (cursor.moveToNext()) {
                labelCountMap.put(cursor.getInt(cursor.getColumnIndex("extra_1")), Integer.valueOf(cursor.getInt(3)));
                Logs.i(TAG, "getNotesDeleteLabelCount: key=" + cursor.getInt(cursor.getColumnIndex("extra_1")) + "value=" + cursor.getInt(3));
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (cursor != null) {
                cursor.close();
            }
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        }
        return labelCountMap;
    }

    /**
     * True for "10", "12", "13" or any string that contains '5'; null gives false.
     */
    private boolean isTitleMode(String mode) {
        if (mode == null || (!mode.equals("10") && !mode.contains("5") && !mode.equals("12") && !mode.equals("13"))) {
            return false;
        }
        return true;
    }

    /**
     * Returns the index of the last text item, searching from the end down to index 1. Index 0 is
     * never returned, so a list whose only text item is the first one gives -1. createTitle
     * compares its loop index against this value.
     */
    private int getLastTextIndex(LinkedList<ContentsData.CONTENTS_DATA> contentsData) {
        for (int i = contentsData.size() - 1; i > 0; i--) {
            if (contentsData.get(i).type.equals("text")) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Drops leading spaces and newlines, then keeps text up to the first newline. Example: "
     * \nShopping\nmilk" gives "Shopping". An all-blank string gives "", and tabs are not stripped.
     */
    private String dealString(String logic) {
        while (true) {
            if (!logic.startsWith(" ") && !logic.startsWith("\n")) {
                break;
            }
            logic = logic.substring(1);
        }
        if (logic.indexOf("\n") != -1) {
            return logic.substring(0, logic.indexOf("\n"));
        }
        return logic;
    }

    /**
     * Prefixes a one-character flag taken from the checked state of item i. "0" or "1" is used as
     * it is, a value containing '5' contributes whatever follows its first '5', and null or
     * anything else gives "2". An empty title is returned without a flag. Example: checked "51"
     * with title "Buy" gives "1Buy". getNoteTitleById and the RemoveFlag methods strip this first
     * character again.
     */
    String addCheckedToTitle(String title, int i, LinkedList<ContentsData.CONTENTS_DATA> contentsData) {
        String checkedTitle = title;
        if (!checkedTitle.isEmpty()) {
            String checked = contentsData.get(i).checked;
            if (checked == null) {
                return "2" + checkedTitle;
            }
            if (checked.equals("0") || checked.equals("1")) {
                return checked + checkedTitle;
            } else if (checked.contains("5")) {
                return checked.substring(checked.indexOf("5") + 1, checked.length()) + checkedTitle;
            } else {
                return "2" + checkedTitle;
            }
        } else {
            return checkedTitle;
        }
    }

    private String createTitle(LinkedList<ContentsData.CONTENTS_DATA> contentsData) {
        String titleBefore = "";
        String titleAfter = "";
        boolean isImage = false;
        boolean isRecord = false;
        int imageCount = 0;
        int recordCount = 0;
        int lastTextIndex = 0;
        for (int i = 0; i < contentsData.size(); i++) {
            if (contentsData.get(i).type.equals("text")) {
                if (titleBefore.isEmpty()) {
                    String totalString = contentsData.get(i).content;
                    String before = dealString(totalString);
                    if (!before.isEmpty()) {
                        // The second line comes from the text after the first occurrence of the
                        // first line, so "Shopping\n\nmilk" still gives "milk" because dealString
                        // skips the blank line.
                        titleAfter = dealString(totalString.substring(totalString.indexOf(before) + before.length()));
                        if (!titleAfter.isEmpty()) {
                            titleBefore = addCheckedToTitle(before.substring(0, Math.min(60, before.length())) + "@#&%!%&#@" + titleAfter, i, contentsData);
                            break;
                        }
                        titleBefore = before;
                        lastTextIndex = i;
                    }
                    // Reached when this item has no second line. At the last text item the title
                    // is closed with an empty second part. getLastTextIndex may be -1, in which
                    // case this test passes at once.
                    if (i >= getLastTextIndex(contentsData) && !titleBefore.isEmpty()) {
                        titleBefore = addCheckedToTitle(titleBefore.substring(0, Math.min(60, titleBefore.length())) + "@#&%!%&#@", lastTextIndex, contentsData);
                        break;
                    }
                } else if (!titleBefore.contains("@#&%!%&#@")) {
                    titleAfter = dealString(contentsData.get(i).content);
                    if (!titleAfter.isEmpty()) {
                        titleBefore = addCheckedToTitle(titleBefore.substring(0, Math.min(60, titleBefore.length())) + "@#&%!%&#@" + titleAfter, lastTextIndex, contentsData);
                        break;
                    } else if (i >= getLastTextIndex(contentsData)) {
                        titleBefore = addCheckedToTitle(titleBefore.substring(0, Math.min(60, titleBefore.length())) + "@#&%!%&#@", lastTextIndex, contentsData);
                        break;
                    }
                }
            } else if (contentsData.get(i).type.equals("image")) {
                imageCount++;
                isImage = true;
            } else if (contentsData.get(i).type.equals("record")) {
                recordCount++;
                isRecord = true;
            }
        }
        // The attachment counts are complete here, because the loop only breaks after a text title
        // is found and this branch runs only when none was. Example: two images and one record
        // give the enclosure string formatted with 3.
        if (titleBefore.isEmpty()) {
            if (isImage && isRecord) {
                titleBefore = "2" + String.format(this.mContext.getString(R.string.notepad_item_title_enclosure), new Object[]{Integer.valueOf(imageCount + recordCount)});
            } else if (isImage && !isRecord) {
                titleBefore = "2" + String.format(this.mContext.getString(R.string.notepad_item_title_image), new Object[]{Integer.valueOf(imageCount)});
            } else if (isRecord && !isImage) {
                titleBefore = "2" + String.format(this.mContext.getString(R.string.notepad_item_title_record), new Object[]{Integer.valueOf(recordCount)});
            }
        }
        return titleBefore;
    }

    /**
     * Rewrites every checked value containing '5' to "11", in place on the caller's items.
     */
    private void dealTitleModeChecked(LinkedList<ContentsData.CONTENTS_DATA> contentsData) {
        for (int i = 0; i < contentsData.size(); i++) {
            if (contentsData.get(i).checked.contains("5")) {
                contentsData.get(i).checked = "11";
            }
        }
    }

    /**
     * Builds the resource string stored in the row: first "<content|text>" holding the serialised
     * content, then one "<name|type>" entry per image or record item, in list order. Example:
     * content C with one image a.jpg gives "<C|text><a.jpg|image>". getNoteDataByCursor and both
     * deleteResourceFiles methods parse this layout, and updateNoteData compares the new string
     * with the previous one.
     */
    private String createResourceFiles(LinkedList<ContentsData.CONTENTS_DATA> contentsData, String content) {
        StringBuilder resoure = new StringBuilder();
        resoure.append("<");
        resoure.append(content);
        resoure.append("|");
        resoure.append("text");
        resoure.append(">");
        for (int i = 0; i < contentsData.size(); i++) {
            if (contentsData.get(i).type.equals("image") || contentsData.get(i).type.equals("record")) {
                resoure.append("<");
                resoure.append(contentsData.get(i).content);
                resoure.append("|");
                resoure.append(contentsData.get(i).type);
                resoure.append(">");
            }
        }
        return resoure.toString();
    }

    /**
     * Tokenises on '>' and passes the first token that has a '|' after its first character to
     * ContentsData, as (text between '<' and the last '|', text after that '|'), then returns.
     * With strings from createResourceFiles, that first token is the text entry. Strings that fail
     * the resource path check are ignored.
     */
    private void deleteResourceFiles(String resource) {
        if (resource != null && Util.isSecurePathForResource(resource)) {
            StringTokenizer st = new StringTokenizer(resource, ">");
            ArrayList<String> contentsList = new ArrayList<>();
            while (st.hasMoreElements()) {
                contentsList.add(st.nextToken());
            }
            for (int i = 0; i < contentsList.size(); i++) {
                String contents = contentsList.get(i);
                // lastIndexOf is used so a '|' inside the content part does not split it; a bar at
                // index 0 leaves nothing to delete.
                int barIndex = contents.lastIndexOf("|");
                if (1 <= barIndex) {
                    String content = contents.substring(1, barIndex);
                    this.mContentsData.deleteResourceFiles(content, contents.substring(barIndex + 1));
                    return;
                }
            }
        }
    }

    /**
     * For every row matched by the selection, deletes the files listed in its resource string
     * unless the same resource string appears on more than one row. Unlike the single-string
     * overload, every entry of the string is passed to ContentsData. It reads the rows back from
     * the provider, so it must run before they are removed.
     */
    private void deleteResourceFiles(Uri uri, String[] projection, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        try {
            cursor = this.mContentResolver.query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    NOTES_DATA notes = new NOTES_DATA();
                    notes.resource = cursor.getString(cursor.getColumnIndex("resource"));
                    if (notes.resource != null) {
                        Cursor cursorCheckResource = null;
                        // Files still referenced by another note are kept
                        boolean isShared = false;
                        try {
                            // Counts the rows with exactly this resource string. The current row
                            // is one of them, so a count above 1 means another row has the same
                            // string.
                            cursorCheckResource = this.mContentResolver.query(uri, projection, "resource =? ", new String[]{notes.resource}, null);
                            if (cursorCheckResource != null && cursorCheckResource.getCount() > 1) {
                                Logs.i(TAG, "RESOURCE > 1");
                                isShared = true;
                            }
                            if (cursorCheckResource != null) {
                                cursorCheckResource.close();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (cursorCheckResource != null) {
                                cursorCheckResource.close();
                            }
                        } catch (Throwable th) {
                            if (cursorCheckResource != null) {
                                cursorCheckResource.close();
                            }
                            throw th;
                        }
                        if (!isShared) {
                            StringTokenizer st = new StringTokenizer(notes.resource, ">");
                            ArrayList<String> contentsList = new ArrayList<>();
                            while (st.hasMoreElements()) {
                                contentsList.add(st.nextToken());
                            }
                            for (int i = 0; i < contentsList.size(); i++) {
                                String contents = contentsList.get(i);
                                int barIndex = contents.lastIndexOf("|");
                                if (1 <= barIndex) {
                                    String content = contents.substring(1, barIndex);
                                    this.mContentsData.deleteResourceFiles(content, contents.substring(barIndex + 1));
                                }
                            }
                        }
                    }
                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e2) {
            e2.printStackTrace();
            if (cursor != null) {
                cursor.close();
            }
        } catch (Throwable th2) {
            if (cursor != null) {
                cursor.close();
            }
            throw th2;
        }
    }

    /**
     * Inserts a label row and blocks until its id is known. The title is also stored as content,
     * and classify is the literal label value. Returns -1 when the provider insert fails.
     */
    public int insertNoteLabel(String title, int mode) throws InterruptedException, ExecutionException {
        ContentValues val = new ContentValues();
        val.put("title", title);
        val.put("content", title);
        val.put("mode", Integer.valueOf(mode));
        val.put("classify", Integer.valueOf(1000));
        NotesDataCallable callable = new NotesDataCallable(5, val, null, null);
        return (Integer) executor.submit(callable).get();
    }

    /**
     * Renames a label without waiting. The callable first sets modify = 1 on every note in that
     * label, then updates the label row itself.
     */
    public void updateNoteLabelName(int labelId, String title, int mode) {
        ContentValues val = new ContentValues();
        val.put("title", title);
        val.put("mode", Integer.valueOf(mode));
        val.put("modify", 1);
        executor.submit(new NotesDataCallable(7, labelId, val));
    }

    /**
     * Deletes label rows without waiting. The callable reuses the same "_id=? OR ..." clause,
     * rewritten to extra_1, to move the labels' notes to the unclassified label.
     */
    public void deleteNoteLabelData(HashSet<Integer> labelIds) {
        if (labelIds != null && labelIds.size() > 0) {
            int i = 0;
            String[] selectionArgs = new String[labelIds.size()];
            StringBuilder sb = new StringBuilder();
            for (Integer labelId : labelIds) {
                int id = labelId.intValue();
                if (i == labelIds.size() - 1) {
                    sb.append("_id=?");
                } else {
                    sb.append("_id=? OR ");
                }
                selectionArgs[i] = String.valueOf(id);
                i++;
            }
            executor.submit(new NotesDataCallable(6, sb.toString(), selectionArgs));
        }
    }

    /**
     * Moves the notes keyed in the map to labelId without waiting; extra_1 is the link from a note
     * to its label.
     */
    public void updateNotesDataForBelongToLabel(HashMap<String, Boolean> splitTo, int labelId) {
        if (splitTo != null && splitTo.size() > 0) {
            StringBuilder where = new StringBuilder();
            String[] whereArgs = new String[splitTo.size()];
            int i = 0;
            for (String next : splitTo.keySet()) {
                if (i == splitTo.size() - 1) {
                    where.append("_id=?");
                } else {
                    where.append("_id=? OR ");
                }
                whereArgs[i] = next;
                i++;
            }
            ContentValues val = new ContentValues();
            val.put("extra_1", Integer.valueOf(labelId));
            val.put("modify", 1);
            executor.submit(new NotesDataCallable(8, val, where.toString(), whereArgs));
        }
    }

    /**
     * One queued write. Each constructor fills only the fields its type needs; the rest keep their
     * defaults and are logged as they are. The switch in call() uses the numeric values of these
     * type constants.
     */
    private class NotesDataCallable implements Callable<Object> {
        public static final int DELETE = 1;
        public static final int DELETE_LABEL = 6;
        public static final int DELETE_TRANSHCAN = 9;
        public static final int INSERT = 0;
        public static final int INSERT_LABEL = 5;
        public static final int RESTORE = 10;
        public static final int UPDATE = 2;
        public static final int UPDATE_LABEL_BELONG = 8;
        public static final int UPDATE_LABEL_NAME = 7;
        public static final int UPDATE_REMIND = 4;
        public static final int UPDATE_TOP = 3;
        private String[] selectionArgs = null;
        private int type;
        private ContentValues val;
        private int noteId;
        private NOTES_DATA notesData;
        private String originalResource;
        /**
         * When true, the update is handed to NotePadKillService instead of being written by this
         * callable.
         */
        private boolean isKilled;
        private String where;

        public NotesDataCallable(int type, int noteId, ContentValues val) {
            this.type = type;
            this.val = val;
            this.noteId = noteId;
        }

        public NotesDataCallable(int type, int noteId, NOTES_DATA notesData, String originalResource, boolean isKilled) {
            this.type = type;
            this.notesData = notesData;
            this.originalResource = originalResource;
            this.noteId = noteId;
            this.isKilled = isKilled;
        }

        public NotesDataCallable(int type, NOTES_DATA notesData) {
            this.type = type;
            this.notesData = notesData;
        }

        public NotesDataCallable(int type, String where, String[] selectionArgs) {
            this.type = type;
            this.where = where;
            this.selectionArgs = selectionArgs;
        }

        public NotesDataCallable(int type, ContentValues val, String where, String[] selectionArgs) {
            this.type = type;
            this.val = val;
            this.where = where;
            this.selectionArgs = selectionArgs;
        }

        /**
         * Runs on the executor thread. Paths that return early give their own result: a String[]
         * for insert, the resource string or null for update, and Integer counts or ids for the
         * others. Every path that breaks out of the switch, on success or failure, returns Integer
         * -1.
         */
        @Override
        public Object call() {
            Object obj;
            Object[] logArgs = new Object[5];
            logArgs[0] = Integer.valueOf(this.type);
            logArgs[1] = Integer.valueOf(this.noteId);
            logArgs[2] = Boolean.valueOf(this.isKilled);
            logArgs[3] = this.originalResource;
            NOTES_DATA notes_data = this.notesData;
            if (notes_data == null) {
                obj = null;
            } else {
                obj = notes_data.print();
            }
            logArgs[4] = obj;
            Logs.i(NotesData.TAG, "NotesDataCallable type={}, noteId={}, mIsKilled={}, originalResource={}, notesData={}", logArgs);
            switch (this.type) {
                case 0:
                    try {
                        // createTitle works on this shallow copy, taken before setContentsData
                        // runs, while createResourceFiles reads notesData.contentsData after it.
                        LinkedList<ContentsData.CONTENTS_DATA> contentsData = new LinkedList<>(this.notesData.contentsData);
                        String content = NotesData.this.setContentsData(this.notesData.contentsData, this.notesData.createdDate, this.notesData.todoTitleChecked);
                        if (content == null) {
                            break;
                        }
                        String resource = NotesData.this.createResourceFiles(this.notesData.contentsData, content);
                        String noteTitle = NotesData.this.createTitle(contentsData);
                        Logs.d(NotesData.TAG, "noteTitle =" + noteTitle);
                        String secondTitle = "";
                        // Splits the computed title. The part before the marker, with its flag,
                        // becomes the stored title, and the part after it becomes second_title.
                        if (noteTitle.contains("@#&%!%&#@")) {
                            String[] splittitle = noteTitle.split("@#&%!%&#@");
                            noteTitle = splittitle[0];
                            if (splittitle.length > 1) {
                                secondTitle = splittitle[1];
                            }
                        }
                        // With a user title, the row title becomes "<computed>@#&%-%&#@<user>" and
                        // second_title becomes the computed first line without its flag. Example:
                        // computed "2Shopping" with user title "Groceries" gives title
                        // "2Shopping@#&%-%&#@Groceries" and second_title "Shopping", unless that
                        // matches a tip string. getNoteTitleById reverses this.
                        if (!TextUtils.isEmpty(this.notesData.title)) {
                            secondTitle = this.notesData.getBuildTitleRemoveFlag(NotesData.this.mContext, noteTitle);
                            noteTitle = noteTitle + "@#&%-%&#@" + this.notesData.title;
                        }
                        // To-do rows keep only the raw user title, which replaces the composed
                        // one.
                        if (NOTEPAD_TODO_DEFAULT_CLASSIFY == this.notesData.classify) {
                            noteTitle = this.notesData.title;
                        }
                        Logs.d(NotesData.TAG, "title =" + this.notesData.title);
                        Logs.d(NotesData.TAG, "secondTitle =" + secondTitle);
                        Logs.d(NotesData.TAG, "noteTitle =" + noteTitle);
                        ContentValues values = new ContentValues();
                        values.put("title", noteTitle);
                        values.put("second_title", secondTitle);
                        values.put("content", content);
                        values.put("created", Long.valueOf(this.notesData.createdDate));
                        values.put("modified", Long.valueOf(this.notesData.modifiedDate));
                        values.put("classify", Integer.valueOf(this.notesData.classify));
                        values.put("resource", resource);
                        values.put("remind", Integer.valueOf(this.notesData.isRemind ? 1 : 0));
                        values.put("remind_time", Long.valueOf(this.notesData.remindTime));
                        values.put("mode", Integer.valueOf(this.notesData.mode));
                        // Here top is the boolean itself; the update and pin paths store a seconds
                        // value or 0.
                        values.put("top", Boolean.valueOf(this.notesData.isTop));
                        values.put("extra_1", Integer.valueOf(this.notesData.labelId));
                        // parseId reads the new row id from the URI returned by insert; this array
                        // is what insertNoteData returns.
                        String[] strArr = {String.valueOf(ContentUris.parseId(NotesData.this.mContentResolver.insert(NotePadTable.Notes.CONTENT_URI, values))), resource};
                        return strArr;
                    } catch (Exception e) {
                        e.printStackTrace();
                        break;
                    }
                case 1:
                    try {
                        // Type 1 is the move-to-trash path used by deleteNoteData, not a row
                        // delete.
                        deleteTranshCan(this.where, this.selectionArgs);
                        break;
                    } catch (Exception e2) {
                        e2.printStackTrace();
                        break;
                    }
                case 2: {
                    // Same title composition as the insert path, but createTitle reads the
                    // original list rather than a copy.
                    String content = NotesData.this.setContentsData(this.notesData.contentsData, this.notesData.createdDate, this.notesData.todoTitleChecked);
                    if (content == null) {
                        break;
                    }
                    String resource = NotesData.this.createResourceFiles(this.notesData.contentsData, content);
                    Logs.i(NotesData.TAG, ">>>>>>>>notesData.createdDate =" + this.notesData.createdDate + "resource:=" + resource + ", originalResource:=" + this.originalResource);
                    String noteTitle = NotesData.this.createTitle(this.notesData.contentsData);
                    String secondTitle = "";
                    if (noteTitle.contains("@#&%!%&#@")) {
                        String[] splittitle = noteTitle.split("@#&%!%&#@");
                        noteTitle = splittitle[0];
                        if (splittitle.length > 1) {
                            secondTitle = splittitle[1];
                        }
                    }
                    if (!TextUtils.isEmpty(this.notesData.title)) {
                        secondTitle = this.notesData.getBuildTitleRemoveFlag(NotesData.this.mContext, noteTitle);
                        noteTitle = noteTitle + "@#&%-%&#@" + this.notesData.title;
                    }
                    if (NOTEPAD_TODO_DEFAULT_CLASSIFY == this.notesData.classify) {
                        noteTitle = this.notesData.title;
                    }
                    // Instead of writing, every computed column is put into an Intent with type
                    // 1000 for NotePadKillService. Old resource files are not cleaned up on this
                    // path, and the caller receives null. startForegroundService exists only from
                    // API 26, hence the version check.
                    if (this.isKilled) {
                        Intent updateIntent = new Intent(NotesData.this.mContext, NotePadKillService.class);
                        updateIntent.putExtra("type", 1000);
                        updateIntent.putExtra("noteId", this.noteId);
                        updateIntent.putExtra("title", noteTitle);
                        updateIntent.putExtra("second_title", secondTitle);
                        updateIntent.putExtra("classify", this.notesData.classify);
                        updateIntent.putExtra("resource", resource);
                        updateIntent.putExtra("remind", this.notesData.isRemind ? 1 : 0);
                        updateIntent.putExtra("remind_time", this.notesData.remindTime);
                        updateIntent.putExtra("mode", this.notesData.mode);
                        updateIntent.putExtra("extra_1", this.notesData.labelId);
                        updateIntent.putExtra("content", content);
                        updateIntent.putExtra("modified", this.notesData.modifiedDate);
                        // top is sent as seconds or 0L, the same value the direct update writes.
                        updateIntent.putExtra("top", this.notesData.isTop ? System.currentTimeMillis() / 1000 : 0L);
                        if (Build.VERSION.SDK_INT >= 26) {
                            NotesData.this.mContext.startForegroundService(updateIntent);
                            this.isKilled = false;
                        } else {
                            NotesData.this.mContext.startService(updateIntent);
                            this.isKilled = false;
                        }
                        return null;
                    }
                    // created is not written, so an update keeps the original creation time.
                    ContentValues vals = new ContentValues();
                    vals.put("title", noteTitle);
                    vals.put("second_title", secondTitle);
                    vals.put("classify", Integer.valueOf(this.notesData.classify));
                    vals.put("resource", resource);
                    vals.put("remind", Integer.valueOf(this.notesData.isRemind ? 1 : 0));
                    vals.put("remind_time", Long.valueOf(this.notesData.remindTime));
                    vals.put("mode", Integer.valueOf(this.notesData.mode));
                    vals.put("extra_1", Integer.valueOf(this.notesData.labelId));
                    vals.put("modify", 1);
                    vals.put("content", content);
                    vals.put("modified", Long.valueOf(this.notesData.modifiedDate));
                    vals.put("top", Long.valueOf(this.notesData.isTop ? System.currentTimeMillis() / 1000 : 0));
                    try {
                        // Updates by row URI with no selection, so exactly the row noteId is
                        // targeted.
                        NotesData.this.mContentResolver.update(ContentUris.withAppendedId(NotePadTable.Notes.CONTENT_URI, (long) this.noteId), vals, null, null);
                    } catch (Exception e3) {
                        e3.printStackTrace();
                        break;
                    }
                    // This runs only after the update succeeds, so the original resource's files
                    // are removed when the new resource string differs. The killed-process path
                    // returns earlier and never reaches this.
                    if (!resource.equals(this.originalResource)) {
                        NotesData.this.deleteResourceFiles(this.originalResource);
                    }
                    return resource;
                }
                case 3:
                    try {
                        // Types 3 and 4 differ only in the values passed in. Both add modify = 1
                        // and return the number of rows updated.
                        this.val.put("modify", 1);
                        return Integer.valueOf(NotesData.this.mContentResolver.update(NotePadTable.Notes.CONTENT_URI, this.val, this.where, this.selectionArgs));
                    } catch (Exception e5) {
                        e5.printStackTrace();
                        break;
                    }
                case 4:
                    try {
                        this.val.put("modify", 1);
                        return Integer.valueOf(NotesData.this.mContentResolver.update(NotePadTable.Notes.CONTENT_URI, this.val, this.where, this.selectionArgs));
                    } catch (Exception e6) {
                        e6.printStackTrace();
                        break;
                    }
                case 5:
                    // Inserts this.val, built by the public insertNoteLabel, and returns the new
                    // id or -1.
                    return Integer.valueOf(insertNoteLabel());
                case 6:
                    try {
                        // Label rows are removed or flagged first, then notes whose extra_1
                        // pointed at any deleted label move to the unclassified label. Rewriting
                        // "_id" to "extra_1" lets the same arguments serve: "_id=? OR _id=?"
                        // becomes "extra_1=? OR extra_1=?". The unclassified id is looked up by
                        // display title and is 0 when no live label has that title.
                        deleteFromDB(this.where, this.selectionArgs);
                        ContentValues vals2 = new ContentValues();
                        vals2.put("modify", 1);
                        vals2.put("extra_1", Integer.valueOf(getLabelIdByTitle(NotesData.this.mContext.getString(R.string.notepad_label_unclassified))));
                        this.where = this.where.replace("_id", "extra_1");
                        NotesData.this.mContentResolver.update(NotePadTable.Notes.CONTENT_URI, vals2, this.where, this.selectionArgs);
                        break;
                    } catch (Exception e7) {
                        e7.printStackTrace();
                        break;
                    }
                case 7:
                    try {
                        ContentValues vals3 = new ContentValues();
                        vals3.put("modify", 1);
                        // Sets modify on every note of the label before the label row gets its new
                        // title and mode; the row count of the second update is returned.
                        NotesData.this.mContentResolver.update(NotePadTable.Notes.CONTENT_URI, vals3, "extra_1 =? ", new String[]{String.valueOf(this.noteId)});
                        return Integer.valueOf(NotesData.this.mContentResolver.update(ContentUris.withAppendedId(NotePadTable.Notes.CONTENT_URI, (long) this.noteId), this.val, null, null));
                    } catch (Exception e8) {
                        e8.printStackTrace();
                        break;
                    }
                case 8:
                    try {
                        return Integer.valueOf(NotesData.this.mContentResolver.update(NotePadTable.Notes.CONTENT_URI, this.val, this.where, this.selectionArgs));
                    } catch (Exception e9) {
                        e9.printStackTrace();
                        break;
                    }
                case 9:
                    try {
                        // File cleanup reads the rows' resource strings, so it has to happen
                        // before deleteFromDB removes those rows.
                        NotesData.this.deleteResourceFiles(NotePadTable.Notes.CONTENT_URI, new String[]{"resource"}, this.where, this.selectionArgs);
                        deleteFromDB(this.where, this.selectionArgs);
                        break;
                    } catch (Exception e10) {
                        e10.printStackTrace();
                        break;
                    }
                case 10:
                    try {
                        restoreDelete(this.where, this.selectionArgs);
                        break;
                    } catch (Exception e11) {
                        e11.printStackTrace();
                        break;
                    }
                default:
                    break;
            }
            return -1;
        }

        /**
         * Case-insensitive match against the display titles from getNotesLabelList(false), whose
         * first entry is the All item with id 0. Returns 0 when nothing matches.
         */
        private int getLabelIdByTitle(String title) {
            Iterator<NotesLabelData> it = NotesData.this.getNotesLabelList(false).iterator();
            while (it.hasNext()) {
                NotesLabelData data = it.next();
                if (data.getmTitle().equalsIgnoreCase(title)) {
                    return data.getmId();
                }
            }
            return 0;
        }

        /**
         * Final removal, split by sync state. Rows with server_id 0 are deleted outright and their
         * entries dropped from "sp_label_name". Rows with a server id are kept and set to deleted
         * = 1 and modify = 1. Example: ids 4 (server 0), 5 (server 12) and 6 (server 0) delete
         * "_id=? OR _id=?" with [4, 6] and flag [5]. Nothing happens when the selection matches no
         * rows.
         */
        private void deleteFromDB(String whereClause, String[] whereArgs) {
            Cursor cursor = null;
            Logs.i(NotesData.TAG, "deleteFromDB0=" + whereClause);
            try {
                StringBuilder localIds = new StringBuilder();
                StringBuilder serverIds = new StringBuilder();
                cursor = NotesData.this.mContentResolver.query(NotePadTable.Notes.CONTENT_URI, new String[]{"_id", "server_id"}, whereClause, whereArgs, null);
                if (!(cursor == null || cursor.getCount() == 0)) {
                    boolean containsLocalIds = false;
                    boolean containsServerIds = false;
                    Map<Integer, TableEntry> localLabels = SharedPreferencesUtil.readObject(NotesData.this.mContext, "sp_label_name");
                    if (localLabels == null) {
                        localLabels = new HashMap<>();
                    }
                    while (cursor.moveToNext()) {
                        // Column 1 is server_id; 0 marks a row that exists only locally.
                        if (cursor.getInt(1) == 0) {
                            containsLocalIds = true;
                            localIds.append(cursor.getInt(0) + ",");
                            if (localLabels.containsKey(Integer.valueOf(cursor.getInt(0)))) {
                                localLabels.remove(Integer.valueOf(cursor.getInt(0)));
                            }
                        } else {
                            containsServerIds = true;
                            serverIds.append(cursor.getInt(0) + ",");
                        }
                    }
                    if (localIds.length() > 0) {
                        localIds.delete(localIds.length() - 1, localIds.length());
                    }
                    if (serverIds.length() > 0) {
                        serverIds.delete(serverIds.length() - 1, serverIds.length());
                    }
                    StringBuilder localSelection = new StringBuilder();
                    // When no local ids were found, splitting "" still yields one empty element,
                    // but containsLocalIds stays false, so that clause is never used. The same
                    // holds for server ids below.
                    String[] noteLocalIds = new String[localIds.toString().split(",").length];
                    for (int i = 0; i < localIds.toString().split(",").length; i++) {
                        if (i == noteLocalIds.length - 1) {
                            localSelection.append("_id=?");
                        } else {
                            localSelection.append("_id=? OR ");
                        }
                        noteLocalIds[i] = localIds.toString().split(",")[i];
                    }
                    if (containsLocalIds) {
                        NotesData.this.mContentResolver.delete(NotePadTable.Notes.CONTENT_URI, localSelection.toString(), noteLocalIds);
                    }
                    StringBuilder serverSelection = new StringBuilder();
                    String[] noteServerIds = new String[serverIds.toString().split(",").length];
                    for (int i = 0; i < serverIds.toString().split(",").length; i++) {
                        if (i == noteServerIds.length - 1) {
                            serverSelection.append("_id=?");
                        } else {
                            serverSelection.append("_id=? OR ");
                        }
                        noteServerIds[i] = serverIds.toString().split(",")[i];
                    }
                    if (containsServerIds) {
                        ContentValues vals = new ContentValues();
                        vals.put("deleted", 1);
                        vals.put("modify", 1);
                        NotesData.this.mContentResolver.update(NotePadTable.Notes.CONTENT_URI, vals, serverSelection.toString(), noteServerIds);
                    }
                    // The preference map is written back even when only server rows were found; in
                    // that case it is unchanged.
                    SharedPreferencesUtil.writeObject(NotesData.this.mContext, "sp_label_name", localLabels);
                }
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Throwable th) {
                if (cursor != null) {
                    cursor.close();
                }
                throw th;
            }
        }

        /**
         * Moves matched notes to the trash by setting deleted = 2, modify = 1 and modified = now
         * in milliseconds. First it records, per note id, a TableEntry holding the note id, its
         * label title and its label id in "sp_label_name", so restoreDelete can find the label
         * again by title. Titles are converted back to the stored tip strings, the reverse of the
         * display mapping in getNotesLabelList. A label id with no live label row gives a null
         * title.
         */
        private void deleteTranshCan(String whereClause, String[] whereArgs) {
            Cursor cursor = null;
            Logs.i(NotesData.TAG, "deleteTranshCanDB0=" + whereClause);
            try {
                cursor = NotesData.this.mContentResolver.query(NotePadTable.Notes.CONTENT_URI, new String[]{"_id", "extra_1"}, whereClause, whereArgs, null);
                if (cursor != null && cursor.getCount() != 0) {
                    HashMap<Integer, String> labelNameList = NotesData.this.getNotesLabelList();
                    Map<Integer, TableEntry> localLabels = SharedPreferencesUtil.readObject(NotesData.this.mContext, "sp_label_name");
                    if (localLabels == null) {
                        localLabels = new HashMap<>();
                    }
                    while (cursor.moveToNext()) {
                        int labelId = cursor.getInt(cursor.getColumnIndex("extra_1"));
                        String labelTitle = labelNameList.get(Integer.valueOf(labelId));
                        if (NotesData.this.mContext.getString(R.string.notepad_label_unclassified).equals(labelTitle)) {
                            labelTitle = NotesData.this.mContext.getString(R.string.notepad_label_tip_unclassified);
                        } else if (NotesData.this.mContext.getString(R.string.notepad_label_life).equals(labelTitle)) {
                            labelTitle = NotesData.this.mContext.getString(R.string.notepad_label_tip_life);
                        } else if (NotesData.this.mContext.getString(R.string.notepad_label_work).equals(labelTitle)) {
                            labelTitle = NotesData.this.mContext.getString(R.string.notepad_label_tip_work);
                        }
                        // Keyed by note id, so trashing the same note again replaces its earlier
                        // entry.
                        localLabels.put(Integer.valueOf(cursor.getInt(0)), new TableEntry(cursor.getInt(0), labelTitle, labelId));
                    }
                    SharedPreferencesUtil.writeObject(NotesData.this.mContext, "sp_label_name", localLabels);
                    Logs.i(NotesData.TAG, "deleteTranshCanDB2=" + whereClause);
                    ContentValues vals = new ContentValues();
                    vals.put("deleted", 2);
                    vals.put("modify", 1);
                    vals.put("modified", Long.valueOf(System.currentTimeMillis()));
                    NotesData.this.mContentResolver.update(NotePadTable.Notes.CONTENT_URI, vals, whereClause, whereArgs);
                }
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Throwable th) {
                if (cursor != null) {
                    cursor.close();
                }
                throw th;
            }
        }

        /**
         * Restores matched notes by queuing one update per row in a BatchOperation and running
         * them together at the end. A note whose saved TableEntry has a non-empty title that no
         * longer matches its current label is moved to a live label with that title, which is
         * created if none exists. Reminders with remind = 1 and a time still in the future are
         * scheduled again; past ones are left alone.
         */
        private void restoreDelete(String whereClause, String[] whereArgs) {
            Cursor cursor = null;
            BatchOperation operation = new BatchOperation(NotesData.this.mContext.getContentResolver());
            Logs.i(NotesData.TAG, "restoreDelete selections={}\uff0c selectionArgs={}", whereClause, whereArgs);
            try {
                cursor = NotesData.this.mContentResolver.query(NotePadTable.Notes.CONTENT_URI, new String[]{"_id", "extra_1", "remind", "remind_time"}, whereClause, whereArgs, null);
                if (cursor != null && cursor.getCount() != 0) {
                    HashMap<Integer, String> labelNameList = NotesData.this.getNotesLabelList();
                    Map<Integer, TableEntry> localLabels = SharedPreferencesUtil.readObject(NotesData.this.mContext, "sp_label_name");
                    if (localLabels == null) {
                        localLabels = new HashMap<>();
                    }
                    while (cursor.moveToNext()) {
                        ContentValues vals = new ContentValues();
                        vals.put("deleted", 0);
                        vals.put("modify", 1);
                        vals.put("modified", Long.valueOf(System.currentTimeMillis()));
                        int labelId = cursor.getInt(cursor.getColumnIndex("extra_1"));
                        Logs.i(NotesData.TAG, ">>>>>>>>restoreDelete() extra=" + labelId);
                        if (localLabels.containsKey(Integer.valueOf(cursor.getInt(0)))) {
                            TableEntry log = localLabels.get(Integer.valueOf(cursor.getInt(0)));
                            String labelTitle = labelNameList.get(Integer.valueOf(labelId));
                            if (NotesData.this.mContext.getString(R.string.notepad_label_unclassified).equals(labelTitle)) {
                                labelTitle = NotesData.this.mContext.getString(R.string.notepad_label_tip_unclassified);
                            } else if (NotesData.this.mContext.getString(R.string.notepad_label_life).equals(labelTitle)) {
                                labelTitle = NotesData.this.mContext.getString(R.string.notepad_label_tip_life);
                            } else if (NotesData.this.mContext.getString(R.string.notepad_label_work).equals(labelTitle)) {
                                labelTitle = NotesData.this.mContext.getString(R.string.notepad_label_tip_work);
                            }
                            // A null current title, which happens when the note's label row is no
                            // longer live, always differs, so the saved title is used.
                            if (!TextUtils.isEmpty(log.getTitle()) && (labelTitle == null || !labelTitle.equals(log.getTitle()))) {
                                ContentValues labelValues = new ContentValues();
                                labelValues.put("title", log.getTitle());
                                labelValues.put("content", log.getTitle());
                                labelValues.put("classify", 1000);
                                // insertNoteLabel reads this.val, so the label values must be set
                                // here first; this replaces the callable's val field.
                                this.val = labelValues;
                                int localId = isLabelExist(log.getTitle());
                                if (localId == -1) {
                                    localId = insertNoteLabel();
                                }
                                // Records the found or new label under its own id in the local
                                // title map.
                                labelNameList.put(Integer.valueOf(localId), log.getTitle());
                                vals.put("extra_1", Integer.valueOf(localId));
                            }
                            // Each saved entry is consumed by the restore, so a later trash and
                            // restore starts from a fresh record.
                            localLabels.remove(Integer.valueOf(cursor.getInt(0)));
                        }
                        // Only queued here. The rows change when operation.execute runs after the
                        // loop, while new label rows are inserted immediately.
                        NotesData.this.updateNotes(cursor.getInt(0), vals, operation);
                        if (cursor.getInt(cursor.getColumnIndex("remind")) == 1) {
                            long nowTime = System.currentTimeMillis();
                            long remindTime = cursor.getLong(cursor.getColumnIndex("remind_time"));
                            if (remindTime > nowTime) {
                                Util.setRemindAlarm(NotesData.this.mContext, remindTime, cursor.getInt(0));
                            }
                        }
                    }
                    SharedPreferencesUtil.writeObject(NotesData.this.mContext, "sp_label_name", localLabels);
                    // The batch runs once after the loop. If the loop throws, none of the queued
                    // updates are applied, although labels it inserted remain.
                    if (operation.size() > 0) {
                        operation.execute();
                    }
                }
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Throwable th) {
                if (cursor != null) {
                    cursor.close();
                }
                throw th;
            }
        }

        /**
         * Inserts this.val and returns the new row id, or -1 if the insert or the id parsing
         * fails.
         */
        private int insertNoteLabel() {
            try {
                return (int) ContentUris.parseId(NotesData.this.mContentResolver.insert(NotePadTable.Notes.CONTENT_URI, this.val));
            } catch (Exception e) {
                e.printStackTrace();
                return -1;
            }
        }

        /**
         * Returns the id of the first live label row (classify 1000, deleted 0, attachment 1) with
         * exactly this title, or -1 when there is none or the query fails.
         */
        private int isLabelExist(String title) {
            Cursor cursor = null;
            try {
                cursor = NotesData.this.mContext.getContentResolver().query(NotePadTable.Notes.CONTENT_URI, new String[]{"_id"}, "title=? AND classify=? AND deleted=? AND attachment=?", new String[]{title, String.valueOf(NOTEPAD_CLASSIFY_LABEL), "0", "1"}, null);
                if (cursor == null || !cursor.moveToFirst()) {
                    if (cursor != null) {
                        cursor.close();
                    }
                    return -1;
                }
                Logs.i(NotesData.TAG, ">>>>>>>>" + cursor.getInt(0));
                int i = cursor.getInt(0);
                if (cursor != null) {
                    cursor.close();
                }
                return i;
            } catch (Exception e) {
                e.printStackTrace();
                if (cursor != null) {
                    cursor.close();
                }
                return -1;
            } catch (Throwable th) {
                if (cursor != null) {
                    cursor.close();
                }
                throw th;
            }
        }
    }

    /**
     * Only queues the update; the caller runs the batch. withYieldAllowed lets the provider yield
     * between operations while the batch is applied.
     */
    public void updateNotes(int id, ContentValues values, BatchOperation batchOperation) {
        Uri smUri = NotePadTable.Notes.CONTENT_URI;
        batchOperation.add(ContentProviderOperation.newUpdate(smUri).withValues(values).withSelection("_id" + "=?", new String[]{String.valueOf(id)}).withYieldAllowed(true).build());
    }

    /**
     * Plain holder for one note as read from or written to the provider; callers set its fields
     * directly.
     */
    public static class NOTES_DATA {
        public int classify;
        public LinkedList<ContentsData.CONTENTS_DATA> contentsData;
        public long createdDate;
        public int id;
        public boolean isImage;
        public boolean isRecord;
        public boolean isRemind;
        public boolean isTop;
        public int labelId;
        public List<String> mImageList;
        public int mode;
        public long modifiedDate;
        public long remindTime;
        public String resource;
        public String secondTitle;
        public String title;
        /**
         * "0" matches what getTodoChecked returns for plain-text notes.
         */
        public String todoTitleChecked = "0";

        /**
         * Concatenates each content item and each image name. Metadata fields are left out; print
         * covers those.
         */
        @Override
        public String toString() {
            String reString = "";
            if (this.contentsData != null) {
                for (int i = 0; i < this.contentsData.size(); i++) {
                    reString = reString + this.contentsData.get(i).toString();
                }
            }
            String reString2 = reString + "   img: ";
            if (this.mImageList != null) {
                for (int i = 0; i < this.mImageList.size(); i++) {
                    reString2 = reString2 + this.mImageList.get(i).toString();
                }
            }
            return reString2;
        }

        /**
         * One-line dump for logs. contentsData is shown as its size, or -1 when it is null.
         */
        public String print() {
            return "NOTES_DATA [id=" + this.id + ", contentsData=" + (this.contentsData == null ? -1 : this.contentsData.size()) + ", createdDate=" + this.createdDate + ", modifiedDate=" + this.modifiedDate + ", classify=" + this.classify + ", resource=" + this.resource + ", isImage=" + this.isImage + ", isRecord=" + this.isRecord + ", isRemind=" + this.isRemind + ", remindTime=" + this.remindTime + ", labelId=" + this.labelId + ", todoTitleChecked='" + this.todoTitleChecked + ", mode=" + this.mode + ", isTop=" + this.isTop + ", mImageList" + this.mImageList + "]";
        }

        /**
         * Returns the user title that follows the "@#&%-%&#@" marker, or null when there is none.
         * The -1 limit keeps an empty trailing part, so a title ending in the marker gives "".
         */
        public String getRealTitle(String title) {
            String realTitle = null;
            if (title != null && title.contains("@#&%-%&#@")) {
                realTitle = title.split("@#&%-%&#@", -1)[1];
            }
            Logs.d(NotesData.TAG, "getRealTitle: " + realTitle);
            return realTitle;
        }

        /**
         * Prefers the user title; otherwise derives one from the stored title with its flag
         * removed.
         */
        public String getTitle(Context contex, String title) {
            String realTitle = getRealTitle(title);
            return realTitle == null ? getBuildTitleRemoveFlag(contex, title) : realTitle;
        }

        /**
         * Chooses between the two variants by a flavor check. Unlike the RemoveFlag variants,
         * these keep a leading flag character.
         */
        public String getBuildTitle(Context context, String title) {
            if (NubiaFeatureUtils.isChinaFlavor()) {
                return getBuildTitleForChina(context, title);
            }
            return getBuildTitleForOver(context, title);
        }

        /**
         * Keeps the part before the "@#&%!%&#@" marker and replaces tip strings 2, 3, 5 and 6 with
         * their help titles. null or an empty result gives "", and the first character is not
         * removed.
         */
        private String getBuildTitleForChina(Context context, String title) {
            if (title == null) {
                return "";
            }
            if (title.contains("@#&%!%&#@")) {
                title = title.split("@#&%!%&#@")[0];
            }
            if (TextUtils.isEmpty(title)) {
                return "";
            }
            char c = title.charAt(0);
            if (title.equals(context.getString(R.string.notepad_tip_2))) {
                return context.getString(R.string.notepad_help_title_2);
            }
            if (title.equals(context.getString(R.string.notepad_tip_3))) {
                return context.getString(R.string.notepad_help_title_3);
            }
            if (title.equals(context.getString(R.string.notepad_tip_5))) {
                return context.getString(R.string.notepad_help_title_5);
            }
            if (title.equals(context.getString(R.string.notepad_tip_6))) {
                return context.getString(R.string.notepad_help_title_6);
            }
            return title;
        }

        /**
         * Same as the China variant, except that the tip 6 string is not mapped.
         */
        private String getBuildTitleForOver(Context context, String title) {
            if (title == null) {
                return "";
            }
            if (title.contains("@#&%!%&#@")) {
                title = title.split("@#&%!%&#@")[0];
            }
            if (TextUtils.isEmpty(title)) {
                return "";
            }
            char c = title.charAt(0);
            if (title.equals(context.getString(R.string.notepad_tip_2))) {
                return context.getString(R.string.notepad_help_title_2);
            }
            if (title.equals(context.getString(R.string.notepad_tip_3))) {
                return context.getString(R.string.notepad_help_title_3);
            }
            if (title.equals(context.getString(R.string.notepad_tip_5))) {
                return context.getString(R.string.notepad_help_title_5);
            }
            return title;
        }

        private String getBuildTitleRemoveFlagForOver(Context context, String title) {
            if (title == null) {
                return "";
            }
            if (title.contains("@#&%!%&#@")) {
                title = title.split("@#&%!%&#@")[0];
            }
            if (TextUtils.isEmpty(title)) {
                return "";
            }
            char c = title.charAt(0);
            if (c == '0' || c == '1' || c == '2') {
                title = title.substring(1);
            }
            if (title.equals(context.getString(R.string.notepad_tip_2))) {
                return context.getString(R.string.notepad_help_title_2);
            }
            if (title.equals(context.getString(R.string.notepad_tip_3))) {
                return context.getString(R.string.notepad_help_title_3);
            }
            if (title.equals(context.getString(R.string.notepad_tip_5))) {
                return context.getString(R.string.notepad_help_title_5);
            }
            return title;
        }

        /**
         * Same as the Over variant, with tip 6 also mapped to its help title.
         */
        private String getBuildTitleRemoveFlagForChina(Context context, String title) {
            if (title == null) {
                return "";
            }
            if (title.contains("@#&%!%&#@")) {
                title = title.split("@#&%!%&#@")[0];
            }
            if (TextUtils.isEmpty(title)) {
                return "";
            }
            char c = title.charAt(0);
            if (c == '0' || c == '1' || c == '2') {
                title = title.substring(1);
            }
            if (title.equals(context.getString(R.string.notepad_tip_2))) {
                return context.getString(R.string.notepad_help_title_2);
            }
            if (title.equals(context.getString(R.string.notepad_tip_3))) {
                return context.getString(R.string.notepad_help_title_3);
            }
            if (title.equals(context.getString(R.string.notepad_tip_5))) {
                return context.getString(R.string.notepad_help_title_5);
            }
            if (title.equals(context.getString(R.string.notepad_tip_6))) {
                return context.getString(R.string.notepad_help_title_6);
            }
            return title;
        }

        /**
         * The callable uses this to fill second_title when a user title exists; it chooses its
         * variant by the same flavor check as getBuildTitle.
         */
        public String getBuildTitleRemoveFlag(Context context, String title) {
            if (!NubiaFeatureUtils.isChinaFlavor()) {
                return getBuildTitleRemoveFlagForOver(context, title);
            }
            return getBuildTitleRemoveFlagForChina(context, title);
        }
    }
}
