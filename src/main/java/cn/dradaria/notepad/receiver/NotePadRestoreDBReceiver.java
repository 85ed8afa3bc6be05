/*
 * Handles two restore broadcasts. The restore action hands its intent to RestoreService as queued
 * work. The clean action deletes the notepad.db SQLite file and its -shm, -wal and -journal
 * companions from the app's files directory.
 */
package cn.dradaria.notepad.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.dradaria.notepad.service.RestoreService;
import cn.dradaria.notepad.utils.Logs;

import java.io.File;

public class NotePadRestoreDBReceiver extends BroadcastReceiver{

    private static final String TAG = "NotePadRestoreDBReceive";
    private static final String RESTOREDB = "cn.dradaria.notepad.action.RestoreDB";
    private static final String RESTOREDBCLEAN = "cn.dradaria.notepad.action.RestoreDB.clean";
    /**
     * These file names are used by the clean action, which removes them from the directory
     * returned by getFilesDir().
     */
    public static final String DATABASE_FILENAME = "notepad.db";
    public static final String DATABASE_FILENAME_SHM = "notepad.db-shm";
    public static final String DATABASE_FILENAME_WAL = "notepad.db-wal";
    public static final String DATABASE_FILENAME_JOURNAL = "notepad.db-journal";

    @Override
    public void onReceive(Context context, Intent intent) {
        Logs.i(TAG,"onReceive Action={}",intent.getAction());
        if(RESTOREDB.equals(intent.getAction())){
            Logs.i(TAG,"cn.dradaria.notepad.action.RestoreDB");
            // The whole intent, extras included, is passed on, so the service receives the restore
            // request's details.
            RestoreService.enqueueWork(context, intent);
        } else if(RESTOREDBCLEAN.equals(intent.getAction())){
            Logs.i(TAG,"db clean cache");
            File dbdir = new File(context.getFilesDir().getAbsolutePath());
            // Creates the files directory if it is missing, before the paths below are built.
            if(!dbdir.exists()) dbdir.mkdir();
            File notepadDb = new File(dbdir,DATABASE_FILENAME);
            if(notepadDb.exists()) notepadDb.delete();
            // The side files are removed with the main file, since SQLite would read a stale -wal
            // or -journal left beside a new notepad.db as belonging to it.
            File notepadDbSHM = new File(dbdir,DATABASE_FILENAME_SHM);
            if(notepadDbSHM.exists()) notepadDbSHM.delete();
            File notepadDbWAL = new File(dbdir,DATABASE_FILENAME_WAL);
            if(notepadDbWAL.exists()) notepadDbWAL.delete();
            File notepadDbJOURNAL = new File(dbdir,DATABASE_FILENAME_JOURNAL);
            if(notepadDbJOURNAL.exists()) notepadDbJOURNAL.delete();
        }
    }
}
