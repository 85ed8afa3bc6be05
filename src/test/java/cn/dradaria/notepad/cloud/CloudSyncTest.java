/*
 * Robolectric tests of note sync driven by the cloud app: notes are written locally through
 * NotesData or the content resolver, or on the CloudServer, sync() runs one sync of the module
 * from findModule(4), and the outcome is read back on both sides. row gives a local row's
 * server_id and modify columns as "serverId/modify", while serverIdOf scans the server's live ids
 * for a media zip whose text holds the note's content. Tests change local sync state by deleting
 * rows, files and the notapad_sync_config preferences, or by switching the cloud account.
 */
package cn.dradaria.notepad.cloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.database.Cursor;
import android.view.View;

import cn.dradaria.cloud.utils.ParcelableJson;
import cn.dradaria.notepad.AppStart;
import cn.dradaria.notepad.LauncherTest;
import cn.dradaria.notepad.preset.R;
import cn.dradaria.notepad.provider.NotePadTable;
import cn.dradaria.notepad.utils.ContentsData;
import cn.dradaria.notepad.utils.NotesData;

import com.talletia.cloud.CloudApp;
import com.talletia.cloud.CloudServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** Cloud sync as the cloud app drives it against the notepad's sync service. */
@RunWith(RobolectricTestRunner.class)
public class CloudSyncTest {
    /**
     * Bytes written as pic.png and compared byte for byte after the round trip.
     */
    static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};

    /** A new note syncs up: the server holds its text, and the row gets the server id, clean. */
    @Test
    public void newNoteSyncsUpWithItsServerId() throws Exception {
        Application app = AppStart.startProcess();
        int id = insert(app, note("Buy milk and bread"));
        CloudApp cloud = CloudApp.get();
        sync();

        long serverId = serverIdOf(cloud.server(), "Buy milk and bread");
        // A clean synced row reads serverId/0: server_id is set and modify is 0, for example
        // "12/0" for server id 12.
        assertEquals(serverId + "/0", row(app, id));
    }

    /** A note created on the server syncs down into the launcher's list. */
    @Test
    public void serverNoteSyncsDownIntoTheList() throws Exception {
        AppStart.startProcess();
        // content("2Call the plumber") gives title 2Call the plumber and content Call the plumber,
        // the text the list must show.
        CloudApp.get().server().add(content("2Call the plumber"), null);
        sync();

        Activity activity = AppStart.launch();
        View list = activity.findViewById(R.id.notepad_fragment_recycleview);
        assertTrue(AppStart.visibleTexts(list).toString(),
                AppStart.waitFor(() -> AppStart.visibleTexts(list).contains("Call the plumber")));
    }

    /** A note edited after a sync is pushed again under the same server id. */
    @Test
    public void editedNoteSyncsUpAgain() throws Exception {
        Application app = AppStart.startProcess();
        NotesData notesData = new NotesData(app);
        NotesData.NOTES_DATA note = note("Buy milk");
        String[] inserted = notesData.insertNoteData(note);
        int id = Integer.parseInt(inserted[0]);
        sync();
        long serverId = serverIdOf(CloudApp.get().server(), "Buy milk");

        note.contentsData.get(0).content = "Buy milk and eggs";
        note.modifiedDate = System.currentTimeMillis();
        // After this update, row reads serverId/1 until the next sync and serverId/0 after it.
        notesData.updateNoteData(id, note, inserted[1], false);
        assertEquals(serverId + "/1", row(app, id));
        sync();
        // The edited text is found under the same server id, so the push updated the note rather
        // than adding a new one.
        assertEquals(serverId, serverIdOf(CloudApp.get().server(), "Buy milk and eggs"));
        assertEquals(serverId + "/0", row(app, id));
    }

    /** A note with an image goes up as one zip and comes down on a new phone with its image. */
    @Test
    public void imageNoteRoundTripsThroughTheZip() throws Exception {
        Application app = AppStart.startProcess();
        ContentsData files = new ContentsData(app);
        files.mAppFilesImageDir.mkdirs();
        // The image file must exist in mAppFilesImageDir before the insert and sync, since the
        // upload's zip is expected to carry it.
        Files.write(new File(files.mAppFilesImageDir, "pic.png").toPath(), PNG);
        NotesData.NOTES_DATA note = note("Garden plan");
        ContentsData.CONTENTS_DATA image = new ContentsData.CONTENTS_DATA();
        image.type = ContentsData.CONTENT_DATA_TYPE_IMAGE;
        image.content = "pic.png";
        note.contentsData.add(image);
        int id = insert(app, note);
        sync();
        long serverId = serverIdOf(CloudApp.get().server(), "Garden plan");
        // zipText includes entry names, so finding pic.png shows the image went up in the note's
        // zip.
        assertTrue(zipText(CloudApp.get().server().media(serverId)).contains("pic.png"));

        // A new phone: no notes, no files, no sync state.
        app.getContentResolver().delete(NotePadTable.Notes.CONTENT_URI, "_id = ?", new String[]{"" + id});
        new File(files.mAppFilesImageDir, "pic.png").delete();
        app.getSharedPreferences("notapad_sync_config", 0).edit().clear().commit();
        sync();

        // The pulled note gets a new local row, found by its server id; idOf gives -1 when no row
        // has it.
        int pulled = idOf(app, serverId);
        assertEquals(serverId + "/0", row(app, pulled));
        assertArrayEquals(PNG, Files.readAllBytes(new File(files.mAppFilesImageDir, "pic.png").toPath()));
        Activity activity = AppStart.launch();
        View list = activity.findViewById(R.id.notepad_fragment_recycleview);
        assertTrue(AppStart.visibleTexts(list).toString(),
                AppStart.waitFor(() -> AppStart.visibleTexts(list).contains("Garden plan")));
    }

    /** A note deleted on the server (moved to its recycle bin) is removed locally. */
    @Test
    public void noteDeletedOnServerIsRemovedLocally() throws Exception {
        Application app = AppStart.startProcess();
        int id = insert(app, note("Old receipt"));
        sync();
        CloudServer server = CloudApp.get().server();
        // The trash time is passed in seconds, milliseconds divided by 1000.
        server.trash(serverIdOf(server, "Old receipt"), System.currentTimeMillis() / 1000);
        sync();
        // An empty string means the local row is gone altogether, not just flagged.
        assertEquals("", row(app, id));
    }

    /** Another account: the cloud marks are cleared and the note goes up anew to its store. */
    @Test
    public void accountChangeClearsCloudMarks() throws Exception {
        Application app = AppStart.startProcess();
        int id = insert(app, note("Shared list"));
        sync();
        long first = serverIdOf(CloudApp.get().server(), "Shared list");

        CloudApp.get().setAccount("second@cloud");
        sync();
        long second = serverIdOf(CloudApp.get().server(), "Shared list");
        // A non-zero id in the second account's store, with the row pointing at it as clean, shows
        // the note was uploaded again after the marks were cleared.
        assertNotEquals(0, second);
        assertEquals(second + "/0", row(app, id));
    }

    static void sync() throws Exception {
        // Runs one sync of whatever module findModule(4) returns.
        CloudApp.get().sync(CloudApp.get().findModule(4));
    }

    static int insert(Application app, NotesData.NOTES_DATA note) throws Exception {
        return Integer.parseInt(new NotesData(app).insertNoteData(note)[0]);
    }

    static NotesData.NOTES_DATA note(String text) {
        // The same one-line text note the launcher tests use.
        return LauncherTest.textNote(text);
    }

    /** The content JSON of a plain note as a module's item carries it. */
    static ParcelableJson content(String title) throws Exception {
        // Each put returns the json for chaining; content drops the title's first character, so an
        // empty title makes substring(1) throw.
        ParcelableJson json = new ParcelableJson();
        long now = System.currentTimeMillis();
        json.put("title", title).put("content", title.substring(1)).put("create_date", now)
                .put("modified_date", now).put("remindtime", 0).put("classify", 0).put("remind", 0)
                .put("mode", 0).put("top", 0).put("attachment", "no").put("delete", 0);
        return json;
    }

    /** "server_id/modify" of a notes row, or "" when it is gone. */
    static String row(Application app, int id) {
        // try-with-resources closes the cursor; only the first matching row is read.
        try (Cursor c = app.getContentResolver().query(NotePadTable.Notes.CONTENT_URI,
                new String[]{"server_id", "modify"}, "_id = ?", new String[]{"" + id}, null)) {
            return c.moveToFirst() ? c.getLong(0) + "/" + c.getInt(1) : "";
        }
    }

    static int idOf(Application app, long serverId) {
        try (Cursor c = app.getContentResolver().query(NotePadTable.Notes.CONTENT_URI,
                new String[]{"_id"}, "server_id = ?", new String[]{"" + serverId}, null)) {
            return c.moveToFirst() ? c.getInt(0) : -1;
        }
    }

    /** The id of the server's live note whose media zip holds the text. */
    static long serverIdOf(CloudServer server, String text) throws Exception {
        // Only ids in CloudServer.LIVE are scanned, so notes in the server's bin are never found;
        // ids with null media are skipped.
        for (long id : server.ids(CloudServer.LIVE)) {
            byte[] media = server.media(id);
            // The match needs content="text" inside the zip text, so the whole note text must be
            // equal, not just a part.
            if (media != null && zipText(media).contains("content=\"" + text + "\"")) {
                return id;
            }
        }
        throw new AssertionError("not on the server: " + text);
    }

    /** The names and text of the files in a zip. */
    static String zipText(byte[] zip) throws Exception {
        StringBuilder text = new StringBuilder();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            // Each entry's bytes are read fully and appended as name:text decoded with the
            // platform charset, one line per entry.
            for (ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                in.transferTo(out);
                text.append(e.getName()).append(':').append(out).append('\n');
            }
        }
        return text.toString();
    }
}
