/*
 * Stand-in for the phone's media provider (authority "media", the MediaStore), written from the
 * app's callers: the image pickers list images by bucket, the share screen adds its picture and
 * looks it up by path. It keeps one table of files and fills in, as the media scanner would, the
 * name, folder (bucket), MIME type, size and date of each file it is given by path.
 */
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URLConnection;
import java.util.Locale;

/**
 * The MediaStore files table, shared by content://media/external/images/media and
 * content://media/external/file; a trailing number selects one row.
 */
public class MediaProvider extends ContentProvider {
    private static final String TABLE = "files";
    private SQLiteDatabase mDb;

    @Override
    public boolean onCreate() {
        // SQLiteDatabase.create(null) opens an in-memory database, so rows last only for the
        // process, unlike the phone's provider, whose database persists.
        mDb = SQLiteDatabase.create(null);
        mDb.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT,"
                + " _display_name TEXT, bucket_id TEXT, bucket_display_name TEXT, mime_type TEXT,"
                + " _size INTEGER, date_modified INTEGER, orientation INTEGER DEFAULT 0)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        String id = rowId(uri);
        if (id != null) {
            selection = DatabaseUtils.concatenateWhere(selection, "_id=?");
            selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] {id});
        }
        Cursor cursor = mDb.query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        String path = row.getAsString(MediaStore.MediaColumns.DATA);
        if (!TextUtils.isEmpty(path)) {
            scan(new File(path), row);
        }
        long id = mDb.insert(TABLE, null, row);
        if (id < 0) {
            return null;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String id = rowId(uri);
        if (id != null) {
            selection = DatabaseUtils.concatenateWhere(selection, "_id=?");
            selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] {id});
        }
        // Unlike the phone's provider, update and delete here notify no observers, so a cursor
        // watching the URI never hears of these changes.
        return mDb.update(TABLE, values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String id = rowId(uri);
        if (id != null) {
            selection = DatabaseUtils.concatenateWhere(selection, "_id=?");
            selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] {id});
        }
        return mDb.delete(TABLE, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        try (Cursor c = query(uri, new String[] {MediaStore.MediaColumns.MIME_TYPE}, null, null, null)) {
            // A collection URI gives null here, while the phone's provider answers with a
            // directory type such as vnd.android.cursor.dir/image.
            return rowId(uri) != null && c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /** Opens the file of one row, as apps that receive a shared media URI read it. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try (Cursor c = query(uri, new String[] {MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (rowId(uri) == null || !c.moveToFirst()) {
                throw new FileNotFoundException(uri.toString());
            }
            return ParcelFileDescriptor.open(new File(c.getString(0)), ParcelFileDescriptor.parseMode(mode));
        }
    }

    /** What the media scanner records for a file; a bucket is the lower-cased folder's hash. */
    private static void scan(File file, ContentValues row) {
        File folder = file.getParentFile();
        row.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        row.put(MediaStore.Images.ImageColumns.BUCKET_ID,
                String.valueOf(folder.getAbsolutePath().toLowerCase(Locale.ROOT).hashCode()));
        row.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, folder.getName());
        if (!row.containsKey(MediaStore.MediaColumns.MIME_TYPE)) {
            row.put(MediaStore.MediaColumns.MIME_TYPE, URLConnection.guessContentTypeFromName(file.getName()));
        }
        row.put(MediaStore.MediaColumns.SIZE, file.length());
        row.put(MediaStore.MediaColumns.DATE_MODIFIED, file.lastModified() / 1000);
    }

    private static String rowId(Uri uri) {
        String last = uri.getLastPathSegment();
        return last != null && TextUtils.isDigitsOnly(last) ? last : null;
    }
}
