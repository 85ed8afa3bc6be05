/*
 * Reacts to two broadcasts. For the reminder action it posts a notification for the note named in
 * the extras and clears that note's reminder through NotesData. It then wakes the screen for up to
 * ten seconds, and calls SysApplication's exit when the front task belongs to another package. For
 * boot completion it re-arms each future reminder through Util.setRemindAlarm, and notifies and
 * clears each past-due one at once. It then kills its own process if no running task shows the
 * preset package. Both notification builders use the same editor intent, large icon and delete
 * intent.
 */
package cn.dradaria.notepad;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.format.DateUtils;
import android.util.Log;
import android.widget.RemoteViews;

import cn.dradaria.notepad.preset.R;
import cn.dradaria.notepad.provider.NotePadTable;
import cn.dradaria.notepad.utils.NotesData;
import cn.dradaria.notepad.utils.Util;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class NotePadRemindReceiver extends BroadcastReceiver {
    public NotePadRemindReceiver() {
    }

    /**
     * Reassigned in each branch right before use; nothing relies on an earlier value.
     */
    private ActivityManager am = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("cn.dradaria.notepad.action.REMIND_NOTIFY".equals(intent.getAction())) {
            // Missing extras fall back to -1 for the id and 0 for the classify value; both go
            // unchanged into the editor intent, and the id also becomes the notification id.
            int note_id = intent.getIntExtra("note_id", -1);
            int classify = intent.getIntExtra("mClassify", 0);
            NotesData notesData = new NotesData(context);
            createNotification(context, note_id, classify);
            // Runs after createNotification has read the note's title; the boot branch makes the
            // same call once it has notified a past-due note.
            notesData.updateNoteDateForRemind(note_id, false);

            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is taken, and the 10000 ms
            // timeout given to acquire lets the lock lapse by itself, as no release call is made.
            PowerManager.WakeLock mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK
            | PowerManager.ACQUIRE_CAUSES_WAKEUP, "silmpleTimer");
            mWakeLock.acquire(10000);
            am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(100);
            // getRunningTasks lists tasks most recent first, so index 0 is the task in front; exit
            // is called only when its top activity comes from a package other than this context's.
            if (!tasks.isEmpty() && !tasks.get(0).topActivity.
                    getPackageName().equals(context.getPackageName())) {
                SysApplication.getInstance().exit();
            }
        } else if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            NotesData notesData = new NotesData(context);
            ArrayList<NotesData.NOTES_DATA> noteList = notesData.getNotesData();
            if (noteList != null && noteList.size() > 0) {
                long nowTime = System.currentTimeMillis();
                for (NotesData.NOTES_DATA note : noteList) {
                    long remindTime = note.remindTime;
                    // Only notes flagged for reminding are touched. A remind time strictly after
                    // now, such as 1500 against a now of 1000, is re-armed; one at or before now,
                    // such as 1000 or 900, is shown at once and cleared.
                    if (note.isRemind) {
                        Log.i("Remind", "note.id = " + note.id + ",note.title = " + note.title);
                        if (remindTime > nowTime) {
                            Util.setRemindAlarm(context, remindTime, note.id,
                                    note.classify);
                        } else {
                            Log.i("Remind", "note.id = " + note.id + ", note.title = "
                                    + note.title + ", note.isRemind = " + note.isRemind);
                            createBootRemindNotification(context, note);
                            notesData.updateNoteDateForRemind(note.id, false);
                        }
                    }
                }
                noteList.clear();
            }
            boolean isNotePadRunning = false;
            am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(100);
            String mPackageName = "cn.dradaria.notepad.preset";
            for (ActivityManager.RunningTaskInfo info : list) {
                // A task counts as this app's when either its top or its base activity comes from
                // the preset package name.
                if (info.topActivity.getPackageName().equals(mPackageName)
                        || info.baseActivity.getPackageName().equals(mPackageName)) {
                    isNotePadRunning = true;
                    break;
                }
            }
            // The process is ended only when none of up to 100 running tasks matched.
            if (!isNotePadRunning) {
                killSelfProcess();
            }

        }
    }

    /**
     * Decodes the large notification icon from the drawable's raw stream; returns null if the
     * resource is missing or cannot be decoded, and closes the stream in every case.
     */
    private Bitmap getLargerBitmap(Context context) {
        InputStream is = null;
        Bitmap mBitmap = null;
        try {
            is = context.getResources().openRawResource(R.drawable.ic_notification_soundrecorder);
            mBitmap = BitmapFactory.decodeStream(is);

        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return mBitmap;
    }

    private void killSelfProcess() {
        int pid = android.os.Process.myPid();
        android.os.Process.killProcess(pid);
    }

    /**
     * Broadcast PendingIntent with the action "notification click", request code 0 and no flags;
     * both builders set it as the delete intent, so dismissing a notification sends that
     * broadcast.
     */
    private PendingIntent setClearedIntent(Context context) {
        Intent intent = new Intent("notification click");
        PendingIntent pendingintent = PendingIntent.getBroadcast(
                context, 0, intent, 0);
        return pendingintent;
    }

    private void createNotification(Context context, int note_id, int classify) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotesData notesData = new NotesData(context);
        String title = context.getString(R.string.notepad_app_name);
        // substring(1) drops the first character of the stored title, so a stored "ABC" is shown
        // as "BC".
        String message = notesData.getNoteTitleById(note_id).substring(1);
        Intent notificationIntent = new Intent(context, NotePadEditorActivity.class);
        // The note's URI becomes the intent data; PendingIntent matching compares data, so each
        // note gets its own PendingIntent despite the fixed request code 0, and
        // FLAG_UPDATE_CURRENT refreshes only that note's extras.
        Uri uri = ContentUris.withAppendedId(NotePadTable.Notes.CONTENT_URI, note_id);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        notificationIntent.setData(uri);
        Bundle bundle = new Bundle();
        bundle.putInt("note_id", note_id);
        bundle.putInt("mClassify", classify);
        notificationIntent.putExtras(bundle);
        notificationIntent.setAction(Intent.ACTION_RUN);
        PendingIntent pendingIntent = PendingIntent.getActivity(context,
                0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification.Builder mNotificationBuilder = new Notification.Builder(context);
        Bitmap mBitmap = getLargerBitmap(context);
        @SuppressWarnings("deprecation")
        Notification notification = mNotificationBuilder
                .setContentTitle(title)
                .setContentText(message)
                .setContentIntent(pendingIntent)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.icon_menu_note)
                .setLargeIcon(mBitmap)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setDeleteIntent(setClearedIntent(context))
                .setPriority(Notification.PRIORITY_MAX)
                .setGroup("Notify")
                .setSortKey("45")
                .build();
        // Using the note id as notification id means a later reminder for the same note replaces
        // the earlier notification instead of adding one.
        notificationManager.notify(Integer.valueOf(note_id), notification);
    }

    @SuppressWarnings("deprecation")
    private void createBootRemindNotification(Context context, NotesData.NOTES_DATA note) {
        Intent notificationIntent = new Intent(context, NotePadEditorActivity.class);
        Uri uri = ContentUris.withAppendedId(NotePadTable.Notes.CONTENT_URI, note.id);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        notificationIntent.setData(uri);
        Bundle bundle = new Bundle();
        bundle.putInt("note_id", note.id);
        bundle.putInt("mClassify", note.classify);
        notificationIntent.putExtras(bundle);
        notificationIntent.setAction(Intent.ACTION_RUN);
        PendingIntent pendingIntent = PendingIntent.getActivity(context,
                0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Bitmap mBitmap = getLargerBitmap(context);
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        int icon = R.drawable.ic_notification_soundrecorder;
        RemoteViews views;
        Notification.Builder builder = new Notification.Builder(context);
        views = new RemoteViews(context.getPackageName(), R.layout.statusbar_layout);
        views.setImageViewResource(R.id.recorder_icon, icon);
        views.setTextViewText(R.id.record_msg, context.getString(R.string.notepad_app_name));
        views.setTextViewText(R.id.record_statusbar_time_msg, getDateString(context, note.remindTime));
        NotesData notesData = new NotesData(context);
        String message = notesData.getNoteTitleById(note.id).substring(1);
        views.setTextViewText(R.id.record_time, message);
        builder.setContent(views)
                .setContentIntent(pendingIntent)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.icon_menu_note)
                .setLargeIcon(mBitmap)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setDeleteIntent(setClearedIntent(context))
                .setPriority(Notification.PRIORITY_MAX)
                .setGroup("Notify")
                .setSortKey("45");
        Notification notification = builder.build();

        notificationManager.notify(Integer.valueOf(note.id), notification);
    }

    /**
     * Shows the time only when the remind time falls today and the date only otherwise, so a
     * reminder due this morning shows its clock time while one from yesterday shows its date.
     */
    private String getDateString(Context context, long milliseconds) {
        String datatime = "";
        if (DateUtils.isToday(milliseconds)) {
            datatime = DateUtils.formatDateTime(context, milliseconds, DateUtils.FORMAT_SHOW_TIME);
        } else {
            datatime = DateUtils.formatDateTime(context, milliseconds, DateUtils.FORMAT_SHOW_DATE);
        }
        return datatime;
    }
}
