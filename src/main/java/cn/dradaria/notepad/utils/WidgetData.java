/*
 * Maps home-screen widget ids to note ids through the content provider at
 * NotePadTable.Widget.CONTENT_URI, one row per pairing with _id, widget_id and note_id columns.
 * Insert returns the new row id, and the single lookups return the first matching id or -1. The
 * list methods turn string ids into a "column in(a,b,c)" selection to delete rows or to collect
 * widget ids in bulk. Every method goes through the one ContentResolver taken from the Context at
 * construction.
 */
package cn.dradaria.notepad.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import cn.dradaria.notepad.provider.NotePadTable;

import java.util.ArrayList;
import java.util.Iterator;

public class WidgetData {

    private ContentResolver mContentResolver;
    Context mContext;
    private static final String TAG = "NotePadWidgetData";

    /**
     * Columns asked for by the query methods; each method reads back only widget_id or note_id, by
     * name, so the order here does not matter.
     */
    public static final String[] WIDGET_PROJECTION = new String[] {
            "_id", "widget_id",
            "note_id"
    };

    /**
     * Holder for one row; insertWidgetData reads only widgetId and noteId and leaves id to the
     * provider.
     */
    public static class WIDGET_DATA {
        public int id;
        public int widgetId;
        public int noteId;
    }

    public WidgetData(Context context) {
        mContext = context;
        mContentResolver = mContext.getContentResolver();
    }

    /**
     * Returns the _id parsed from the Uri the provider gives back, or -1 if insert or parseId
     * throws. The exception is logged and swallowed, so callers see only the -1.
     */
    public int insertWidgetData(WIDGET_DATA noteData) {
        int noteId = -1;
        ContentValues values = new ContentValues();
        values.put("widget_id", noteData.widgetId);
        values.put("note_id", noteData.noteId);
        try {
            Uri mUri = mContentResolver.insert(
                    NotePadTable.Widget.CONTENT_URI, values);
            noteId = (int) ContentUris.parseId(mUri);
        } catch (Exception e) {
            Log.e(TAG, "InsertNoteData error ",e);
        }
        return noteId;
    }

    /**
     * Builds a selection such as widget_id in(3,7): for ["3","7"] the loop appends "3," and "7,",
     * then the last comma is trimmed. Returns the provider's deleted-row count, or 0 without
     * touching the provider for a null or empty list. Each string goes into the selection as
     * written, with no selection args.
     */
    public int deleteWidgetData(ArrayList<String> idList) {
        int deleteResult = 0;
        if ((idList != null) && (idList.size() > 0)) {
            StringBuilder builder = new StringBuilder(
                    "widget_id" + " in(");
            Iterator<String> iterator = idList.iterator();
            while (iterator.hasNext()) {
                String id = iterator.next();
                builder.append(id + ",");
            }
            // Removes the comma after the last id; the list is non-empty here, so at least one
            // comma was appended.
            builder.delete(builder.length() - 1, builder.length());
            builder.append(")");
            deleteResult = mContentResolver.delete(
                    NotePadTable.Widget.CONTENT_URI, builder.toString(), null);
        }
        return deleteResult;
    }

    /**
     * Returns note_id from the first matching row, or -1 when nothing matches, the cursor is null
     * or the query throws; the finally block closes the cursor on every path.
     */
    public int getNoteIdByWidgetId(int widgetId) {
        int noteId = -1;
        Cursor cursor = null;
        try {
            cursor = mContentResolver.query(NotePadTable.Widget.CONTENT_URI,
                    WIDGET_PROJECTION,
                    "widget_id" + "=" + widgetId,
                    null, null);
            if (cursor != null && cursor.moveToFirst())
                noteId = cursor.getInt(cursor
                        .getColumnIndex("note_id"));
        } catch (Exception e) {
            Log.e(TAG, "getNoteIdByWidgetId error ",e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return noteId;
    }

    public int getWidgetIdByNoteId(int noteId) {
        int widgetId = -1;
        // A negative note id returns -1 at once, without a query.
        if (noteId < 0)
            return widgetId;
        Cursor cursor = null;
        try {
            cursor = mContentResolver.query(NotePadTable.Widget.CONTENT_URI,
                    WIDGET_PROJECTION,
                    "note_id" + "=" + noteId,
                    null, null);
            if (cursor != null && cursor.moveToFirst())
                widgetId = cursor.getInt(cursor
                        .getColumnIndex("widget_id"));
        } catch (Exception e) {
            Log.e(TAG, "getNoteIdByWidgetId error ",e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return widgetId;
    }

    /**
     * Bulk form of the lookup above: one query with note_id in(...), collecting widget_id from
     * every matching row as a string. Returns an empty list, never null, for null or empty input,
     * no match or a failed query; a note tied to several widgets adds several entries.
     */
    public ArrayList<String> getWidgetIdByNoteId(ArrayList<String> idList) {
        ArrayList<String> widgetIdList = new ArrayList<String>();
        if ((idList != null) && (idList.size() > 0)) {
            StringBuilder builder = new StringBuilder(
                    "note_id" + " in(");
            Iterator<String> iterator = idList.iterator();
            while (iterator.hasNext()) {
                String id = iterator.next();
                builder.append(id + ",");
            }
            builder.delete(builder.length() - 1, builder.length());
            builder.append(")");
            Cursor cursor = null;
            try {
                cursor = mContentResolver.query(
                        NotePadTable.Widget.CONTENT_URI, WIDGET_PROJECTION,
                        builder.toString(), null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        int widgetId = cursor.getInt(cursor
                                .getColumnIndex("widget_id"));
                        widgetIdList.add(String.valueOf(widgetId));
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                Log.e(TAG, "getWidgetIdByNoteId error ",e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return widgetIdList;
    }

}
