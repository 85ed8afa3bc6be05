package cn.dradaria.cloud.sync.common;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * Provides access to the repeat sync task, which can set alarm to start sync.
 *
 * <p>This manager works in process context which means sync service.</p>
 *
 */
public class SyncCommonAlarmManager {
    /**
     * Set periodic sync task for given interval milliseconds, the alarm time
     * will be: initial alarm time = now + intervalMillis.
     *
     * This api will preempt other PendingIntent with the same
     * identification (action, data, type, class). If the same target
     * objects but with different extras: the pending intent would still work
     * after the extras's changed. In addition, this api uses the
     * {@link AlarmManager#RTC} mode.
     *
     * @param context context for setting alarm.
     * @param intervalMillis interval between two alarm (milliseconds).
     * @param serviceIntent target service intent to start.
     */
    public static void setSyncRepeatAlarmForService(Context context, long intervalMillis, Intent serviceIntent) {
        // RTC uses wall-clock time and does not wake a sleeping device; the alarm fires at the
        // next wake.
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        long currentMills = System.currentTimeMillis();
        // The first run is one interval away, not immediate: an interval of 3600000 fires an hour
        // from now and then hourly.
        manager.setRepeating(
                AlarmManager.RTC, currentMills + intervalMillis, intervalMillis,
                getPendingIntent(context, serviceIntent));
    }

    /**
     * Cancel the sync alarm before.
     *
     * @param context context for canceling alarm.
     * @param intent previous canceled intent.
     */
    public static void cancelSyncRepeatAlarm(Context context, Intent intent) {
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        manager.cancel(getPendingIntent(context, intent));
    }

    private static PendingIntent getPendingIntent(Context context, Intent intent) {
        // The fixed request code and FLAG_UPDATE_CURRENT make an equal intent map to the same
        // PendingIntent, so a new schedule replaces the old one with updated extras and cancel
        // finds it.
        return PendingIntent.getService(context, ALARM_REQUEST_CODE_FOR_SYNC, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Shared by setting and cancelling; changing it leaves alarms set with the old code
     * uncancellable.
     */
    private static final int ALARM_REQUEST_CODE_FOR_SYNC = 2;
}
