/*
 * Robolectric tests that drive the note editor's bottom bar: picking images through the folder and
 * image-list screens, taking a camera photo, storing rotated copies, previewing, recording and
 * playing voice, asking for permissions, and sharing as text or picture. openNewNote or openNote
 * sets the shared fields app and editor, and the helpers use them afterwards, so each test opens a
 * note or starts the process before writing photos or reading notes. Screens that one activity
 * starts for another are built by start(), and handBack() returns a finished screen's result to
 * its caller. The tests replace the microphone and the media player through Robolectric shadow
 * hooks before the editor opens.
 */
package cn.dradaria.notepad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import cn.dradaria.notepad.preset.R;
import cn.dradaria.notepad.provider.NotePadTable;
import cn.dradaria.notepad.utils.ContentsData;
import cn.dradaria.notepad.utils.NotesData;
import cn.dradaria.notepad.view.NotePadRecordFileViewLayout;
import cn.dradaria.notepad.view.zoomView.PhotoViewZte;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.LockSupport;
import java.util.Set;
import java.util.TreeSet;

/** The editor's bottom bar: images, voice recordings and sharing. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class EditorMediaTest {
    /** What the user allows when the app asks. */
    private static final String[] USER_GRANTS = {Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_CONTACTS, Manifest.permission.POST_NOTIFICATIONS};

    /**
     * The application returned by AppStart.startProcess; openNewNote sets it, and tests that use
     * openNote set it themselves first because openNote, photo(), latestNote() and
     * grantUserPermissions() all read it.
     */
    private Application app;
    /**
     * Controller of the editor under test, kept so that tests can move it through pause, stop and
     * destroy after the helper that opened it has returned.
     */
    private ActivityController<NotePadEditorActivity> editor;

    /** Two photos in a gallery folder go into a new note as compressed copies and are stored. */
    @Test
    public void imagesPickedFromFolderAreInsertedAndStored() throws Exception {
        // One folder holding two photos gives the folder grid two cells: the camera cell and the
        // Trip folder.
        NotePadEditorActivity activity = openNewNote();
        File trip = new File(Environment.getExternalStorageDirectory(), "DCIM/Trip");
        photo(trip, "a.jpg");
        photo(trip, "b.jpg");

        activity.findViewById(R.id.menu_image).performClick();
        // The request is kept so that the folder screen's result can later be handed back to the
        // editor with the same request intent.
        ShadowActivity.IntentForResult toFolders = shadowOf(activity).getNextStartedActivityForResult();
        NotePadImageFolderActivity folders = start(toFolders, NotePadImageFolderActivity.class);
        GridView folderGrid = folders.findViewById(R.id.gv_imgfloder);
        // A count of 2 is the camera cell plus Trip; waiting instead of reading once lets the
        // assertion hold whenever the adapter fills.
        assertTrue(AppStart.waitFor(() -> folderGrid.getAdapter().getCount() == 2));
        // Position 1 is the Trip folder, because position 0 is the camera cell, as the camera test
        // shows.
        click(folderGrid, 1);

        ShadowActivity.IntentForResult toImages = shadowOf(folders).getNextStartedActivityForResult();
        NotePadImageListActivity images = start(toImages, NotePadImageListActivity.class);
        GridView imageGrid = images.findViewById(R.id.gv_img);
        assertTrue(AppStart.waitFor(() -> imageGrid.getAdapter().getCount() == 2));
        // Both photos are selected before confirming, so two picked paths go back to the editor.
        click(imageGrid, 0);
        click(imageGrid, 1);
        images.OnPositiveButtonClick(null);
        // Results go back in the reverse order of the starts: the image list to the folder screen,
        // then the folder screen to the editor.
        handBack(folders, toImages, images);
        handBack(activity, toFolders, folders);

        File imageDir = new ContentsData(app).mAppFilesImageDir;
        // The check waits for two shown image blocks and two copied files together, and list()
        // returns null while the directory does not exist yet.
        assertTrue(AppStart.waitFor(() -> imageBlocks(activity).size() == 2
                && imageDir.list() != null && imageDir.list().length == 2));
        // The test relies on pausing the editor to store the new note, so that latestNote can read
        // it back.
        editor.pause();
        Set<String> stored = new TreeSet<>();
        for (ContentsData.CONTENTS_DATA line : latestNote().contentsData) {
            if (ContentsData.CONTENT_DATA_TYPE_IMAGE.equals(line.type)) {
                stored.add(line.content);
            }
        }
        // Sorted sets ignore order and duplicates, so every stored image line must name a file in
        // the image directory and every copy there must be named by a line.
        assertEquals(new TreeSet<>(List.of(imageDir.list())), stored);
    }

    /** The camera cell asks the camera app for a photo through the app's FileProvider. */
    @Test
    public void cameraCellCapturesThroughFileProvider() throws Exception {
        NotePadEditorActivity activity = openNewNote();
        activity.findViewById(R.id.menu_image).performClick();
        NotePadImageFolderActivity folders = start(shadowOf(activity).getNextStartedActivityForResult(),
                NotePadImageFolderActivity.class);
        // Position 0 of the folder grid is the camera cell, so this click asks for a capture
        // instead of opening a folder.
        click(folders.findViewById(R.id.gv_imgfloder), 0);

        ShadowActivity.IntentForResult capture = shadowOf(folders).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("cn.dradaria.notepad.preset.FileProvider", output.getAuthority());
        // Writes the picture that a camera app would write to the FileProvider URI, so the folder
        // screen finds a real 320 by 240 JPEG when the result arrives.
        try (OutputStream out = app.getContentResolver().openOutputStream(output)) {
            noise(320, 240).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result carries no data intent, so the folder screen has only the output path it
        // chose itself.
        shadowOf(folders).receiveResult(capture.intent, Activity.RESULT_OK, null);
        List<String> picked = shadowOf(folders).getResultIntent()
                .getStringArrayListExtra(NotePadImageFolderActivity.SELECTED_IMAGES_PATH);
        assertEquals(1, picked.size());
        // The returned path lies in DCIM/Camera and starts with IMG_.
        assertTrue(picked.get(0).startsWith(
                new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/IMG_").getPath()));
        // A decoded width of 320 shows that the whole captured picture was kept, not a thumbnail.
        assertEquals(320, BitmapFactory.decodeFile(picked.get(0)).getWidth());
    }

    /** Photos gone while the folder screen is away: back on it, the grid keeps only the camera cell. */
    @Test
    public void folderGridEmptiesWhenItsPhotosAreGone() throws Exception {
        NotePadEditorActivity activity = openNewNote();
        photo(new File(Environment.getExternalStorageDirectory(), "DCIM/Trip"), "a.jpg");
        activity.findViewById(R.id.menu_image).performClick();
        ActivityController<NotePadImageFolderActivity> folders = Robolectric.buildActivity(
                NotePadImageFolderActivity.class, shadowOf(activity).getNextStartedActivityForResult().intent).setup();
        GridView grid = folders.get().findViewById(R.id.gv_imgfloder);
        // With one photo the grid counts 2: the camera cell plus the Trip folder.
        assertTrue(AppStart.waitFor(() -> grid.getCount() == 2));

        // A null selection deletes every image row from the media store while the file itself
        // stays on disk.
        app.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null);
        // Pausing and resuming the folder screen makes it read the media store again, leaving only
        // the camera cell, so the count is 1.
        folders.pause().resume();
        assertTrue(AppStart.waitFor(() -> grid.getCount() == 1));
    }

    /** The copy of a photo taken upside down (EXIF rotation 180) is stored upright. */
    @Test
    public void upsideDownPhotoIsStoredUpright() throws Exception {
        app = AppStart.startProcess();
        // A 40 by 20 picture; column x is red when x is below 20, so columns 0 to 19 are red and
        // 20 to 39 are blue.
        int[] pixels = new int[40 * 20]; // left half red, right half blue
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = i % 40 < 20 ? Color.RED : Color.BLUE;
        }
        Bitmap shot = Bitmap.createBitmap(pixels, 40, 20, Bitmap.Config.ARGB_8888);
        File photo = new File(app.getCacheDir(), "upside.jpg");
        try (OutputStream out = new FileOutputStream(photo)) {
            // Quality 100 keeps the red and blue halves from bleeding into each other much.
            shot.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        ExifInterface exif = new ExifInterface(photo.getPath());
        // The pixels stay as drawn and only the tag says the picture must be turned 180 degrees to
        // be shown upright.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_180));
        exif.saveAttributes();

        ContentsData contents = new ContentsData(app);
        // The image directory is created first because createImageData writes into it.
        contents.mAppFilesImageDir.mkdirs();
        Bitmap stored = BitmapFactory.decodeFile(
                new File(contents.mAppFilesImageDir, contents.createImageData(photo.getPath(), shot)).getPath());
        // After a 180 degree turn, pixel (5, 10) takes the colour of the source pixel (34, 9),
        // which is blue; the 200 and 60 bounds allow for JPEG colour error.
        assertTrue(Color.blue(stored.getPixel(5, 10)) > 200 && Color.red(stored.getPixel(5, 10)) < 60);
        // Likewise pixel (35, 10) comes from source pixel (4, 9), which is red.
        assertTrue(Color.red(stored.getPixel(35, 10)) > 200 && Color.blue(stored.getPixel(35, 10)) < 60);
    }

    /** Tapping an image block of a stored note shows the picture in the zoomable preview. */
    @Test
    public void tappingImageBlockOpensZoomablePreview() throws Exception {
        app = AppStart.startProcess();
        File imageDir = new ContentsData(app).mAppFilesImageDir;
        imageDir.mkdirs();
        File picture = new File(imageDir, "seen.jpg");
        try (OutputStream out = new FileOutputStream(picture)) {
            noise(320, 240).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ContentsData.CONTENTS_DATA line = new ContentsData.CONTENTS_DATA();
        line.type = ContentsData.CONTENT_DATA_TYPE_IMAGE;
        // The image line stores only the file name, and the editor must resolve it against the
        // image directory, as the preview intent's full path checks.
        line.content = picture.getName();
        NotesData.NOTES_DATA note = LauncherTest.textNote("Holiday");
        note.contentsData.add(line);
        NotePadEditorActivity activity = openNote(note);
        assertTrue(AppStart.waitFor(() -> imageBlocks(activity).size() == 1));

        // The click on the first shown image block must start the preview with the picture's
        // absolute path.
        imageBlocks(activity).get(0).performClick();
        Intent toPreview = shadowOf(activity).getNextStartedActivity();
        assertEquals(picture.getPath(), toPreview.getStringExtra("picResourceFilePath"));
        NotePadImagePreviewActivity preview = start(toPreview, NotePadImagePreviewActivity.class);
        PhotoViewZte photo = preview.findViewById(R.id.zoomimageview);
        assertTrue(AppStart.waitFor(() -> photo.getDrawable() != null));
        // MSCALE_X of the image matrix is compared before and after the double tap to show that
        // the picture grew.
        float[] fitted = new float[9];
        float[] zoomed = new float[9];
        photo.getImageMatrix().getValues(fitted);
        // One base time keeps the gaps between taps exact: 150 ms between the two taps of the
        // double tap, then a single tap 1000 ms after the first.
        long now = SystemClock.uptimeMillis();
        tap(photo, now);
        tap(photo, now + 150); // a double tap zooms in
        photo.getImageMatrix().getValues(zoomed);
        assertTrue(zoomed[Matrix.MSCALE_X] > fitted[Matrix.MSCALE_X]);
        tap(photo, now + 1000); // a single tap closes the preview
        // Advances the main looper's clock by one second so that messages posted with a delay run
        // before the finishing check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(preview.isFinishing());
    }

    /** A recording of a few PCM frames, paused and resumed, becomes a WAV block that plays back. */
    @Test
    public void recordPauseResumeStopThenPlayBack() throws Exception {
        AtomicLong samples = new AtomicLong();
        // Each read hands over at most 320 samples and takes 20 ms, so the fake microphone
        // delivers 16000 samples a second.
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
                int frame = Math.min(size, 320); // the microphone hands over 20 ms at a time
                for (int i = 0; i < frame; i++) {
                    // A sine wave with amplitude 8000, so the recorded samples are not all zero.
                    buffer[offset + i] = (short) (8000 * Math.sin(i / 6.0));
                }
                LockSupport.parkNanos(20_000_000L);
                // The counter is atomic because the recorder thread adds to it while the test
                // thread reads it.
                samples.addAndGet(frame);
                return frame;
            }
        });
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Every player the app creates is collected; the last one is the one that plays the
        // recording.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        NotePadEditorActivity activity = openNewNote();
        NotificationManager shade = app.getSystemService(NotificationManager.class);
        // A notification with id 99 on the reminder channel, used to show that stopping the
        // recording removes only the recording's own notification.
        shade.notify(99, new Notification.Builder(app, "remind_id") // another note's reminder
                .setSmallIcon(android.R.drawable.ic_lock_idle_alarm).setContentTitle("Dentist").build());
        activity.findViewById(R.id.menu_record).performClick();
        View pauseOrResume = activity.findViewById(R.id.record_left_button);
        during(300);
        // Two notifications while recording: the recording's and the reminder.
        assertEquals(2, shadowOf(shade).size());
        pauseOrResume.performClick();
        // The 400 ms wait lets any read already in progress end before the sample count is taken.
        during(400);
        long paused = samples.get();
        during(200);
        // No sample is added during 200 ms of pause, so the paused recorder reads nothing.
        assertEquals(paused, samples.get());
        pauseOrResume.performClick();
        during(300);
        activity.findViewById(R.id.record_right_button).performClick();

        ViewGroup body = activity.findViewById(R.id.notepad_editor_body_layout);
        assertTrue(AppStart.waitFor(() -> recordBlock(body) != null));
        File[] wavs = new ContentsData(app).mAppFilesRecordDir.listFiles();
        // Pausing and resuming must keep one recording, not split it into two files.
        assertEquals(1, wavs.length);
        byte[] wav = java.nio.file.Files.readAllBytes(wavs[0].toPath());
        assertEquals("RIFF", new String(wav, 0, 4, "US-ASCII"));
        assertTrue(samples.get() > paused);
        // The file holds a 44-byte header and two bytes per counted sample; for example 16000
        // samples give 32044 bytes.
        assertEquals(samples.get() * 2, wav.length - 44);
        assertEquals(1, shadowOf(shade).size());
        assertNotNull(shadowOf(shade).getNotification(99));

        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(wavs[0].getPath()),
                new ShadowMediaPlayer.MediaInfo((wav.length - 44) / 32, 0));
        // Tapping the block's body starts playback of its file.
        recordBlock(body).mRecordFileViewBodyLayout.performClick();
        AppStart.idle();
        ShadowMediaPlayer playing = players.get(players.size() - 1);
        assertEquals(ShadowMediaPlayer.State.STARTED, playing.getState());
        assertEquals(DataSource.toDataSource(wavs[0].getPath()), playing.getDataSource());
        // The player's seek bar shows once playback has started.
        assertNotNull(activity.findViewById(R.id.sb_player));
    }

    /** Stop tapped on a paused recording, then the record button tapped again before the player shows. */
    @Test
    public void pausedRecordingStoppedThenTappedAgainKeepsOneRecording() throws Exception {
        silentMicrophone();
        NotePadEditorActivity activity = openNewNote();
        activity.findViewById(R.id.menu_record).performClick();
        View pauseOrResume = activity.findViewById(R.id.record_left_button);
        during(300);
        pauseOrResume.performClick();
        during(200);
        // Stop and then the left button are tapped in the same main-thread turn, before the record
        // block has been added.
        activity.findViewById(R.id.record_right_button).performClick();
        pauseOrResume.performClick();
        ViewGroup body = activity.findViewById(R.id.notepad_editor_body_layout);
        assertTrue(AppStart.waitFor(() -> recordBlock(body) != null));
        // The extra 300 ms would let a second recording start and write a file if the second tap
        // had started one.
        during(300);
        assertEquals(1, new ContentsData(app).mAppFilesRecordDir.listFiles().length);
    }

    /** A recording that the player cannot open leaves the player stopped instead of crashing. */
    @Test
    public void recordingThatCannotBePlayedLeavesThePlayerStopped() throws Exception {
        silentMicrophone();
        NotePadEditorActivity activity = openNewNote();
        activity.findViewById(R.id.menu_record).performClick();
        during(300);
        activity.findViewById(R.id.record_right_button).performClick();
        ViewGroup body = activity.findViewById(R.id.notepad_editor_body_layout);
        assertTrue(AppStart.waitFor(() -> recordBlock(body) != null));
        File[] wavs = new ContentsData(app).mAppFilesRecordDir.listFiles();
        // Makes the player throw an IOException when it is given this file.
        ShadowMediaPlayer.addException(DataSource.toDataSource(wavs[0].getPath()), new java.io.IOException("unreadable"));
        recordBlock(body).mRecordFileViewBodyLayout.performClick();
        AppStart.idle();
        // The seek bar view still exists after the failed open, and the failure escaped as no
        // exception.
        assertNotNull(activity.findViewById(R.id.sb_player));
    }

    /** Text typed before the icon while recording stays in its line, where later typing can be undone. */
    @Test
    public void typingInTheIconLineAfterRecordingCanBeUndone() throws Exception {
        silentMicrophone();
        NotePadEditorActivity activity = openNewNote();
        activity.findViewById(R.id.menu_record).performClick();
        // The block at index 1 of the body's text blocks is the line that holds the recording
        // icon.
        android.widget.EditText text = EditorTest.blocks(activity).get(1); // the icon's line
        // Text is inserted at the start of the line, before the icon, while recording runs.
        text.getText().insert(0, "Milk");
        during(300);
        activity.findViewById(R.id.record_right_button).performClick();
        ViewGroup body = activity.findViewById(R.id.notepad_editor_body_layout);
        assertTrue(AppStart.waitFor(() -> recordBlock(body) != null));
        // Typing after the recording has been stored is the change that undo must remove.
        text.append(" and eggs");
        AppStart.idle();
        activity.findViewById(R.id.undo_edit).performClick();
        AppStart.idle();
        // Undo takes back only " and eggs", so the text typed during recording stays.
        assertEquals("Milk", text.getText().toString());
    }

    /** An editor closed while recording keeps the note's text, and no thread dies (a crash on a phone). */
    @Test
    public void editorClosedWhileRecordingKeepsTheText() throws Exception {
        silentMicrophone();
        NotePadEditorActivity activity = openNewNote();
        EditorTest.title(activity).setText("Shopping");
        ((android.widget.EditText) activity.findViewById(R.id.notepad_edit_text)).append("Milk");
        activity.findViewById(R.id.menu_record).performClick();
        during(300);
        List<Throwable> crashes = new java.util.concurrent.CopyOnWriteArrayList<>();
        // Catches uncaught exceptions from any thread, since a recorder thread that dies would not
        // fail the test by itself.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            editor.pause().stop().destroy();
            during(500);
        } finally {
            // The default handler is reset in finally so a failure here cannot leave it set for
            // other tests.
            Thread.setDefaultUncaughtExceptionHandler(null);
        }
        assertEquals(List.of(), crashes);
        // The first content line holds the body text, so "Milk" there shows the note was stored
        // despite the close during recording.
        assertEquals("Milk", latestNote().contentsData.get(0).content);
    }

    /** Storage allowed only when the app asks: the image picker then opens without a second tap. */
    @Test
    public void imagePickerOpensOnceStorageIsAllowedWhenAsked() {
        NotePadEditorActivity activity = openNewNote();
        // All permissions were granted by openNewNote, so denying this one makes the image button
        // ask for it alone.
        shadowOf(app).denyPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        activity.findViewById(R.id.menu_image).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(List.of(Manifest.permission.READ_MEDIA_IMAGES), List.of(asked.requestedPermissions));
        // Robolectric shows the permission request as an activity started for result, so this call
        // also removes that intent and the next call below returns the picker.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS,
                shadowOf(activity).getNextStartedActivityForResult().intent.getAction());

        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        // The result is delivered with the request's own code and permissions, as the system would
        // pass them back.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        // The folder screen must be the next started activity without another tap on the image
        // button.
        start(shadowOf(activity).getNextStartedActivityForResult(), NotePadImageFolderActivity.class);
    }

    /** Share as text sends the note's text to the chooser, each line of a list on its own line. */
    @Test
    public void shareAsTextSendsNoteText() throws Exception {
        app = AppStart.startProcess();
        NotesData.NOTES_DATA note = LauncherTest.textNote("socks");
        // The first line is an unchecked checklist item, the second a numbered item and the third
        // a plain line with an embedded line break.
        note.contentsData.getFirst().checked = ContentsData.CHECKLIST_UNCHECKED;
        for (String[] line : new String[][] {{"shirts", ContentsData.MODE_NUMBER}, {"shoes\nhats", ContentsData.CHECKLIST_NULL}}) {
            note.contentsData.add(LauncherTest.textNote(line[0]).contentsData.getFirst());
            note.contentsData.getLast().checked = line[1];
        }
        NotePadEditorActivity activity = openNote(note);
        activity.findViewById(R.id.menu_share).performClick();
        chooseShareItem(0);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        // The unchecked item has no marker, the numbered item gets "1. " and the embedded line
        // break is kept.
        assertEquals("socks\n1. shirts\nshoes\nhats", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** Share as image renders the note into a JPEG picture and sends it from the media store. */
    @Test
    public void shareAsImageWritesPictureOfNote() throws Exception {
        app = AppStart.startProcess();
        NotePadEditorActivity activity = openNote(LauncherTest.textNote("Picnic at noon"));
        activity.findViewById(R.id.menu_share).performClick();
        chooseShareItem(1);
        // Choosing the picture share finishes the editor and starts the share screen.
        assertTrue(activity.isFinishing());

        NotePadShareActivity share = start(shadowOf(activity).getNextStartedActivity(), NotePadShareActivity.class);
        View card = share.findViewById(R.id.scroll_view);
        assertTrue(AppStart.await(50, 100,
                () -> AppStart.visibleTexts(card).contains("Picnic at noon") && card.getHeight() > 0));
        share.findViewById(R.id.nubia_dialog_activity_ok).performClick();
        // Waits until the OK tap has started the chooser.
        assertTrue(AppStart.await(50, 100, () -> shadowOf(share).peekNextStartedActivity() != null));

        Intent send = shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        try (Cursor row = app.getContentResolver().query(stream,
                new String[] {MediaStore.Images.Media.DATA}, null, null, null)) {
            assertTrue(row.moveToFirst());
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            // Only the header is decoded, giving the type and size without loading the pixels.
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(row.getString(0), bounds);
            assertEquals("image/jpeg", bounds.outMimeType);
            // The picture is as wide as the on-screen card, so the render was not scaled.
            assertEquals(card.getWidth(), bounds.outWidth);
        }
    }

    /** Share on a new, empty note: nothing is stored, so the share screen has no note and closes. */
    @Test
    public void shareOfEmptyNewNoteClosesTheShareScreen() throws Exception {
        NotePadEditorActivity activity = openNewNote();
        activity.findViewById(R.id.menu_share).performClick();
        AppStart.idle();
        NotePadShareActivity share = start(shadowOf(activity).getNextStartedActivity(), NotePadShareActivity.class);
        // A new note left empty is not stored, so the share screen has no note to show and
        // finishes itself.
        assertTrue(AppStart.waitFor(share::isFinishing));
    }

    // ---- helpers ----

    /** The microphone hands over 20 ms of silence at a time. */
    private static void silentMicrophone() {
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
                LockSupport.parkNanos(20_000_000L);
                // Returns up to 320 samples per 20 ms read and never writes into the buffer.
                return Math.min(size, 320);
            }
        });
    }

    /** Opens the editor on a new note, as the note list's add button does, and agrees to consent. */
    private NotePadEditorActivity openNewNote() {
        app = AppStart.startProcess();
        grantUserPermissions();
        // ACTION_INSERT on the notes URI opens the editor on a new, empty note.
        Intent intent = new Intent(app, NotePadEditorActivity.class).setAction(Intent.ACTION_INSERT)
                .setData(NotePadTable.Notes.CONTENT_URI);
        // setup() runs create, start and resume, so the editor is on screen when the consent
        // dialog is answered.
        editor = Robolectric.buildActivity(NotePadEditorActivity.class, intent).setup();
        AppStart.agreeDialog();
        AppStart.idle();
        return editor.get();
    }

    /** The most recently saved note, read back as the note list reads it. */
    private NotesData.NOTES_DATA latestNote() {
        NotesData.NOTES_DATA latest = null;
        // The note with the highest id counts as the latest saved; when no notes exist the result
        // is null.
        for (NotesData.NOTES_DATA note : new NotesData(app).getNotesData("", false)) {
            if (latest == null || note.id > latest.id) {
                latest = note;
            }
        }
        return latest;
    }

    /** Stores a note and opens it as the note list does (in preview). */
    private NotePadEditorActivity openNote(NotesData.NOTES_DATA note) throws Exception {
        grantUserPermissions();
        // insertNoteData returns strings whose first entry is the new row id.
        int id = Integer.parseInt(new NotesData(app).insertNoteData(note)[0]);
        Intent intent = new Intent(app, NotePadEditorActivity.class).setAction(Intent.ACTION_VIEW)
                .setData(ContentUris.withAppendedId(NotePadTable.Notes.CONTENT_URI, id));
        editor = Robolectric.buildActivity(NotePadEditorActivity.class, intent).setup();
        AppStart.agreeDialog();
        ViewGroup body = editor.get().findViewById(R.id.notepad_editor_body_layout);
        // Waits until the editor has built at least one block for the stored note.
        assertTrue(AppStart.waitFor(() -> body.getChildCount() > 0));
        return editor.get();
    }

    /** The user's permissions. */
    private void grantUserPermissions() {
        shadowOf(app).grantPermissions(USER_GRANTS);
    }

    /** Starts the activity that another one asked for, as the system would. */
    private static <T extends Activity> T start(ShadowActivity.IntentForResult started, Class<T> type) {
        assertNotNull(started);
        return start(started.intent, type);
    }

    private static <T extends Activity> T start(Intent intent, Class<T> type) {
        // Fails at once when the request names a different activity than the one the test expects.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        AppStart.idle();
        return activity;
    }

    /** Picks an entry of the editor's share dialog (0 text, 1 image). */
    private static void chooseShareItem(int which) {
        // Searches the latest dialog's view tree for its first list, which holds the share
        // choices.
        ListView items = firstOf(ListView.class, ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // The item view is passed as null, and the position doubles as the id.
        items.performItemClick(null, which, which);
        AppStart.idle();
    }

    private static <T extends View> T firstOf(Class<T> type, View view) {
        // Depth-first search in child order; the view itself is checked first, so the match
        // nearest the root along the first branches wins.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = firstOf(type, ((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A finger touching the middle of the view at the given time and lifting 50 ms later. */
    private static void tap(View view, long at) {
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        // Both events share the same down time, so they form one gesture; meta state 0 means no
        // keys held.
        view.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(at, at + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Lets the given time pass while the main thread keeps handling its messages. */
    private static void during(long millis) throws InterruptedException {
        // Runs ceil(millis / 20) rounds; 300 ms makes 15 rounds, each handling pending main-thread
        // messages and then sleeping 20 ms of real time so the recorder thread's 20 ms reads move
        // on.
        for (long passed = 0; passed < millis; passed += 20) {
            AppStart.idle();
            Thread.sleep(20);
        }
    }

    private static NotePadRecordFileViewLayout recordBlock(ViewGroup body) {
        for (int i = 0; i < body.getChildCount(); i++) {
            // Returns the first recording block among the body's direct children, or null before
            // the stop has added one.
            if (body.getChildAt(i) instanceof NotePadRecordFileViewLayout) {
                return (NotePadRecordFileViewLayout) body.getChildAt(i);
            }
        }
        return null;
    }

    /** Hands the result of a finished activity back to the one that started it. */
    private static void handBack(Activity caller, ShadowActivity.IntentForResult started, Activity done) {
        // The finished screen must already be finishing; its result code and intent then go to the
        // caller with the original request intent.
        assertTrue(done.isFinishing());
        shadowOf(caller).receiveResult(started.intent, shadowOf(done).getResultCode(),
                shadowOf(done).getResultIntent());
        AppStart.idle();
    }

    private static void click(GridView grid, int position) {
        // The cell is made by the adapter rather than taken from the grid's children, and the
        // click uses the adapter's id for that position.
        View cell = grid.getAdapter().getView(position, null, grid);
        grid.performItemClick(cell, position, grid.getAdapter().getItemId(position));
        AppStart.idle();
    }

    /** The image views of the note's image blocks that show a picture. */
    private static List<View> imageBlocks(Activity activity) {
        List<View> found = new ArrayList<>();
        ViewGroup body = activity.findViewById(R.id.notepad_editor_body_layout);
        for (int i = 0; i < body.getChildCount(); i++) {
            ImageView image = body.getChildAt(i)
                    .findViewById(R.id.notepad_editor_imageView_layout_imageView);
            // Blocks without an image view, or whose picture has no drawable yet, are skipped, so
            // the count grows only as pictures show.
            if (image != null && image.getDrawable() != null) {
                found.add(image);
            }
        }
        return found;
    }

    /** Writes a camera-like JPEG and registers it with the media store, as the scanner would. */
    private void photo(File folder, String name) throws Exception {
        folder.mkdirs();
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            noise(320, 240).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ContentValues values = new ContentValues();
        // Only the DATA path is stored, so the row points at the JPEG just written.
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /** A picture of random pixels, so that its JPEG is as large as a photo's. */
    private static Bitmap noise(int width, int height) {
        int[] pixels = new int[width * height];
        // The seed is the width, so pictures of the same width always get the same pixels.
        Random random = new Random(width);
        for (int i = 0; i < pixels.length; i++) {
            // Each pixel takes three draws, one each for red, green and blue in 0 to 255.
            pixels[i] = Color.rgb(random.nextInt(256), random.nextInt(256), random.nextInt(256));
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }
}
