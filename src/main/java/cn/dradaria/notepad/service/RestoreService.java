/*
 * Queues restore work through JobIntentService, which runs onHandleWork on a background thread,
 * one intent at a time. Each run merges the database through SqlLiteRestoreDB and then refreshes
 * the home-screen widgets.
 */
package cn.dradaria.notepad.service;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import cn.dradaria.notepad.provider.SqlLiteRestoreDB;
import cn.dradaria.notepad.utils.Logs;
import cn.dradaria.notepad.utils.Util;

/**
 * Runs the merge of a notepad.db dropped into the files directory, off the receiver's thread.
 */
public class RestoreService extends JobIntentService {
    private static final String TAG = "RestoreService";

    /**
     * Every enqueueWork call for this service must use this same job id.
     */
    private static final int JOB_ID = 1001;

    /**
     * Queues one restore; NotePadRestoreDBReceiver calls this for the RestoreDB broadcast.
     */
    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, RestoreService.class, JOB_ID, work);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        Logs.i(TAG, "onHandleWork action={}", intent.getAction());
        new SqlLiteRestoreDB().restoreData(getApplicationContext());
        Util.updateWidget(getApplicationContext());
    }
}
