/*
 * Robolectric tests that push reminders and trash purging through the app's own code. Notes go in
 * through NotesData, or straight through the content resolver for trash. Alarms are armed with
 * Util and fired with ShadowAlarmManager. The result is read back from the notification manager,
 * the scheduled alarms, the database and the activities started. A reminder's notification is
 * looked up under the note id plus 3. The effect of a fired alarm or broadcast appears only after
 * the call returns, so results are polled with AppStart.waitFor rather than asserted at once.
 */
package cn.dradaria.notepad.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;

import androidx.viewpager.widget.ViewPager;

import cn.dradaria.notepad.AppStart;
import cn.dradaria.notepad.LauncherTest;
import cn.dradaria.notepad.NoteListActivity;
import cn.dradaria.notepad.NotePadDeskRemindActivity;
import cn.dradaria.notepad.NotePadEditorActivity;
import cn.dradaria.notepad.preset.R;
import cn.dradaria.notepad.provider.NotePadTable.Notes;
import cn.dradaria.notepad.utils.NotesData;
import cn.dradaria.notepad.utils.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.List;

/** Reminders: set in the editor, fired by the alarm, re-armed at boot; the trash purge. */
@RunWith(RobolectricTestRunner.class)
public class NotePadRemindReceiverTest {
    /**
     * One day in milliseconds, 86,400,000. It is a long so that products such as 31 * DAY, which
     * is 2,678,400,000 and above the int maximum of 2,147,483,647, do not overflow.
     */
    private static final long DAY = 24L * 3600 * 1000;

    /** A note's reminder, armed as the editor arms it, fires: notification on its channel, tap opens the note. */
    @Test
    public void reminderFiresAndTapOpensNote() throws Exception {
        Application app = agreedApp();
        NotesData notesData = new NotesData(app);
        // A day ahead keeps the alarm in the future, so it goes off only when the test fires it.
        long remindTime = System.currentTimeMillis() + DAY;
        int id = insert(notesData, note("Call the plumber", 0, true, remindTime));
        // The same time and id are passed here as were stored on the note, so the scheduled
        // trigger can be compared with remindTime exactly.
        Util.setRemindAlarm(app, remindTime, id);

        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(remindTime, alarm.triggerAtTime);
        // fireAlarm sends the alarm's PendingIntent, which delivers the reminder broadcast to the
        // app.
        alarms.fireAlarm(alarm);

        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // The notification id is the note id plus 3; for example, note 5 is notified under 8.
        assertTrue(AppStart.waitFor(() -> shadowOf(nm).getNotification(id + 3) != null));
        Notification notification = shadowOf(nm).getNotification(id + 3);
        // It is not enough that the notification names a channel: that channel must also be
        // registered with the manager.
        assertNotNull(nm.getNotificationChannel(notification.getChannelId()));
        // Once the reminder has fired, the note's stored isRemind flag is cleared.
        assertTrue(AppStart.waitFor(() -> !notesData.getNoteDataById(id).isRemind));

        // A desk pop-up still open closes when the notification's note opens.
        Activity desk = Robolectric.buildActivity(NotePadDeskRemindActivity.class).setup().get();
        // Sending the content intent records the started activity, which the next line takes
        // without launching it.
        notification.contentIntent.send();
        Intent tapped = shadowOf(app).getNextStartedActivity();
        assertEquals(NotePadEditorActivity.class.getName(), tapped.getComponent().getClassName());
        assertEquals(String.valueOf(id), tapped.getData().getLastPathSegment());
        // Only creating the editor from the tapped intent and idling the looper makes the open
        // desk pop-up finish.
        Robolectric.buildActivity(NotePadEditorActivity.class, tapped).setup();
        AppStart.idle();
        assertTrue(desk.isFinishing());
    }

    /** A to-do's reminder notification opens the list on the to-dos tab. */
    @Test
    public void todoReminderOpensTodosTab() throws Exception {
        Application app = agreedApp();
        long remindTime = System.currentTimeMillis() + DAY;
        // The to-do classify, together with the blank title on the next line, is how this test and
        // the boot test build a to-do.
        NotesData.NOTES_DATA todo = note("Water the plants", NotesData.NOTEPAD_TODO_DEFAULT_CLASSIFY, true, remindTime);
        todo.title = "";
        int id = insert(new NotesData(app), todo);
        Util.setRemindAlarm(app, remindTime, id);
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        assertTrue(AppStart.waitFor(() -> shadowOf(nm).getNotification(id + 3) != null));
        Notification notification = shadowOf(nm).getNotification(id + 3);
        assertEquals(app.getString(R.string.todo_remind_text),
                notification.extras.getString(Notification.EXTRA_TITLE));
        // getSavedIntent reads the intent inside the PendingIntent without sending it, so nothing
        // is started here.
        Intent tapped = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(NoteListActivity.class.getName(), tapped.getComponent().getClassName());
        Activity list = Robolectric.buildActivity(NoteListActivity.class, tapped).setup().get();
        // Page index 1 of the main ViewPager is the page the to-do reminder must land on.
        assertEquals(1, ((ViewPager) list.findViewById(R.id.notepad_main_viewpager)).getCurrentItem());
    }

    /**
     * Boot re-arms future reminders of notes and to-dos, notifies a past one, purges trash older
     * than 30 days and arms the purge alarm of younger trash.
     */
    @Test
    public void bootRearmsRemindersAndPurgesOldTrash() throws Exception {
        Application app = agreedApp();
        NotesData notesData = new NotesData(app);
        long now = System.currentTimeMillis();
        // The rows cover every case at boot: future reminders on a note (+1 day) and a to-do (+2
        // days), a past one (−1 day), and trash on either side of 30 days (31 and 29 days old).
        int future = insert(notesData, note("Dentist", 0, true, now + DAY));
        NotesData.NOTES_DATA rent = note("Pay rent", NotesData.NOTEPAD_TODO_DEFAULT_CLASSIFY, true, now + 2 * DAY);
        rent.title = "";
        int todo = insert(notesData, rent);
        int past = insert(notesData, note("Missed", 0, true, now - DAY));
        int old = trashed(app, now - 31 * DAY);
        int young = trashed(app, now - 29 * DAY);

        // setPackage limits delivery of the boot broadcast to this app's receivers.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        // The old trash row disappearing shows that the boot work has run, so the alarms read
        // below are complete.
        assertTrue(AppStart.waitFor(() -> notesData.getNoteDataById(old) == null));

        List<ShadowAlarmManager.ScheduledAlarm> alarms =
                shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms();
        assertTrue(armed(alarms, "REMIND_NOTIFY", future, now + DAY));
        assertTrue(armed(alarms, "REMIND_NOTIFY", todo, now + 2 * DAY));
        // For trash changed 29 days ago, day 30 falls one day from now. The purge alarm must
        // trigger no earlier than now + DAY + 100 ms, and the row must still exist.
        assertTrue(armed(alarms, "delete.notepad.REMIND_NOTIFY", young, now + DAY + 100));
        assertNotNull(notesData.getNoteDataById(young));
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // A reminder already in the past is notified at once under past + 3 rather than armed.
        assertTrue(AppStart.waitFor(() -> shadowOf(nm).getNotification(past + 3) != null));
    }

    /** A trashed note's 30-day alarm purges it and arms the daily purge at the next midnight. */
    @Test
    public void trashAlarmPurgesAndArmsDailyPurge() throws Exception {
        Application app = agreedApp();
        int old = trashed(app, System.currentTimeMillis() - 31 * DAY);
        // Arming at the current time makes this the next alarm, so peekNextScheduledAlarm picks
        // it.
        Util.setDeleteNoteRemindAlarm(app, System.currentTimeMillis(), old);
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        NotesData notesData = new NotesData(app);
        assertTrue(AppStart.waitFor(() -> notesData.getNoteDataById(old) == null));
        // After the purge, the next alarm must be the daily purge, whose action ends in
        // "TRANSHCAN" as spelled.
        ShadowAlarmManager.ScheduledAlarm daily = alarms.peekNextScheduledAlarm();
        assertTrue(shadowOf(daily.operation).getSavedIntent().getAction().endsWith("TRANSHCAN"));
        Calendar midnight = Calendar.getInstance();
        midnight.setTimeInMillis(daily.triggerAtTime);
        // Hour and minute are never negative, so their sum is 0 only at 00:00 local time; 23:30,
        // for instance, sums to 53.
        assertEquals(0, midnight.get(Calendar.HOUR_OF_DAY) + midnight.get(Calendar.MINUTE));
        // A trigger within one day of now makes it the coming midnight, not a later one.
        assertTrue(daily.triggerAtTime - System.currentTimeMillis() <= DAY);
    }

    /**
     * True if any scheduled alarm's saved intent has an action ending in the given suffix, a
     * note_id extra equal to id (−1 when absent) and a trigger at or after minTime. An empty list
     * gives false. Because the match is on the suffix, "REMIND_NOTIFY" would also match the purge
     * action; note_id keeps the cases here apart.
     */
    private static boolean armed(List<ShadowAlarmManager.ScheduledAlarm> alarms, String action, int id,
            long minTime) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (intent.getAction().endsWith(action) && intent.getIntExtra("note_id", -1) == id
                    && alarm.triggerAtTime >= minTime) {
                return true;
            }
        }
        return false;
    }

    private static Application agreedApp() {
        Application app = AppStart.startProcess();
        // commit writes the consent preference synchronously, so it is stored before any app code
        // that the test triggers reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("cta_warning_agree", true).commit();
        return app;
    }

    private static int insert(NotesData notesData, NotesData.NOTES_DATA note) throws Exception {
        // insertNoteData returns strings whose first element is the new row id; a non-numeric
        // value makes parseInt throw and fails the test.
        return Integer.parseInt(notesData.insertNoteData(note)[0]);
    }

    /** A plain-text note in the trash, last changed at the given time. */
    private static int trashed(Application app, long modified) {
        // The row goes in through the content resolver, bypassing NotesData, so that DELETED can
        // be set to 2 and MODIFIED_DATE backdated. The purge judges the note's age by that date.
        ContentValues values = new ContentValues();
        values.put(Notes.TITLE, "0Trashed");
        values.put(Notes.CONTENT, "Trashed");
        values.put(Notes.CLASSIFY, 0);
        values.put(Notes.DELETED, 2);
        values.put(Notes.MODIFIED_DATE, modified);
        return Integer.parseInt(app.getContentResolver().insert(Notes.CONTENT_URI, values).getLastPathSegment());
    }

    /**
     * Starts from LauncherTest.textNote and overrides only the classify, reminder flag, reminder
     * time and label. The label is the unclassified one, as in the widget test's insert.
     */
    static NotesData.NOTES_DATA note(String text, int classify, boolean remind, long remindTime) {
        NotesData.NOTES_DATA note = LauncherTest.textNote(text);
        note.classify = classify;
        note.isRemind = remind;
        note.remindTime = remindTime;
        note.labelId = NotesData.NOTEPAD_UNCLASSIFIED;
        return note;
    }
}
