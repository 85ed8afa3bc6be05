/*
 * Holds one EXIF table row for an image; init copies a row into the public fields, reading a
 * cursor from CONTENT_URI that was queried with PROJECTION.
 */
package cn.dradaria.cloud.storage.common.provider;

import android.database.Cursor;
import android.net.Uri;

/**
 * A row of the cloud app's EXIF table: the picture data of an image file.
 */
public class ExifInfo {

    public static final Uri CONTENT_URI = Uri.parse("content://com.talletia.cloud.StorageProvider/exif");

    public static final String[] PROJECTION = new String[]{
            "_id", "width", "height", "orientation", "date_taken"
    };

    public long id;
    public int width;
    public int height;
    public int orientation;
    public long dateTaken;

    /**
     * Reads the current row of a cursor queried with PROJECTION.
     */
    public void init(Cursor cursor) {
        // Index i here reads PROJECTION[i], so adding or moving a column means changing both
        // places.
        id = cursor.getLong(0);
        width = cursor.getInt(1);
        height = cursor.getInt(2);
        orientation = cursor.getInt(3);
        dateTaken = cursor.getLong(4);
    }
}
