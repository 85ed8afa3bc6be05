/*
 * Uses the notes provider through a ContentResolver, as other apps would. It covers insert, query,
 * update and delete on the notes and widget tables, for both the whole-table and the single-item
 * URIs, plus the caller check. The last test sets a foreign calling uid and restores it in
 * finally, so the other tests run as the app itself.
 */
package cn.dradaria.notepad.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import cn.dradaria.notepad.provider.NotePadTable.Notes;
import cn.dradaria.notepad.provider.NotePadTable.Widget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

/** The notes provider as other apps use it: its four URIs and its caller whitelist. */
@RunWith(RobolectricTestRunner.class)
public class NotePadProviderTest {
    /**
     * Shared by all tests; with no calling uid set, calls go out as the app's own process.
     */
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Test
    public void notesInsertQueryUpdateDeleteWithDefaults() {
        ContentValues values = new ContentValues();
        values.put(Notes.TITLE, "0Groceries");
        Uri note = resolver.insert(Notes.CONTENT_URI, values);
        assertNotNull(note);
        // The inserted row gets defaults for the fields it was not given: deleted 0, attachment 1,
        // modify 1, extra 0, and a modified date equal to its created date.
        try (Cursor c = resolver.query(note, null, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals(0, c.getInt(c.getColumnIndex(Notes.DELETED)));
            assertEquals(1, c.getInt(c.getColumnIndex(Notes.ATTACHMET)));
            assertEquals(1, c.getInt(c.getColumnIndex(Notes.MODIFY)));
            assertEquals(0, c.getInt(c.getColumnIndex(Notes.EXTRA_1)));
            assertEquals(c.getLong(c.getColumnIndex(Notes.CREATED_DATE)),
                    c.getLong(c.getColumnIndex(Notes.MODIFIED_DATE)));
        }
        ContentValues update = new ContentValues();
        update.put(Notes.TITLE, "0Shopping");
        assertEquals(1, resolver.update(note, update, null, null));
        // Reads back through the table URI with an _ID selection, using the id taken from the item
        // URI's last segment.
        try (Cursor c = resolver.query(Notes.CONTENT_URI, new String[] {Notes.TITLE},
                Notes._ID + "=?", new String[] {note.getLastPathSegment()}, null)) {
            c.moveToFirst();
            assertEquals("0Shopping", c.getString(0));
        }
        assertEquals(1, resolver.delete(note, null, null));
        try (Cursor c = resolver.query(note, null, null, null, null)) {
            assertEquals(0, c.getCount());
        }
    }

    @Test
    public void widgetItemUriSelectsByWidgetId() {
        ContentValues values = new ContentValues();
        values.put(Widget.WIDGET_ID, 7);
        values.put(Widget.NOTE_ID, 42);
        assertNotNull(resolver.insert(Widget.CONTENT_URI, values));
        // The item URI carries the widget id 7, not the row id; the query finds the row by that
        // widget id.
        Uri item = ContentUris.withAppendedId(Widget.CONTENT_URI, 7);
        try (Cursor c = resolver.query(item, null, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals(42, c.getInt(c.getColumnIndex(Widget.NOTE_ID)));
        }
        ContentValues update = new ContentValues();
        update.put(Widget.NOTE_ID, 43);
        assertEquals(1, resolver.update(item, update, null, null));
        assertEquals(1, resolver.delete(item, null, null));
        // An empty table afterwards shows the item delete removed the only row.
        try (Cursor c = resolver.query(Widget.CONTENT_URI, null, null, null, null)) {
            assertEquals(0, c.getCount());
        }
    }

    @Test
    public void callerOutsideWhitelistGetsNothing() {
        int otherUid = 10987;
        // Maps the uid to a package other than the notepad's, so the provider sees a caller
        // outside its whitelist.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setPackagesForUid(otherUid, "com.example.other");
        // Reset in finally, so a failed assertion cannot leave this uid in place for later tests.
        ShadowBinder.setCallingUid(otherUid);
        try {
            ContentValues values = new ContentValues();
            values.put(Notes.TITLE, "0x");
            // A refused caller gets null or 0 back instead of an exception.
            assertNull(resolver.insert(Notes.CONTENT_URI, values));
            assertNull(resolver.query(Notes.CONTENT_URI, null, null, null, null));
            assertEquals(0, resolver.update(Notes.CONTENT_URI, values, null, null));
            assertEquals(0, resolver.delete(Notes.CONTENT_URI, null, null));
        } finally {
            ShadowBinder.reset();
        }
    }
}
