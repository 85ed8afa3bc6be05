/*
 * Reads cloud file rows and their EXIF rows through a ContentResolver, and builds sorted directory
 * listings whose rows are checked against the local file system. While getFileList walks its
 * cursor, createFileInfo clears a row's local path when that file no longer exists on disk. It
 * queues that change into the batch held by the single instance and flushes the batch whenever the
 * batch reports it is full. getFileList then flushes the remainder once the cursor is done.
 * Because there is one instance, every listing queues into the same batch.
 */
package cn.dradaria.cloud.storage.common.provider;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;

import cn.dradaria.cloud.storage.common.bean.FileInfo;
import cn.dradaria.cloud.storage.common.utils.FileUtil;
import cn.dradaria.cloud.utils.BatchOperation;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StorageDBHandler {
    /**
     * The one shared instance, created on the first get call and then reused.
     */
    private static StorageDBHandler sInstance = null;

    private final ContentResolver mResolver;

    /**
     * Pending provider updates queued by createFileInfo; they are flushed when the batch reports
     * it is full and again at the end of getFileList.
     */
    private final BatchOperation mOperation;

    private StorageDBHandler(ContentResolver resolver) {
        mResolver = resolver;
        mOperation = new BatchOperation(resolver);
    }

    /**
     * Synchronized so only one instance is ever built; once it exists, the resolver passed on
     * later calls is ignored.
     */
    public static synchronized StorageDBHandler get(ContentResolver resolver) {
        if(sInstance == null) {
            sInstance = new StorageDBHandler(resolver);
        }
        return sInstance;
    }

    /**
     * Queues an update that writes the file's local path back to its row.
     */
    public void addFile(CloudFile file, BatchOperation op) {
        // Writes only the local_path column of the row whose _id is file.id, and nothing reaches
        // the provider until the batch op is executed.
        op.add(ContentProviderOperation.newUpdate(ContentUris.withAppendedId(CloudFile.CONTENT_URI, file.id))
                .withValue("local_path", file.localPath).build());
    }

    public CloudFile findFile(String path) {
        // The path is bound as an argument instead of being quoted into the selection
        String selection = "cloud_path=?";
        // The raw path goes through FileUtil.genPath before it is matched against the cloud_path
        // column.
        String[] selectionArgs = new String[]{String.valueOf(FileUtil.genPath(path))};
        try(Cursor cursor = mResolver.query(CloudFile.CONTENT_URI, CloudFile.PROJECTION, selection, selectionArgs, null)) {
            if(cursor != null) {
                // Only the first matching row is read because the loop returns on its first pass;
                // no match or a null cursor gives null.
                while (cursor.moveToNext()) {
                    CloudFile file = new CloudFile();
                    file.init(cursor);
                    return file;
                }
            }
        }
        return null;
    }

    public ExifInfo findExifInfo(long id) {
        // The id is a long, so the selection is a plain numeric match on _id.
        String selection = "_id=" + id;
        try(Cursor cursor = mResolver.query(ExifInfo.CONTENT_URI, ExifInfo.PROJECTION, selection, null, null)) {
            if(cursor != null) {
                while(cursor.moveToNext()) {
                    ExifInfo exifInfo = new ExifInfo();
                    exifInfo.init(cursor);
                    return exifInfo;
                }
            }
        }
        return null;
    }

    public List<FileInfo> getFileList(long parent, String sortBy, String sortOrder) {
        // Lists only the direct children of one parent row.
        String selection = "parent=" + parent;
        String sort = "_id";
        // An unknown or null sortBy falls back to _id, and any sortOrder other than desc becomes
        // asc. Example: sortBy "Time" with sortOrder null gives "is_dir desc,date_added asc".
        if("name".equalsIgnoreCase(sortBy)) {
            sort = "display_name";
        } else if("time".equalsIgnoreCase(sortBy)) {
            sort = "date_added";
        } else if("size".equalsIgnoreCase(sortBy)) {
            sort = "size";
        }
        if(!"desc".equalsIgnoreCase(sortOrder)) {
            sortOrder = "asc";
        } else {
            sortOrder = "desc";
        }
        sort += (" " + sortOrder);
        // Directories are always listed first
        sort = "is_dir desc," + sort;
        List<FileInfo> result = null;
        // A null cursor yields an empty list, not null.
        try(Cursor cursor = mResolver.query(CloudFile.CONTENT_URI, CloudFile.PROJECTION, selection, null, sort)) {
            result = new ArrayList<>();
            while(cursor != null && cursor.moveToNext()) {
                result.add(createFileInfo(cursor));
            }
            // Flushes the local-path clears that stayed below the batch threshold during the loop,
            // so stale paths are written back before the list is returned.
            mOperation.execute();
        }
        return result;
    }

    private FileInfo createFileInfo(Cursor cursor) {
        CloudFile file = new CloudFile();
        file.init(cursor);
        // A row whose local file is gone is returned with localPath null, and the same null is
        // queued for the provider, so the caller never receives a dead path.
        if(file.localPath != null) {
            File f = new File(file.localPath);
            if(!f.exists()) {
                file.localPath = null;
                addFile(file, mOperation);
                if(mOperation.batchSizeEnough()) {
                    mOperation.execute();
                }
            }
        }
        return file;
    }
}
