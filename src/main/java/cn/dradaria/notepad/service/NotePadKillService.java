/*
 * Each start command puts the service in the foreground with a quiet notification, then queues the
 * work on a single background thread, so saves run one after another in arrival order. The worker
 * rebuilds the notes row from intent extras, updates it through the content resolver and refreshes
 * widgets. It then stops only its own start id, so the service lives until the last queued save is
 * done. Intents of any other type are dropped without work.
 */
package cn.dradaria.notepad.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import cn.dradaria.notepad.preset.R;
import cn.dradaria.notepad.provider.NotePadTable;
import cn.dradaria.notepad.utils.Logs;
import cn.dradaria.notepad.utils.Util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Saves a note whose editor is being torn down: NotesData hands over the values it computed, and
 * this foreground service writes them to the provider, so the save outlives the editor.
 */
public class NotePadKillService extends Service {
    private static final String TAG = "NotePadKillService";

    /**
     * Work type that NotesData puts in the "type" extra: update the note "noteId".
     */
    private static final int TYPE_UPDATE_NOTE = 1000;

    private static final String CHANNEL_ID = "notepad_save";

    private static final int NOTIFICATION_ID = 1000;

    /**
     * A single thread keeps updates to the same note in the order they were sent.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        // A service started with startForegroundService must go to the foreground at once.
        startForeground(NOTIFICATION_ID, buildNotification());
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (intent != null && intent.getIntExtra("type", -1) == TYPE_UPDATE_NOTE) {
                    updateNote(intent);
                }
                // stopSelf with this start id stops the service only if no later start has
                // arrived, so pending saves are not cut off.
                stopSelf(startId);
            }
        });
        // A killed service is not restarted, so a save lost with the process is not redelivered.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // shutdown lets already queued saves finish but accepts no new ones.
        mExecutor.shutdown();
        stopForeground(true);
        super.onDestroy();
    }

    private void updateNote(Intent intent) {
        int noteId = intent.getIntExtra("noteId", -1);
        // Without a note id there is nothing to update; run still stops the service afterwards.
        if (noteId == -1) {
            return;
        }
        ContentValues vals = new ContentValues();
        vals.put("title", intent.getStringExtra("title"));
        vals.put("second_title", intent.getStringExtra("second_title"));
        vals.put("classify", intent.getIntExtra("classify", 0));
        vals.put("resource", intent.getStringExtra("resource"));
        vals.put("remind", intent.getIntExtra("remind", 0));
        vals.put("remind_time", intent.getLongExtra("remind_time", 0L));
        vals.put("mode", intent.getIntExtra("mode", 0));
        vals.put("extra_1", intent.getIntExtra("extra_1", 0));
        // Always marks the row as changed locally, whatever the sender passed.
        vals.put("modify", 1);
        vals.put("content", intent.getStringExtra("content"));
        // A missing time falls back to the moment of the write, not the moment of the edit.
        vals.put("modified", intent.getLongExtra("modified", System.currentTimeMillis()));
        // top is read as a long, so an int extra under this key is not read and gives 0.
        vals.put("top", intent.getLongExtra("top", 0L));
        try {
            int count = getContentResolver().update(
                    ContentUris.withAppendedId(NotePadTable.Notes.CONTENT_URI, noteId), vals, null, null);
            Logs.i(TAG, "updateNote noteId={}, count={}", noteId, count);
        } catch (Exception e) {
            Logs.e(TAG, "updateNote failed noteId={}", noteId, e);
        }
        // Widgets refresh even when the update failed or matched no row.
        Util.updateWidget(this);
    }

    private Notification buildNotification() {
        String title = getString(R.string.notepad_app_name);
        Notification.Builder builder;
        // Channels exist from Android O onward; creating an existing channel again only updates
        // it, so this runs on every start.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, title,
                    NotificationManager.IMPORTANCE_LOW);
            channel.setSound(null, null);
            if (manager != null) {
                manager.createNotificationChannel(channel);
            }
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        return builder.setSmallIcon(Util.createIconNotification(this))
                .setContentTitle(title)
                .setShowWhen(false)
                .build();
    }
}
