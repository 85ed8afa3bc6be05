/*
 * Stand-in for the chat-record provider of the vendor AI app
 * (content://com.talletia.aigc.partner.record.RecordContentProvider/chat_messages_table), written
 * from the app's caller (AIGCMessageRepository, AIGCMsgData): one SQLite table with the columns
 * that the caller writes (lower-case names, as the caller reads them), message_id as its key;
 * insert answers the row's URI.
 */
package com.talletia.aigc.partner.record;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The AI chat history of the phone.
 */
public class RecordContentProvider extends ContentProvider {
    public static final String AUTHORITY = "com.talletia.aigc.partner.record.RecordContentProvider";
    private static final String TABLE = "chat_messages_table";
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(AUTHORITY, TABLE, 1);
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (message_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " uuid TEXT, user_id TEXT, user_name TEXT, user_info TEXT, user_type TEXT,"
                        + " message_type INTEGER, message_content TEXT, create_time INTEGER, modify_time INTEGER,"
                        + " package_name TEXT, package_info TEXT, ai_module_key TEXT, ai_module_info TEXT,"
                        + " attachment TEXT, version TEXT, params TEXT, status TEXT,"
                        + " extra1 TEXT, extra2 TEXT, extra3 TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    private static void check(Uri uri) {
        if (MATCHER.match(uri) != 1) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        check(uri);
        return helper.getReadableDatabase().query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        check(uri);
        long id = helper.getWritableDatabase().insert(TABLE, null, values);
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        check(uri);
        return helper.getWritableDatabase().update(TABLE, values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        check(uri);
        return helper.getWritableDatabase().delete(TABLE, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
