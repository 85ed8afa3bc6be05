/*
 * Maps one row of the cloud file table onto the inherited FileInfo fields through init; the row
 * comes from a query at CONTENT_URI that used PROJECTION.
 */
package cn.dradaria.cloud.storage.common.provider;

import android.database.Cursor;
import android.net.Uri;

import cn.dradaria.cloud.storage.common.bean.FileInfo;

/**
 * A row of the cloud app's file table.
 */
public class CloudFile extends FileInfo {

    public static final Uri CONTENT_URI = Uri.parse("content://com.talletia.cloud.StorageProvider/file");

    public static final String[] PROJECTION = new String[]{
            "_id", "cloud_path", "parent", "display_name", "date_added", "size", "is_dir", "local_path"
    };

    /**
     * Reads the current row of a cursor queried with PROJECTION.
     */
    public void init(Cursor cursor) {
        // Columns are read by index, so PROJECTION and these reads must stay in the same order,
        // and the cursor must already sit on a row.
        id = cursor.getLong(0);
        cloudPath = cursor.getString(1);
        parent = cursor.getLong(2);
        displayName = cursor.getString(3);
        dateAdded = cursor.getLong(4);
        size = cursor.getLong(5);
        // Any nonzero is_dir value counts as a directory; only 0 means a file.
        isDir = cursor.getInt(6) != 0;
        localPath = cursor.getString(7);
    }
}
