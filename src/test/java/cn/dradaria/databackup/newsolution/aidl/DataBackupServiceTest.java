/*
 * Robolectric tests of the backup service's binder interface, driven the way the backup app drives
 * it. The test seeds notes, a label and an image file, binds the service, reads the entry list,
 * runs backups, inspects the zip and restores it after wiping the app's data. A Listener turns the
 * service's callbacks into readable strings that the assertions search. The events are checked as
 * soon as each start call returns, so the tests need the outcome reported by then.
 */
package cn.dradaria.databackup.newsolution.aidl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;

import cn.dradaria.databackup.newsolution.aidl.bean.BackupEntry;
import cn.dradaria.notepad.AppStart;
import cn.dradaria.notepad.LauncherTest;
import cn.dradaria.notepad.provider.NotePadTable.Notes;
import cn.dradaria.notepad.utils.ContentsData;
import cn.dradaria.notepad.utils.FileHelper;
import cn.dradaria.notepad.utils.NotesData;
import cn.dradaria.notepad.utils.NotesLabelData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * The system backup app's side, done by the test: it binds DataBackupService, lists the entries,
 * backs up, keeps the zip, and restores it into an emptied app, listening for progress and the end.
 */
@RunWith(RobolectricTestRunner.class)
public class DataBackupServiceTest {

    /** What the backup app hears from the service. */
    private static class Listener extends IBackupStatusListener.Stub {
        /**
         * Callback events in arrival order. Progress is kept only as "progress n/total", without
         * the token or the description.
         */
        final List<String> events = new ArrayList<>();
        String backupUri;

        @Override
        public void onProgressChanged(int token, int progress, int total, String desc) {
            events.add("progress " + progress + "/" + total);
        }

        @Override
        public void onBackupCompleted(int token, String uri) {
            events.add("backup completed");
            // The uri of the produced archive, read later to copy the zip out.
            backupUri = uri;
        }

        @Override
        public void onBackupFailed(int token, String reason) {
            events.add("backup failed");
        }

        @Override
        public void onRestoreCompleted(int token) {
            events.add("restore completed");
        }

        @Override
        public void onRestoreFailed(int token, String reason) {
            events.add("restore failed");
        }
    }

    @Test
    public void backupAndRestoreIntoEmptyApp() throws Exception {
        Application app = AppStart.startProcess();
        NotesData notesData = new NotesData(app);
        int travel = notesData.insertNoteLabel("Travel", 0);
        // The file lives under user-0/image and the image content item refers to it by bare name;
        // the zip is later expected to hold it as image/beach.jpg.
        File image = new File(app.getFilesDir(), "user-0/image/beach.jpg");
        try (OutputStream out = new FileOutputStream(image)) {
            out.write(new byte[] {1, 2, 3});
        }
        NotesData.NOTES_DATA trip = note("Pack the tent");
        trip.labelId = travel;
        notesData.insertNoteData(trip);
        NotesData.NOTES_DATA photo = note("Sunset photo");
        ContentsData.CONTENTS_DATA picture = new ContentsData.CONTENTS_DATA();
        picture.type = ContentsData.CONTENT_DATA_TYPE_IMAGE;
        picture.content = image.getName();
        photo.contentsData.add(picture);
        notesData.insertNoteData(photo);
        notesData.insertNoteData(note("Buy stamps"));

        IBackupController controller = bind();
        List<BackupEntry> entries = controller.getBackupEntries();
        Parcel parcel = Parcel.obtain();
        // Reads the first entry back through a Parcel to check its fields in write order: an id
        // string, then an item count.
        entries.get(0).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        assertEquals("1", parcel.readString());
        assertEquals(5, parcel.readInt()); // two help notes and three notes, no labels
        parcel.recycle();

        Listener listener = new Listener();
        // Token 7 and the caller's package name. startBackup must return true, and the listener
        // must already have heard of completion.
        assertTrue(controller.startBackup(7, "cn.dradaria.databackup", listener));
        assertTrue(listener.events.toString(), listener.events.contains("backup completed"));
        assertTrue(listener.events.contains("progress 1/9"));
        File kept = new File(app.getCacheDir(), "kept.zip");
        // Copies the archive out through the content resolver, so it survives the wipe below and
        // can be handed to restore as a file uri.
        copy(app.getContentResolver().openInputStream(Uri.parse(listener.backupUri)), kept);
        List<String> names = new ArrayList<>();
        try (ZipInputStream zip = new ZipInputStream(new java.io.FileInputStream(kept))) {
            for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry()) {
                names.add(e.getName());
            }
        }
        assertTrue(names.toString(), names.containsAll(List.of("notes.xml", "descript.xml", "image/beach.jpg")));
        // Besides the fixed files, exactly three entries must be named by 32 lowercase hex digits,
        // an underscore, a number and .xml.
        assertEquals(names.toString(), 3, names.stream().filter(n -> n.matches("[0-9a-f]{32}_\\d+\\.xml")).count());
        // A second backup in the same service works as the first.
        Listener again = new Listener();
        assertTrue(controller.startBackup(9, "cn.dradaria.databackup", again));
        assertTrue(again.events.toString(), again.events.contains("backup completed"));

        // The app emptied, as a new install: no notes, no labels, no files.
        app.getContentResolver().delete(Notes.CONTENT_URI, null, null);
        // Deleting the notes through the provider and removing both file trees leaves nothing from
        // before, so whatever appears after the restore came from the zip.
        FileHelper.deleteAll(new File(app.getFilesDir(), "user-0"));
        FileHelper.deleteAll(new File(app.getFilesDir(), "backup"));

        Listener restore = new Listener();
        // Restores entry "1", the id read from the entry list, from the kept file.
        assertTrue(controller.startRestore(8, "1", Uri.fromFile(kept).toString(), restore));
        assertTrue(restore.events.toString(), restore.events.contains("restore completed"));
        // Exactly one restore outcome may be reported, so a completion is never paired with a
        // failure.
        assertEquals(1, restore.events.stream().filter(e -> e.startsWith("restore")).count());
        NotesData.NOTES_DATA back = find(notesData, "Pack the tent");
        assertEquals("Pack the tent", back.contentsData.get(0).content);
        // The restored note's label id is turned back into a name, so the check holds whatever id
        // the label receives on restore.
        assertEquals("Travel", labelName(notesData, notesData.getNoteDataById(back.id).labelId));
        // The image comes back both as a resource entry on the note and as the file on disk.
        assertTrue(find(notesData, "Sunset photo").resource.contains("beach.jpg|image"));
        assertTrue(image.exists());
        assertNotNull(find(notesData, "Buy stamps"));
        // A note without a title or second title comes back without one, not with the text "null".
        try (Cursor c = app.getContentResolver().query(Notes.CONTENT_URI, new String[] {"_id"},
                "title = ? OR second_title = ?", new String[] {"null", "null"}, null)) {
            assertEquals(0, c.getCount());
        }
    }

    /** A zip that holds no notes.xml is no backup: the restore fails and adds nothing. */
    @Test
    public void restoreOfZipThatIsNoBackupFails() throws Exception {
        Application app = AppStart.startProcess();
        File zip = new File(app.getCacheDir(), "photos.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("holiday.txt"));
            out.write("not notes".getBytes());
        }
        int before = new NotesData(app).getNotesData("", false).size();
        Listener listener = new Listener();
        // startRestore returns false for this zip, and the listener hears only the failure, with
        // no progress.
        assertTrue(!bind().startRestore(3, "1", Uri.fromFile(zip).toString(), listener));
        assertEquals(List.of("restore failed"), listener.events);
        // The note count taken before the restore is unchanged, so nothing was partly imported.
        assertEquals(before, new NotesData(app).getNotesData("", false).size());
    }

    /** The bound service, held as the system holds it: its binder keeps only a weak reference. */
    private DataBackupService service;

    /** The backup app binds the service, as the system does for it. */
    private IBackupController bind() {
        Intent intent = new Intent().setClassName("cn.dradaria.notepad.preset", DataBackupService.class.getName());
        // Each call builds and creates a new service instance and replaces the one held before.
        service = Robolectric.buildService(DataBackupService.class, intent).create().get();
        return IBackupController.Stub.asInterface(service.onBind(intent));
    }

    private static NotesData.NOTES_DATA find(NotesData notesData, String text) {
        // Matches each note's first content item against the text and returns null when no note
        // has it.
        for (NotesData.NOTES_DATA note : notesData.getNotesData("", false)) {
            if (text.equals(note.contentsData.get(0).content)) {
                return note;
            }
        }
        return null;
    }

    private static String labelName(NotesData notesData, int labelId) {
        for (NotesLabelData label : notesData.getNotesLabelListWithoutClassifyAll(false)) {
            if (label.getmId() == labelId) {
                return label.getmTitle();
            }
        }
        return null;
    }

    private static void copy(InputStream in, File to) throws Exception {
        // Both streams are closed on exit, including the one passed in.
        try (InputStream src = in; OutputStream out = new FileOutputStream(to)) {
            src.transferTo(out);
        }
    }

    private static NotesData.NOTES_DATA note(String text) {
        return LauncherTest.textNote(text);
    }
}
