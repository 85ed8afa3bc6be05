/*
 * Runs a bound Android service that exports the notes held by the notepad content provider into a
 * zip archive and imports them back, reporting progress and outcome to a remote
 * IBackupStatusListener. Backup reads note rows into mNoteDatas, writes notes.xml and descript.xml
 * into a per-package staging folder, copies the user-0 attachment tree beside them, zips that
 * folder and grants the caller a content Uri. Restore copies a zip from a caller Uri, unzips it,
 * parses notes.xml into mNoteDatas, drops notes already on the device, recreates labels and notes,
 * then copies attachments. Both paths share mNoteDatas and this service's monitor, which binder
 * calls use to cancel or pause a running job.
 */
package cn.dradaria.databackup.newsolution.aidl;

import android.app.Service;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Xml;

import androidx.core.content.FileProvider;

import cn.dradaria.databackup.newsolution.aidl.bean.BackupEntry;
import cn.dradaria.notepad.io.KXmlSerializer;
import cn.dradaria.notepad.preset.R;
import cn.dradaria.notepad.provider.NotePadTable;
import cn.dradaria.notepad.utils.BackupDataEntry;
import cn.dradaria.notepad.utils.FileHelper;
import cn.dradaria.notepad.utils.Logs;
import cn.dradaria.notepad.utils.NotesData;
import cn.dradaria.notepad.utils.Util;
import cn.dradaria.notepad.utils.ZipHelper;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;

/**
 * 备份恢复
 *
 */

public class DataBackupService extends Service {
    /**
     * Binder handed out by onBind; it reaches this service only through a weak reference, and each
     * start call runs the whole job synchronously on the calling binder thread.
     */
    private IBinder mBinder = new DataBackupServiceSub(this);

    /**
     * Working list shared by both directions: backup fills it from the provider before writing
     * notes.xml, and restore fills it from notes.xml, filters it and inserts from it. startBackup
     * and parserDataFileToItem each clear it before filling.
     */
    private List<BackupDataEntry> mNoteDatas = new ArrayList<>();

    /**
     * Chunk size used only when copying the caller's restore archive in saveRestoreFile.
     */
    private final int BUFFER_SIZE = 16 * 1024; // 16kb
    private static final String TAG = "DataBackupService";
    /**
     * Local copy of the caller's archive inside the restore folder, which startRestore deletes as
     * a whole when it ends.
     */
    private static final String RESTORE_ZIP_FILE = "restore.zip";
    /**
     * Written into files/backup, one level above the staging folder; it survives a successful
     * backup so the granted Uri stays readable, and is removed with files/backup on failure.
     */
    private static final String BACKUP_ZIP_FILE = "backup.zip";
    private static final String BACKUP_DESCRIPT_FILE_NAME = "descript.xml";
    /**
     * Note list file; parserDataFileToItem reads it from the unzipped root, and restoreXMLFile
     * skips it together with the description file so neither is copied into user-0.
     */
    private static final String BACKUP_FILE_NAME = "notes.xml";

    private static final String NOTEPAD_SECOND_TITLE = "second_title";

    /**
     * Result codes are sent as their decimal text through onBackupFailed and onRestoreFailed; for
     * example a failed unzip reaches the listener as "-6".
     */
    private final int SUCCESS = 0;
    private final int BACKUP_GET_DATABASE_DATA_ERROR = -1;
    private final int BACKUP_GENERATE_DATA_FILE_ERROR = -2;
    private final int BACKUP_GENERATE_DESCRIPTION_FILE_ERROR = -3;
    private final int BACKUP_COPY_TO_BACKUP_DIR_ERROR = -4;
    private final int BACKUP_COMPRESS_ZIP_FILE_ERROR = -5;
    private final int RESTORE_DECOMPRESS_ZIP_ERROR = -6;
    private final int RESTORE_ZIP_FILE_NOT_EXISTS_ERROR = -7;
    private final int RESTORE_MALFORMED_URI_ERROR = -8;

    // backup file root path
    private File mAppBackupFilesDir;
    /**
     * files/backup: parent of the staging folder and location of backup.zip; failure cleanup in
     * startBackup and deleteData remove it whole.
     */
    private File mAppFilesBackupFileDir;

    /**
     * files/user-0, the live attachment root: everything under it goes into a backup, and restored
     * loose, image and record files are copied back into it.
     */
    private File mAppFilesUserDir;
    private File mAppFilesDir;

    private File mAppDataDir;

    /**
     * files/restore and its unzipped child are scratch space for one restore; startRestore wipes
     * them at the end and check recreates them on the next call.
     */
    private File mAppFilesRestoreFileDir;
    private File mAppFilesUnzippedRestoreFileDir;

    /**
     * notes.xml of the current backup; generateDescriptFile reads its modification time, so
     * generateDataFile has to set it first.
     */
    private File backupDataFile = null;

    /**
     * Cancel and pause flags are written by binder calls on other threads while a job runs; the
     * job loops test the cancel flags after each step and block on this service's monitor while
     * paused.
     */
    private boolean isBackupCanceled = false;
    private boolean isRestoreCanceled = false;
    /**
     * Set by copyFile on any IO failure; callers reset it before a batch of copies and read it
     * afterwards, because copyFile itself returns nothing.
     */
    private boolean mCopyFailed = false;

    private boolean mPauseBackup = false;
    private boolean mPauseRestore = false;

    /**
     * Creates the directory tree under getFilesDir(). Each mkdir makes one level only, so parents
     * are created before children; for example files/restore must exist before
     * files/restore/unzipped can be made. Folders that already exist are left untouched.
     */
    private void init() {
        Logs.i(TAG, "init");
        mAppFilesDir = new File(getFilesDir().getAbsolutePath());
        if (!mAppFilesDir.exists()) {
            mAppFilesDir.mkdir();
        }
        mAppFilesUserDir = new File(mAppFilesDir, "user-0");
        if (!mAppFilesUserDir.exists()) {
            mAppFilesUserDir.mkdir();
        }
        File backupImageDir = new File(mAppFilesUserDir, "image");
        if (!backupImageDir.exists()) {
            backupImageDir.mkdir();
        }
        File backupRecordDir = new File(mAppFilesUserDir, "record");
        if (!backupRecordDir.exists()) {
            backupRecordDir.mkdir();
        }

        // The leading slash in the child name is resolved under the parent, so this gives
        // files/backup.
        mAppFilesBackupFileDir = new File(mAppFilesDir, "/backup");
        if (!mAppFilesBackupFileDir.exists()) {
            mAppFilesBackupFileDir.mkdir();
        }

        // Staging folder named after this package; this is the folder that gets zipped.
        mAppBackupFilesDir = new File(mAppFilesBackupFileDir, getPackageName());
        if (!mAppBackupFilesDir.exists()) {
            mAppBackupFilesDir.mkdir();
        }

        //restore file path
        mAppFilesRestoreFileDir = new File(mAppFilesDir, "/restore");
        if (!mAppFilesRestoreFileDir.exists()) {
            mAppFilesRestoreFileDir.mkdir();
        }

        mAppFilesUnzippedRestoreFileDir = new File(mAppFilesRestoreFileDir, "/unzipped");
        if (!mAppFilesUnzippedRestoreFileDir.exists()) {
            mAppFilesUnzippedRestoreFileDir.mkdir();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Describes the single backup category offered to callers: one entry with id "1" whose item
     * count is the number of non-label notes returned by getBackupNotesCount.
     */
    private List<BackupEntry> getBackupEntries() {
        List<BackupEntry> entries = new ArrayList<BackupEntry>();
        BackupEntry entry = new BackupEntry();
        entry.setId(String.valueOf(1));
        entry.setItemCount(getBackupNotesCount());
        entry.setDesc("note");
        entry.setPackageName(getPackageName());
        entry.setIconResId(R.drawable.notepad);
        entries.add(entry);
        return entries;
    }

    /**
     * Only the presence of a scheme is checked; when the string parses with one, the whole
     * files/backup folder is removed, including backup.zip and any staging files, whichever file
     * the Uri names. A string without a scheme leaves everything in place.
     */
    public void deleteData(String uriStr) {
        Uri uri = Uri.parse(uriStr);
        String scheme = uri.getScheme();
        if (scheme != null) {
           if ( mAppFilesBackupFileDir != null &&  mAppFilesBackupFileDir.exists()) {
               FileHelper.deleteAll(mAppFilesBackupFileDir);
               Logs.i(TAG, "deleteData uriStr = " + uriStr);
           }
        }
        return;
    }

    private void deleteAll(File file) {
        if (file.isFile() || file.list().length == 0) {
            file.delete();
        } else {
            File[] files = file.listFiles();    // 声明目录下所有的文件 files[];
            for (int i = 0; i < files.length; i++) { // 遍历目录下所有的文件
                deleteAll(files[i]);    // 把每个文件用这个方法进行迭代
                files[i].delete();  // 删除文件
            }
            if (file.exists()) { //如果文件本身就是目录 ，就要删除目录
                file.delete();
            }
        }
    }

    /**
     * The flag is set before taking the monitor, so a worker woken from wait() already sees the
     * cancel and ends through its next cancel check.
     */
    public void cancelRestore() {
        isRestoreCanceled = true;
        synchronized (this) {
            notifyAll();
        }
    }

    public void cancelBackup() {
        isBackupCanceled = true;
        synchronized (this) {
            notifyAll();
        }
    }

    /**
     * Pausing only sets the flag, and the worker blocks at its next checkpoint; resuming also
     * wakes any waiting worker through notifyAll.
     */
    public void setPauseRestore(boolean pause) {
        mPauseRestore = pause;
        if (!pause) {
            synchronized (this) {
                notifyAll();
            }
        }
    }

    public void setPauseBackup(boolean pause) {
        mPauseBackup = pause;
        if (!pause) {
            synchronized (this) {
                notifyAll();
            }
        }
    }

    /**
     * Drives a whole restore: copy the caller's zip to restore.zip, unzip it into
     * restore/unzipped, parse notes.xml, drop duplicates, write labels and notes to the provider,
     * then copy attachments. It returns true only when restoreResourceData succeeds. Cancel and
     * pause flags left from an earlier job are cleared first.
     */
    public boolean startRestore(int token, String uriStr, IBackupStatusListener listener) throws RemoteException {
        Logs.i(TAG, "startRestore");
        check();
        boolean result = false;
        isRestoreCanceled = false;
        mPauseRestore = false;
        int  code = SUCCESS;
        Uri uri = Uri.parse(uriStr);
        String scheme = uri.getScheme();
        if (scheme != null) {
            String zipFileName = mAppFilesRestoreFileDir.getAbsolutePath() + File.separator + RESTORE_ZIP_FILE;
            if (saveRestoreFile(uri, zipFileName) && new File(zipFileName).exists()) {
                String unzippedRestoreFileDir = mAppFilesUnzippedRestoreFileDir.getAbsolutePath();
                Logs.i(TAG, "unzippedRestoreFileDir = " + unzippedRestoreFileDir);
                result = ZipHelper.unzip(zipFileName, unzippedRestoreFileDir);
                if (result) {
                    // The steps below report their own failure, and restoreResourceData the end.
                    result = false;
                    if (parserDataFileToItem(unzippedRestoreFileDir, token, listener)) {
                        if (filterRestoreItems(token, listener)) {
                            Logs.i(TAG, "filterRestoreItems ");
                            if (restoreItemToDataBase(token, listener)) {
                                Logs.i(TAG, "restoreItemToDataBase ");
                                result = restoreResourceData(unzippedRestoreFileDir, token, listener);
                            }
                        }
                    }
                    // The widget is refreshed once notes.xml has been reached, even if a later
                    // step failed or was cancelled, because some labels or notes may already have
                    // been inserted.
                    Util.updateWidget(getApplicationContext());
                } else {
                    code = RESTORE_DECOMPRESS_ZIP_ERROR;
                    Logs.i(TAG, "restoreEnd  decompress zip file failed.");
                }
            } else {
                code = RESTORE_ZIP_FILE_NOT_EXISTS_ERROR;
                Logs.i(TAG, "restoreEnd zip file not exists.");
            }
        } else {
            code =  RESTORE_MALFORMED_URI_ERROR;
            Logs.i(TAG, "restoreEnd zip file not exists.");
        }
        // Runs on every outcome so neither the copied zip nor the unzipped files outlive the call;
        // check recreates the folders for the next job.
        if (mAppFilesRestoreFileDir.exists()) {
            FileHelper.deleteAll(mAppFilesRestoreFileDir);
        }
        try {
            // A non-zero code means the archive never got unzipped, so no listener call has been
            // made yet for this failure.
            if (code != SUCCESS) {
                Logs.i(TAG, "onRestoreFailed code = " + code);
                listener.onRestoreFailed(token, String.valueOf(code));
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return result;
    }

    private boolean deleteRemoteRestoreFile(Uri uri) {
        int count = getContentResolver().delete(uri, null, null);
        return count > 0;
    }

    /**
     * Copies the bytes behind the caller's Uri to zipFileName through a file descriptor from the
     * content resolver, opened in read-write mode. It returns true once the copy loop finishes; a
     * null descriptor or any IOException leaves it false. FileOutputStream truncates, so an older
     * restore.zip is overwritten.
     */
    private boolean saveRestoreFile(Uri uri, String zipFileName) {
        boolean result = false;
        FileInputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        ParcelFileDescriptor parcelFileDescriptor = null;
        try {
            parcelFileDescriptor = getContentResolver().openFileDescriptor(uri, "rw");
            if (parcelFileDescriptor != null) {
                FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                inputStream = new FileInputStream(fileDescriptor);
                fileOutputStream = new FileOutputStream(zipFileName);
                int len;
                byte[] bytes = new byte[BUFFER_SIZE];
                while ((len = inputStream.read(bytes)) > 0) {
                    fileOutputStream.write(bytes, 0, len);
                }
                result = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (parcelFileDescriptor != null) {
                    parcelFileDescriptor.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Copies restored attachment files into user-0 in three passes: loose top-level files, then
     * image, then record, and the && chain skips later passes once one fails. The listener then
     * gets onRestoreCompleted or onRestoreFailed; after a cancel inside a pass it therefore
     * receives two failure calls, the pass's "cancel" and this one.
     */
    private boolean restoreResourceData(String unzippedBackupFileDir, int token, IBackupStatusListener listener) {
        File srcFile = new File(unzippedBackupFileDir);
        File srcImageFile = new File(srcFile, "image");
        File srcRecordFile = new File(srcFile, "record");
        // A backup without image or record folders would otherwise fail the isDirectory checks in
        // restoreImageFile and restoreRecordFile, so empty ones are created in the unzipped tree.
        if (!srcImageFile.exists()) {
            srcImageFile.mkdirs();
        }
        if (!srcRecordFile.exists()) {
            srcRecordFile.mkdirs();
        }
        // If the files folder vanished since init, the references are rebuilt here, and mkdirs
        // below then creates the whole user-0 path including parents.
        if (!mAppFilesDir.exists()) {
            mAppFilesDir = new File(getFilesDir().getAbsolutePath());
            mAppFilesUserDir = new File(mAppFilesDir, "user-0");
        }
        File imageFile = new File(mAppFilesUserDir, "image");
        File recordFile = new File(mAppFilesUserDir, "record");
        if (!imageFile.exists()) {
            imageFile.mkdirs();
        }
        if (!recordFile.exists()) {
            recordFile.mkdirs();
        }
        mCopyFailed = false;
        boolean copySuccess = restoreXMLFile(srcFile, mAppFilesUserDir, token, listener);
        copySuccess = copySuccess && restoreImageFile(srcImageFile, imageFile, token, listener);
        copySuccess = copySuccess && restoreRecordFile(srcRecordFile, recordFile, token, listener);
        // copyFile swallows its own errors, so mCopyFailed is what turns a failed single copy into
        // an overall failure.
        copySuccess = copySuccess && !mCopyFailed;
        if (copySuccess) {
            try {
                listener.onRestoreCompleted(token);
                Logs.i(TAG, "notepad restore Completed");
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            try {
                listener.onRestoreFailed(token, "notepad restore failed");
                Logs.i(TAG, "notepad restore Failed");
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return copySuccess;
    }

    /**
     * Copies top-level files of the unzipped tree into user-0, skipping notes.xml, descript.xml,
     * folders and any name already present in user-0, so existing files are never overwritten. The
     * target listing is taken once before the loop. The pass fails when either folder is missing,
     * and cancel is checked after every entry.
     */
    private boolean restoreXMLFile(File src, File dest, int token, IBackupStatusListener listener) {
        Logs.i(TAG, "restoreXMLFile");
        if (src.exists() && dest.exists()) {
            File[] files = dest.listFiles();
            for (File file : src.listFiles()) {
                if (file.isFile() && !file.getName().equals(BACKUP_FILE_NAME)
                        && !file.getName().equals(BACKUP_DESCRIPT_FILE_NAME)) {
                    if (!existFile(file, files)) {
                        copyFile(file, dest);
                    }
                }
                if (isRestoreCanceled) {
                    try {
                        listener.onRestoreFailed(token, "cancel");
                        Logs.i(TAG, "restoreXMLFile >> cancel");
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    return false;
                }
            }
            return true;
        } else {
            Logs.i(TAG, "restoreXMLFile >> exists = false");
            return false;
        }
    }

    /**
     * Writes src into dest under the same name, replacing any file there. The whole file is read
     * into one buffer sized by available() and written in a single call, so an empty file yields
     * an empty copy. Errors only set mCopyFailed.
     */
    private void copyFile(File src, File dest) {
        FileInputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
            inputStream = new FileInputStream(src);
            outputStream = new FileOutputStream(dest.getAbsolutePath() + File.separator + src.getName());
            byte[] bytes = new byte[inputStream.available()];
            int result = inputStream.read(bytes);
            if (result != -1) {
                outputStream.write(bytes);
            }
        } catch (FileNotFoundException e) {
            mCopyFailed = true;
            e.printStackTrace();
        } catch (IOException e) {
            mCopyFailed = true;
            e.printStackTrace();
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Matches by name only, among regular files of the listing; size and content are not compared.
     */
    private boolean existFile(File src, File[] files) {
        for (File file : files) {
            if (file.isFile() && file.getName().equals(src.getName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Copies each regular file from the unzipped image folder into user-0/image unless a file of
     * that name is already there; nested folders are not descended into. A missing source folder
     * fails the restore.
     */
    private boolean restoreImageFile(File src, File dest, int token, IBackupStatusListener listener) {
        Logs.i(TAG, "restoreImageFile");
        if (src.exists() && src.isDirectory()) {
            File[] files = dest.listFiles();
            for (File file : src.listFiles()) {
                if (file.isFile() && !existFile(file, files)) {
                    copyFile(file, dest);
                }
                if (isRestoreCanceled) {
                    try {
                        listener.onRestoreFailed(token, "cancel");
                        Logs.i(TAG, "restoreImageFile >> cancel");
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    return false;
                }
            }
            return true;
        } else {
            Logs.i(TAG, "restoreImageFile >> exists = false");
            return false;
        }
    }

    /**
     * Same pass as restoreImageFile, applied to the record folder and user-0/record.
     */
    private boolean restoreRecordFile(File src, File dest, int token, IBackupStatusListener listener) {
        Logs.i(TAG, "restoreRecordFile");
        if (src.exists() && src.isDirectory()) {
            File[] files = dest.listFiles();
            for (File file : src.listFiles()) {
                if (file.isFile() && !existFile(file, files)) {
                    copyFile(file, dest);
                }
                if (isRestoreCanceled) {
                    try {
                        listener.onRestoreFailed(token, "cancel");
                        Logs.i(TAG, "restoreRecordFile >> cancel");
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    return false;
                }
            }
            return true;
        } else {
            Logs.i(TAG, "restoreRecordFile >> exists = false");
            return false;
        }
    }

    /**
     * Writes the parsed notes after labels exist. Only entries with classify 0 or
     * NOTEPAD_TODO_DEFAULT_CLASSIFY become notes; restoreNotesLabelData has already moved entries
     * of classify 2, 3 and 4 to 0 with a label name, and every other value became a label row
     * only. The values carry no _id, so the provider assigns a fresh one for each note.
     */
    protected boolean restoreItemToDataBase(int token, IBackupStatusListener listener) {
        if (mNoteDatas == null) {
            return false;
        }
        HashMap<String, Integer> labelList = getNotesLabelList();
        // Labels go first so that every label name a note refers to already has an id in labelList
        // when that note is inserted.
        boolean isLabelSuccess = restoreNotesLabelData(labelList, token, listener);
        if (!isLabelSuccess) {
            return isLabelSuccess;
        }
        for (BackupDataEntry item : mNoteDatas) {
            int classify = item.getClassify();
            if (classify != 0 && classify != NotesData.NOTEPAD_TODO_DEFAULT_CLASSIFY) {
                continue;
            } else {
                ContentValues values = new ContentValues();
                values.put("title", item.getTitle());
                values.put("second_title", item.getmSecondTitle());
                values.put("content", item.getContentsData());
                values.put("created", item.getCreatedDate());
                values.put("modified", item.getModifiedDate());
                values.put("classify", item.getClassify());
                values.put("resource", item.getResource());
                values.put("remind", item.getIsRemind());
                values.put("remind_time", item.getRemindTime());
                values.put("mode", item.getMode());
                values.put("top", item.isTop());
                String lableName = item.getmLabel();
                // notes.xml stores a label name, not an id, so the name is resolved through
                // labelList to this device's label id and stored in extra_1; an empty or unknown
                // name leaves the note without a label.
                if (!TextUtils.isEmpty(lableName) && labelList.containsKey(lableName)) {
                    values.put("extra_1", labelList.get(lableName));
                }
                Uri resultUri = getContentResolver().insert(NotePadTable.Notes.CONTENT_URI, values);
                long id = ContentUris.parseId(resultUri);
                int remindColumnValue = item.getIsRemind();
                // Reminders are re-armed with the id just returned by the insert, since the id
                // stored in notes.xml does not belong to any row here.
                if (remindColumnValue == 1) {
                    long remindTime = item.getRemindTime();
                    Util.setRemindAlarm(getApplicationContext(), remindTime, (int) id);
                }
                // Pause checkpoint after each insert: the thread waits on this service's monitor
                // until setPauseRestore(false) or a cancel calls notifyAll. Testing the cancel
                // flag inside the lock avoids waiting when a cancel has already arrived.
                synchronized (this) {
                    if (mPauseRestore && !isRestoreCanceled) {
                        try {
                            wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }

                if (isRestoreCanceled) {
                    try {
                        listener.onRestoreFailed(token, "cancel");
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    return false;
                }
            }
        }
        // Cleared only on success; after a cancel the remaining entries stay until the next parse
        // clears them.
        mNoteDatas.clear();
        return true;
    }

    /**
     * Removes from mNoteDatas the notes that already exist on the device, matched by getItemKey
     * over all undeleted notes with attachment 1, and copies of the built-in welcome and help
     * notes. When a device note's content equals a tip string, an entry with the matching help
     * title is added as well, so a backed-up note holding either text is dropped. Example: a note
     * equal to notepad_tip_2 also excludes backup notes equal to notepad_help_title_2. A null
     * cursor returns false; any exception also reports notepad_data_restore_error2.
     */
    protected boolean filterRestoreItems(int token, IBackupStatusListener listener) {
        Set<String> existsKeys = new HashSet<String>();
        Cursor cursor = null;
        List<BackupDataEntry> welcomeNotes = new ArrayList<>();
        try {
            existsKeys.clear();
            cursor = getContentResolver().query(NotePadTable.Notes.CONTENT_URI,
                    null, "deleted = ? AND attachment =?", new String[]{"0", "1"}, null);
            if (cursor == null) {
                return false;
            }
            // getCount is checked first because the do-while reads the first row before testing
            // moveToNext.
            if (cursor.getCount() != 0) {
                cursor.moveToFirst();
                do {
                    BackupDataEntry dataEntry = new BackupDataEntry();
                    dataEntry.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                    dataEntry.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                    dataEntry.setContentsData(cursor.getString(cursor.getColumnIndex("content")));
                    dataEntry.setResource(cursor.getString(cursor.getColumnIndex("resource")));
                    dataEntry.setCreatedDate(cursor.getLong(cursor.getColumnIndex("created")));
                    dataEntry.setModifiedDate(cursor.getLong(cursor.getColumnIndex("modified")));
                    dataEntry.setClassify(cursor.getInt(cursor.getColumnIndex("classify")));
                    dataEntry.setIsRemind(cursor.getInt(cursor.getColumnIndex("remind")));
                    dataEntry.setRemindTime(cursor.getLong(cursor.getColumnIndex("remind_time")));
                    dataEntry.setMode(cursor.getInt(cursor.getColumnIndex("mode")));
                    dataEntry.setTop(cursor.getInt(cursor.getColumnIndex("top")));
                    existsKeys.add(getItemKey(dataEntry));
                    String contentsData = dataEntry.getContentsData();
                    if (!TextUtils.isEmpty(contentsData)) {
                        if (contentsData.equals(getResources().getString(R.string.notepad_tip_2))) {
                            welcomeNotes.add(dataEntry);
                            BackupDataEntry welcomeNotes2Title = new BackupDataEntry();
                            welcomeNotes2Title.setContentsData(getResources().getString(R.string.notepad_help_title_2));
                            welcomeNotes.add(welcomeNotes2Title);
                        } else if (contentsData.equals(getResources().getString(R.string.notepad_tip_3))) {
                            welcomeNotes.add(dataEntry);
                            BackupDataEntry welcomeNotes3Title = new BackupDataEntry();
                            welcomeNotes3Title.setContentsData(getResources().getString(R.string.notepad_help_title_3));
                            welcomeNotes.add(welcomeNotes3Title);
                        } else if (contentsData.equals(getResources().getString(R.string.notepad_tip_6))) {
                            welcomeNotes.add(dataEntry);
                            BackupDataEntry welcomeNotes6Title = new BackupDataEntry();
                            welcomeNotes6Title.setContentsData(getResources().getString(R.string.notepad_help_title_6));
                            welcomeNotes.add(welcomeNotes6Title);
                        } else if (contentsData.equals(getResources().getString(R.string.notepad_help_title_1))) {
                            welcomeNotes.add(dataEntry);
                        } else if (dataEntry.getContentsData().equals(getResources().getString(R.string.notepad_help_title_2))) {
                            welcomeNotes.add(dataEntry);
                        } else if (contentsData.equals(getResources().getString(R.string.notepad_help_title_6))) {
                            welcomeNotes.add(dataEntry);
                        } else if (contentsData.equals(getResources().getString(R.string.notepad_help_title_4))) {
                            welcomeNotes.add(dataEntry);
                        }
                    }
                    // A cancel during the scan ends the restore here; startRestore sees false and
                    // skips every later step.
                    if (isRestoreCanceled) {
                        existsKeys.clear();
                        listener.onRestoreFailed(token, "cancel");
                        return false;
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                // The failure text sent here is a localized resource string rather than one of the
                // numeric codes.
                listener.onRestoreFailed(token, getResources().getString(R.string.notepad_data_restore_error2));
            } catch (RemoteException e2) {
                e2.printStackTrace();
                return false;
            } catch (Resources.NotFoundException e1) {
                e1.printStackTrace();
                return false;
            }
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        itemFilterNote(existsKeys, welcomeNotes);
        return true;
    }

    /**
     * An item is dropped when its key matches a device note or its content equals any welcome
     * entry's content. Removals are collected first and applied after the loop, since removing
     * from mNoteDatas while iterating it would throw ConcurrentModificationException.
     */
    private void itemFilterNote(Set<String> existsKeys, List<BackupDataEntry> welcomeNotes) {
        List<BackupDataEntry> removeItems = new ArrayList<>();
        for (BackupDataEntry item : mNoteDatas) {
            if (existsKeys.contains(getItemKey(item))) {
                removeItems.add(item);
            }
            for (BackupDataEntry wItem : welcomeNotes) {
                if (wItem.getContentsData().equals(item.getContentsData())) {
                    removeItems.add(item);
                }
            }
        }
        for (BackupDataEntry item : removeItems) {
            mNoteDatas.remove(item);
        }
        existsKeys.clear();
    }

    /**
     * Builds the duplicate key: the resource name, unless empty or the text "null" that
     * generateDataFile writes for a missing resource, followed by content and title through
     * strKeyFormat. Example: resource "a.amr", content "x\r\ny" and a null title give
     * "a.amrx\ny||".
     */
    private String getItemKey(BackupDataEntry dataEntry) {
        String itemKey = "";
        String audioName = dataEntry.getResource();
        if (!TextUtils.isEmpty(audioName) && !"null".equals(audioName)) {
            itemKey += audioName;
        }
        itemKey += strKeyFormat(dataEntry.getContentsData());
        itemKey += strKeyFormat(dataEntry.getTitle());
        return itemKey;
    }

    /**
     * Reads notes.xml from the unzipped folder into mNoteDatas with a pull parser. Each item tag
     * becomes one BackupDataEntry, added at its end tag and followed by a progress call such as
     * (token, 3, 5, ...) for the third of five notes. A missing numeric attribute makes parseInt
     * or parseLong throw, which fails the whole restore with notepad_data_restore_error1; a
     * missing title or label just stays null.
     */
    protected boolean parserDataFileToItem(String parseFilePath, int token, IBackupStatusListener listener) {
        mNoteDatas.clear();
        XmlPullParser parser = Xml.newPullParser();
        int beginIdx = 0;
        int count = 0;
        BackupDataEntry dataEntry = null;
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(new File(parseFilePath, BACKUP_FILE_NAME));
            parser.setInput(inputStream, "UTF-8");
            int evtType = parser.getEventType();
            // Pause and cancel are checked once per parser event after advancing, not once per
            // note.
            while (true) {
                if (evtType == XmlPullParser.END_DOCUMENT) {
                    break;
                }
                switch (evtType) {
                    case XmlPullParser.START_TAG:
                        String xmlName = parser.getName();
                        switch (xmlName) {
                            case "item":
                                count++;
                                dataEntry = new BackupDataEntry();
                                dataEntry.setId(Integer.parseInt(parser.getAttributeValue(null, "id")));
                                dataEntry.setTitle(parser.getAttributeValue(null, "title"));
                                dataEntry.setContentsData(parser.getAttributeValue(null, "content"));
                                dataEntry.setCreatedDate(Long.parseLong(parser.getAttributeValue(null, "created")));
                                dataEntry.setModifiedDate(Long.parseLong(parser.getAttributeValue(null, "modified")));
                                dataEntry.setClassify(Integer.parseInt(parser.getAttributeValue(null, "classify")));
                                dataEntry.setResource(parser.getAttributeValue(null, "resource"));
                                dataEntry.setIsRemind(Integer.parseInt(parser.getAttributeValue(null, "remind")));
                                dataEntry.setRemindTime(Long.parseLong(parser.getAttributeValue(null, "remindtime")));
                                dataEntry.setMode(Integer.parseInt(parser.getAttributeValue(null, "mode")));
                                dataEntry.setTop(Integer.parseInt(parser.getAttributeValue(null, "top")));
                                dataEntry.setmLabel(parser.getAttributeValue(null, "label"));
                                dataEntry.setmSecondTitle(parser.getAttributeValue(null, "second_title"));
                                break;
                            case "info":
                                // The amount attribute becomes the total passed to
                                // onProgressChanged; without an info tag before the items the
                                // reported total is 0.
                                beginIdx = Integer.parseInt(parser.getAttributeValue(null, "amount"));
                                break;
                            default:
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        xmlName = parser.getName();
                        if ("item".equals(xmlName)) {
                            // dataEntry is the entry opened by the latest item start tag;
                            // generateDataFile never nests items, so each end tag closes that
                            // entry.
                            mNoteDatas.add(dataEntry);
                            listener.onProgressChanged(token, count, beginIdx,
                                    getResources().getString(R.string.notepad_data_restore_title));
                        }
                        break;
                    default:
                }
                evtType = parser.next();
                synchronized (this) {
                    if (mPauseRestore && !isRestoreCanceled) {
                        try {
                            wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // A cancel discards everything parsed so far.
                if (isRestoreCanceled) {
                    mNoteDatas.clear();
                    listener.onRestoreFailed(token, "cancel");
                    return false;
                }

            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Logs.i(TAG, "parserDataFileToItem exception ");
            try {
                listener.onRestoreFailed(token, getResources().getString(R.string.notepad_data_restore_error1));
            } catch (Exception e1) {
                Logs.i(TAG, "onRestoreFailed exception ");
                e1.printStackTrace();
            }
            return false;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Drives a whole backup: read notes from the provider, write notes.xml and descript.xml into
     * the staging folder, copy the user-0 tree beside them, zip the folder to
     * files/backup/backup.zip, and grant the caller package read and write access to the zip's
     * Uri. Success deletes only the staging folder and reports the Uri; any failure deletes
     * files/backup entirely and reports a code.
     */
    private boolean startBackup(int token, final String packageUri, IBackupStatusListener listener) {
        Logs.i(TAG, "startBackup");
        check();
        boolean result = false;
        String backupZipFilePath;
        Uri uri = null;
        int code = 0;
        isBackupCanceled = false;
        mPauseBackup = false;
        mNoteDatas.clear();
        backupDataFile = null;
        if (!getDatabaseData()) {
            try {
                listener.onBackupFailed(token, String.valueOf(BACKUP_GET_DATABASE_DATA_ERROR));
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            return false;
        }
        // The codes keep the first failure: if generateDescriptFile fails, code becomes -3 and the
        // copy is skipped, so the later else-if, which fills in -4 only while code is still
        // SUCCESS, leaves -3 in place.
        boolean dataFileGenerated = generateDataFile(token, listener);
        Logs.i(TAG, "generateDataFile " + dataFileGenerated);
        if (dataFileGenerated) {
            if (generateDescriptFile()) {
                result = copyDataFileToBackupDir(listener, token);
            } else {
                code = BACKUP_GENERATE_DESCRIPTION_FILE_ERROR;
            }
            if (result) {
                backupZipFilePath = mAppFilesBackupFileDir.getAbsolutePath() + File.separator + BACKUP_ZIP_FILE;
                Logs.i(TAG, "backupZipFilePath------------------->{}", backupZipFilePath);
                // Only the staging folder is zipped; backup.zip sits one level above it, so the
                // archive never contains itself.
                result = ZipHelper.zip(mAppBackupFilesDir.getAbsolutePath(), backupZipFilePath);
                if (result) {
                    uri = getUriForFile(new File(backupZipFilePath));
                    Logs.i(TAG, "startBackup: " + uri.toString());
                    // packageUri is the pkg passed through the binder; the grant lets that package
                    // open the zip through the returned Uri.
                    grantUriPermission(packageUri, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                } else {
                    code = BACKUP_COMPRESS_ZIP_FILE_ERROR;
                }
                // A cancel during zipping turns the run into a failure while code keeps its value,
                // so a cancel after a successful zip reaches the listener as "0".
                if (isBackupCanceled) {
                    File backupZipFile = new File(backupZipFilePath);
                    if (backupZipFile.exists()) {
                        backupZipFile.delete();
                    }
                    result = false;
                }
            } else if (code == SUCCESS) {
                code = BACKUP_COPY_TO_BACKUP_DIR_ERROR;
            }
        } else {
            code = BACKUP_GENERATE_DATA_FILE_ERROR;
        }
        try {
            if (result) {
                // The staging copy is no longer needed once zipped; backup.zip stays in
                // files/backup for the caller to read.
                if (mAppBackupFilesDir.exists()) {
                    FileHelper.deleteAll(mAppBackupFilesDir);
                }
                listener.onBackupCompleted(token, uri.toString());
                Logs.i(TAG, "onBackupCompleted");
            } else {
                if (mAppFilesBackupFileDir.exists()) {
                    FileHelper.deleteAll(mAppFilesBackupFileDir);
                }
                listener.onBackupFailed(token, String.valueOf(code));
                Logs.i(TAG, "onBackupFailed code = " + code);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * From Android N (API 24) files are shared through a FileProvider content Uri; older releases
     * get a plain file Uri.
     */
    public Uri getUriForFile(File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return getUriForFile24(file);
        }
        return Uri.fromFile(file);
    }

    /**
     * The authority is the package name plus ".FileProvider" and has to match a provider declared
     * for this app, otherwise FileProvider.getUriForFile throws.
     */
    public Uri getUriForFile24(File file) {
        return FileProvider.getUriForFile(DataBackupService.this, getPackageName() + ".FileProvider", file);
    }

    /**
     * Copies the whole user-0 tree into the staging folder, which already holds notes.xml and
     * descript.xml. Both folders must exist, and the failure of any single file copy makes the
     * result false.
     */
    private boolean copyDataFileToBackupDir(IBackupStatusListener listener, int token) {
        if (mAppFilesUserDir != null && mAppFilesUserDir.isDirectory() && mAppFilesUserDir.exists()) {
            if (mAppBackupFilesDir != null && mAppBackupFilesDir.isDirectory() && mAppBackupFilesDir.exists()) {
                mCopyFailed = false;
                copyFiles(mAppFilesUserDir.listFiles(), mAppBackupFilesDir);
                return !mCopyFailed;
            }
        }
        return false;
    }

    /**
     * Recursive copy: files go straight into backupDir, and each subfolder is recreated under
     * backupDir and filled in turn. A null or empty listing copies nothing.
     */
    private void copyFiles(File[] files, File backupDir) {
        if (files != null && files.length > 0) {
            for (int i = 0; i < files.length; i++) {
                if (files[i].isFile()) {
                    copyFile(files[i], backupDir);
                }
                if (files[i].isDirectory()) {
                    File file = new File(backupDir.getAbsolutePath() + File.separator + files[i].getName());
                    file.mkdir();
                    copyFiles(files[i].listFiles(), file);
                }
            }
        }
    }

    //to do fill the checksum digit
    private boolean generateDescriptFile() {
        // Writes descript.xml into the staging folder: a backup_descript root with version 2 and
        // type note attributes, and child elements for the device name, checksum, notes.xml
        // modification time, encrypt flag 0 and note count. It runs after generateDataFile, whose
        // file supplies the date; with no data file the date element stays empty. A cancel
        // arriving while writing deletes the file and returns false.
        FileOutputStream fileOutputStream = null;
        try {
            KXmlSerializer xmlSerializer = new KXmlSerializer();
            File descriptFile = new File(mAppBackupFilesDir, BACKUP_DESCRIPT_FILE_NAME);
            if (!descriptFile.exists()) {
                descriptFile.createNewFile();
            }
            fileOutputStream = new FileOutputStream(descriptFile);
            xmlSerializer.setOutput(fileOutputStream, "utf-8");
            xmlSerializer.startDocument(null, true);
            xmlSerializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
            xmlSerializer.startTag(null, "backup_descript");

            //1.version
            xmlSerializer.attribute(null, "version", String.valueOf(2));

            //2.descript type
            xmlSerializer.attribute(null, "type", "note");

            //3.device
            xmlSerializer.startTag(null, "device");
            xmlSerializer.text(android.os.Build.DEVICE);
            xmlSerializer.endTag(null, "device");

            //4.checksum
            xmlSerializer.startTag(null, "checksum");
            xmlSerializer.text("xxxx");
            xmlSerializer.endTag(null, "checksum");

            //5.modify date
            xmlSerializer.startTag(null, "date");
            if (backupDataFile != null) {
                xmlSerializer.text(backupDataFile.lastModified() + "");
            }
            xmlSerializer.endTag(null, "date");
            //6.encrypt
            xmlSerializer.startTag(null, "encrypt");
            xmlSerializer.text(String.valueOf(0));
            xmlSerializer.endTag(null, "encrypt");
            //7.amount
            xmlSerializer.startTag(null, "amount");
            // This counts non-label notes through a fresh query, so it can differ from the info
            // amount in notes.xml, which counts every exported row including labels.
            xmlSerializer.text(String.valueOf(getBackupNotesCount()));
            xmlSerializer.endTag(null, "amount");
            xmlSerializer.endTag(null, "backup_descript");
            xmlSerializer.endDocument();
            if (isBackupCanceled) {
                if (descriptFile.exists()) {
                    descriptFile.delete();
                }
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Serializes mNoteDatas into notes.xml: an info tag with the total, then one item tag per note
     * with each column as an attribute. title and second_title are written only when non-null; the
     * other text fields go through String.valueOf, so a missing resource or label is stored as the
     * text "null", which getItemKey skips explicitly on restore. An empty list returns false
     * before any file is touched.
     */
    private boolean generateDataFile(int token, IBackupStatusListener listener) {
        if (mNoteDatas.size() == 0) {
            return false;
        }
        FileOutputStream fileOutputStream = null;
        boolean isBackupSuccess = false;
        try {
            // FileOutputStream truncates, so content from an earlier run is replaced.
            if (!(backupDataFile = new File(mAppBackupFilesDir, BACKUP_FILE_NAME)).exists()) {
                backupDataFile.createNewFile();
            }
            KXmlSerializer xmlSerializer = new KXmlSerializer();
            fileOutputStream = new FileOutputStream(backupDataFile);
            xmlSerializer.setOutput(fileOutputStream, "utf-8");
            xmlSerializer.startDocument(null, true);
            xmlSerializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
            xmlSerializer.startTag(null, "nubia-note-backup");
            xmlSerializer.startTag(null, "info");
            xmlSerializer.attribute(null, "amount", String.valueOf(mNoteDatas.size()));
            xmlSerializer.endTag(null, "info");
            int listener_progress = 0;
            for (int i = 0; i < mNoteDatas.size(); i++) {
                BackupDataEntry singleNote = mNoteDatas.get(i);
                xmlSerializer.startTag(null, "item");
                xmlSerializer.attribute(null, "id", String.valueOf(singleNote.getId()));
                if (singleNote.getTitle() != null) {
                    xmlSerializer.attribute(null, "title", singleNote.getTitle());
                }
                xmlSerializer.attribute(null, "content", String.valueOf(singleNote.getContentsData()));
                xmlSerializer.attribute(null, "created", Long.toString(singleNote.getCreatedDate()));
                xmlSerializer.attribute(null, "modified", Long.toString(singleNote.getModifiedDate()));
                xmlSerializer.attribute(null, "classify", String.valueOf(singleNote.getClassify()));
                xmlSerializer.attribute(null, "resource", String.valueOf(singleNote.getResource()));
                xmlSerializer.attribute(null, "remind", String.valueOf(singleNote.getIsRemind()));
                xmlSerializer.attribute(null, "remindtime", String.valueOf(singleNote.getRemindTime()));
                xmlSerializer.attribute(null, "mode", String.valueOf(singleNote.getMode()));
                xmlSerializer.attribute(null, "top", String.valueOf(singleNote.isTop()));
                xmlSerializer.attribute(null, "label", String.valueOf(singleNote.getmLabel()));
                if (singleNote.getmSecondTitle() != null) {
                    xmlSerializer.attribute(null, "second_title", singleNote.getmSecondTitle());
                }
                xmlSerializer.endTag(null, "item");
                // Progress counts written items against the list size, for example 1/40 up to
                // 40/40.
                listener_progress++;
                listener.onProgressChanged(token, listener_progress, mNoteDatas.size(),
                        getResources().getString(R.string.notepad_data_backup_title));

                synchronized (this) {
                    if (mPauseBackup && !isBackupCanceled) {
                        try {
                            wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // A cancel removes the partly written notes.xml; the stream is still closed by the
                // finally block.
                if (isBackupCanceled) {
                    if (backupDataFile != null && backupDataFile.exists()) {
                        backupDataFile.delete();
                    }
                    return false;
                }
            }
            xmlSerializer.endTag(null, "nubia-note-backup");
            xmlSerializer.endDocument();
            isBackupSuccess = true;
        } catch (Exception e) {
            e.printStackTrace();
            Logs.e(TAG, ">>>>>>>>isBackupSuccess =false", e);
            isBackupSuccess = false;
        } finally {
            try {
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return isBackupSuccess;
    }

    /**
     * Loads every undeleted row with attachment 1 into mNoteDatas; there is no classify filter, so
     * label rows are exported too. The extra_1 label id is turned into a label name, so notes.xml
     * carries names rather than ids. A null cursor or any exception returns false, which
     * startBackup reports as BACKUP_GET_DATABASE_DATA_ERROR.
     */
    private boolean getDatabaseData() {
        HashMap<String, Integer> labelList = getNotesLabelList();
        String selection = "deleted =? AND attachment =?";
        String[] selectionArgs = new String[]{"0", "1"};
        Cursor cursor = getContentResolver().query(NotePadTable.Notes.CONTENT_URI, null, selection, selectionArgs, null);
        if (cursor == null) {
            return false;
        }
        try {
            cursor.moveToFirst();
            do {
                BackupDataEntry singleNote = new BackupDataEntry();
                singleNote.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                singleNote.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                singleNote.setContentsData(cursor.getString(cursor.getColumnIndex("content")));
                singleNote.setResource(cursor.getString(cursor.getColumnIndex("resource")));
                singleNote.setCreatedDate(cursor.getLong(cursor.getColumnIndex("created")));
                singleNote.setModifiedDate(cursor.getLong(cursor.getColumnIndex("modified")));
                singleNote.setClassify(cursor.getInt(cursor.getColumnIndex("classify")));
                singleNote.setIsRemind(cursor.getInt(cursor.getColumnIndex("remind")));
                singleNote.setRemindTime(cursor.getLong(cursor.getColumnIndex("remind_time")));
                singleNote.setMode(cursor.getInt(cursor.getColumnIndex("mode")));
                singleNote.setTop(cursor.getInt(cursor.getColumnIndex("top")));
                int labelId = cursor.getInt(cursor.getColumnIndex("extra_1"));
                // 0 means no label; an id without a matching label gives a null name.
                if (labelId != 0) {
                    singleNote.setmLabel(getLabelName(labelList, labelId));
                }
                singleNote.setmSecondTitle(cursor.getString(cursor.getColumnIndex("second_title")));
                mNoteDatas.add(singleNote);
                if (isBackupCanceled) {
                    mNoteDatas.clear();
                    return false;
                }
            } while (cursor.moveToNext());
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return true;
    }

    /**
     * Normalizes CRLF line breaks to \n and ends the field with '|', so fields cannot run into
     * each other: content "ab" with title "c" gives "ab|c|", while "a" and "bc" give "a|bc|". Null
     * counts as an empty field.
     */
    private String strKeyFormat(String src) {
        String dest = src == null ? "" : src;
        dest = dest.replaceAll("\r\n", "\n") + '|';
        return dest;
    }

    /**
     * Makes sure every label named in the backup exists before notes are inserted. Entries of
     * classify 2, 3 and 4 become plain notes (classify 0) labelled with the notepad_label_A, B or
     * C string; any other non-zero classify except NOTEPAD_TODO_DEFAULT_CLASSIFY keeps its title
     * as the label name and its classify, so it survives only as a label. A missing name is
     * inserted with classify 1000, and its new id goes into labelList so later entries reuse it.
     */
    private boolean restoreNotesLabelData(HashMap<String, Integer> labelList, int token, IBackupStatusListener listener) {
        boolean result = true;
        for (BackupDataEntry item : mNoteDatas) {
            int classify = item.getClassify();

            //1.no label (classify 0 or -10000)
            if (classify == 0 || classify == NotesData.NOTEPAD_TODO_DEFAULT_CLASSIFY) {
                continue;
            }

            //2.label equals A,B,C
            String title = item.getTitle();
            switch (classify) {
                case 4:
                    title = getResources().getString(R.string.notepad_label_C);
                    item.setClassify(0);
                    item.setmLabel(title);
                    break;

                case 3:
                    title = getResources().getString(R.string.notepad_label_B);
                    item.setClassify(0);
                    item.setmLabel(title);
                    break;

                case 2:
                    title = getResources().getString(R.string.notepad_label_A);
                    item.setClassify(0);
                    item.setmLabel(title);
                    break;
            }
            //3.label exists
            if (labelList.containsKey(title)) {
                continue;
            }
            //4.create label
            ContentValues values = new ContentValues();
            values.put("title", title);
            values.put("content", title);
            values.put("classify", 1000);
            Uri resultUri = getContentResolver().insert(NotePadTable.Notes.CONTENT_URI, values);
            long id = ContentUris.parseId(resultUri);
            labelList.put(title, (int) id);

            // Pause and cancel are checked only after a label is inserted; entries that need no
            // insert pass straight through.
            synchronized (this) {
                if (mPauseRestore && !isRestoreCanceled) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

            if (isRestoreCanceled) {
                try {
                    listener.onRestoreFailed(token, "cancel");
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                result = false;
                break;

            }
        }
        return result;
    }

    /**
     * Maps label title to _id for every undeleted label row with attachment 1, ordered pinned
     * first and then newest. Rows whose stored title equals the notepad_label_tip_work or tip_life
     * string are keyed by the notepad_label_work or notepad_label_life string instead, so backup
     * and restore work with display names. With duplicate titles the last row in that order wins.
     * Any exception returns null.
     */
    private HashMap<String, Integer> getNotesLabelList() {
        HashMap<String, Integer> labels = new HashMap<>();
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(NotePadTable.Notes.CONTENT_URI,
                    NotesData.NOTE_LABEL_PROJECTION, "classify =? AND deleted =? AND attachment =? ",
                    new String[]{String.valueOf(NotesData.NOTEPAD_CLASSIFY_LABEL), "0", "1"}, "top DESC, modified DESC");
            while (cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex("_id"));
                String title = cursor.getString(cursor.getColumnIndex("title"));
                if (getResources().getString(R.string.notepad_label_tip_work).equals(title)) {
                    title = getResources().getString(R.string.notepad_label_work);
                } else if (getResources().getString(R.string.notepad_label_tip_life).equals(title)) {
                    title = getResources().getString(R.string.notepad_label_life);
                }
                labels.put(title, id);
            }
            return labels;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private String getLabelName(HashMap<String, Integer> labelList, int id) {
        for (Map.Entry<String, Integer> entry : labelList.entrySet()) {
            if (id == (entry.getValue()).intValue()) {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * Counts undeleted rows with attachment 1 that are not labels; the explicit "is null" test is
     * needed because classify != ? alone is not true for NULL in SQL. Errors leave the count at 0.
     */
    private int getBackupNotesCount() {
        int count = 0;
        Cursor cursor = null;
        String selectionWithoutLabels = "( classify !=? OR classify is null ) AND deleted =? AND attachment =? ";
        try {
            cursor = getContentResolver().query(NotePadTable.Notes.CONTENT_URI, null, selectionWithoutLabels,
                    new String[]{String.valueOf(NotesData.NOTEPAD_CLASSIFY_LABEL), "0", "1"}, null);
            count = cursor.getCount();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        Logs.i(TAG, "getBackupNotesCount: --count={}", Integer.valueOf(count));
        return count;
    }

    /**
     * Runs init only when one of the three working folders is missing; startRestore always deletes
     * the restore folder and a successful backup deletes the staging folder, so the call after
     * either recreates them.
     */
    private void check() {
        Logs.i(TAG, "check");
        if (mAppFilesBackupFileDir != null && mAppFilesBackupFileDir.exists() &&
                (mAppFilesRestoreFileDir != null && mAppFilesRestoreFileDir.exists()) &&
                (mAppBackupFilesDir != null && mAppBackupFilesDir.exists())) {
            Logs.i(TAG, "not need check");
            return;
        }
        init();
    }

    /**
     * Binder stub that forwards each remote call to the service. The WeakReference lets the
     * service be collected while remote clients still hold the binder; getBackupEntries,
     * startBackup and startRestore answer null or false when it is gone.
     */
    private static class DataBackupServiceSub extends IBackupController.Stub {

        WeakReference<DataBackupService> mServiceRefs;

        DataBackupServiceSub(DataBackupService backupService) {
            mServiceRefs = new WeakReference<>(backupService);
        }

        @Override
        public List<BackupEntry> getBackupEntries() throws RemoteException {
            Logs.i(TAG, "getBackupEntries: ");
            DataBackupService backupService = mServiceRefs.get();
            return backupService != null ?
                    backupService.getBackupEntries() : null;
        }

        /**
         * pkg is the package that later receives the Uri grant for the finished zip.
         */
        @Override
        public boolean startBackup(int token, String pkg, IBackupStatusListener listener) throws RemoteException {
            Logs.i(TAG, "startBackup: token=" + token + "pkg=" + pkg);
            DataBackupService backupService = mServiceRefs.get();
            return backupService != null ?
                    backupService.startBackup(token, pkg, listener) : false;
        }

        /**
         * Cancel and pause calls arrive on other binder threads while a start call is still
         * running, which is how they reach the running job's flags.
         */
        @Override
        public void cancelBackup(String pkg) throws RemoteException {
            DataBackupService backupService = mServiceRefs.get();
            backupService.cancelBackup();
        }

        @Override
        public void cancelRestore(String pkg) throws RemoteException {
            DataBackupService backupService = mServiceRefs.get();
            backupService.cancelRestore();
        }

        @Override
        public void setPauseBackup(boolean pause, String pkg) throws RemoteException {
            DataBackupService backupService = mServiceRefs.get();
            backupService.setPauseBackup(pause);
        }

        @Override
        public void setPauseRestore(boolean pause, String pkg) throws RemoteException {
            DataBackupService backupService = mServiceRefs.get();
            backupService.setPauseRestore(pause);
        }

        /**
         * id is only logged; dataFile is the caller's Uri string and must pass Util.isSecurePath
         * before a restore starts, otherwise false is returned without any listener call.
         */
        @Override
        public boolean startRestore(int token, String id, String dataFile, IBackupStatusListener listener) throws RemoteException {
            boolean ret = true;
            Logs.i(TAG, "startRestore: token=" + token + "-----id="+ id + "------dataFile=" + dataFile + "--------listener="+listener);
            DataBackupService backupService = mServiceRefs.get();
            if (backupService != null) {
               if (Util.isSecurePath(dataFile)) {
                   ret =  backupService.startRestore(token, dataFile, listener);
               } else {
                   ret = false;
               }
            } else {
                ret = false;
            }
            return ret;
        }

        /**
         * Forwards to deleteData, which removes all of files/backup.
         */
        @Override
        public void deleteData(String uriStr) throws RemoteException {
            Logs.i(TAG, "deleteData: =" + uriStr);
            DataBackupService backupService = mServiceRefs.get();
            backupService.deleteData(uriStr);
        }
    }
}
