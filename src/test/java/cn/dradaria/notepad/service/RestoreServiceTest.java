/*
 * Tests the restore merge end to end. A second notepad.db is built in the files folder with the
 * notes table schema copied from the app's own database, and the RestoreDB broadcast is sent. The
 * test then checks that a job naming RestoreService was queued and runs onHandleWork itself in
 * place of the job scheduler. The outcome is read through the notes provider: a note present on
 * both sides appears once, a label link is rewritten to the local label row's id, and the dropped
 * file is gone.
 */
package cn.dradaria.notepad.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.dradaria.notepad.AppStart;
import cn.dradaria.notepad.provider.NotePadTable.Notes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A notepad.db dropped into the files folder by the backup app, merged on its RestoreDB broadcast. */
@RunWith(RobolectricTestRunner.class)
public class RestoreServiceTest {

    @Test
    public void droppedDatabaseIsMergedWithoutDuplicates() throws Exception {
        Application app = AppStart.startProcess();
        // This local note matches a row in the dropped file, so the merge must not add a second
        // copy.
        app.getContentResolver().insert(Notes.CONTENT_URI, row("0Buy milk", "Buy milk", 0, 0));

        // The backup app's part: a notepad.db from another phone, then the broadcast.
        File dropped = new File(app.getFilesDir(), "notepad.db");
        File source = app.getDatabasePath("notepad.db");
        // The CREATE statement is taken from the app's own notes table, so the dropped file has
        // exactly the columns the merge reads.
        try (SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dropped, null);
             Cursor schema = SQLiteDatabase.openDatabase(source.getPath(), null, SQLiteDatabase.OPEN_READONLY)
                     .rawQuery("SELECT sql FROM sqlite_master WHERE name = 'notes'", null)) {
            schema.moveToFirst();
            db.execSQL(schema.getString(0));
            db.insert("notes", null, row("0Buy milk", "Buy milk", 0, 0));
            // The classify-1000 row acts as the label. db.insert returns its rowid (2 in this
            // fresh table, after Buy milk's 1), which the next row stores in EXTRA_1.
            long label = db.insert("notes", null, row("Garden", "Garden", 1000, 0));
            db.insert("notes", null, row("0Plant roses", "Plant roses", 0, (int) label));
        }
        // The broadcast only queues work; idling runs the receiver so that the job is scheduled
        // before it is looked up.
        app.sendBroadcast(new Intent("cn.dradaria.notepad.action.RestoreDB").setPackage(app.getPackageName()));
        AppStart.idle();

        // The system runs the queued job.
        JobScheduler jobs = app.getSystemService(JobScheduler.class);
        List<JobInfo> pending = jobs.getAllPendingJobs();
        assertEquals(RestoreService.class.getName(), pending.get(0).getService().getClassName());
        // The job is run by hand on a created service, with the same action the broadcast carried.
        RestoreService service = Robolectric.buildService(RestoreService.class).create().get();
        service.onHandleWork(new Intent("cn.dradaria.notepad.action.RestoreDB"));

        // Results are sorted, so "Buy milk" appearing once shows the duplicate was skipped,
        // whatever the row order.
        assertEquals(List.of("Buy milk", "Garden", "Plant roses"), contents(app, "content IN ('Buy milk', 'Garden', 'Plant roses')"));
        // The label link must point at Garden's id in the app's database, which need not equal its
        // id (2) in the dropped file.
        assertEquals(List.of("Plant roses"),
                contents(app, "extra_1 = (SELECT _id FROM notes WHERE title = 'Garden')"));
        assertFalse(dropped.exists());
    }

    /**
     * Returns the CONTENT column of every provider row that matches where, sorted so comparisons
     * do not depend on query order.
     */
    private static List<String> contents(Application app, String where) {
        List<String> found = new ArrayList<>();
        try (Cursor c = app.getContentResolver().query(Notes.CONTENT_URI, new String[] {Notes.CONTENT}, where,
                null, null)) {
            while (c.moveToNext()) {
                found.add(c.getString(0));
            }
        }
        Collections.sort(found);
        return found;
    }

    /**
     * All rows share fixed creation and modification dates of 1000, DELETED 0 and ATTACHMET 1;
     * only title, content, classify and label vary.
     */
    private static ContentValues row(String title, String content, int classify, int label) {
        ContentValues values = new ContentValues();
        values.put(Notes.TITLE, title);
        values.put(Notes.CONTENT, content);
        values.put(Notes.CLASSIFY, classify);
        values.put(Notes.EXTRA_1, label);
        values.put(Notes.CREATED_DATE, 1000L);
        values.put(Notes.MODIFIED_DATE, 1000L);
        values.put(Notes.DELETED, 0);
        values.put(Notes.ATTACHMET, 1);
        return values;
    }
}
