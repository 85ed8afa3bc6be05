package cn.dradaria.notepad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import cn.dradaria.notepad.preset.R;
import cn.dradaria.notepad.provider.NotePadTable;
import cn.dradaria.notepad.utils.ContentsData;
import cn.dradaria.notepad.utils.NotesData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/** The editor's bottom bar: images, voice recordings and sharing (jobs J5, J6, J7). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class EditorMediaTest {
    /** What the user allows when the app asks. */
    private static final String[] USER_GRANTS = {Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_CONTACTS, Manifest.permission.POST_NOTIFICATIONS};

    private Application app;
    private ActivityController<NotePadEditorActivity> editor;

    /** Two photos in a gallery folder go into a new note as compressed copies and are stored. */
    @Test
    public void imagesPickedFromFolderAreInsertedAndStored() throws Exception {
        NotePadEditorActivity activity = openNewNote();
        File trip = new File(Environment.getExternalStorageDirectory(), "DCIM/Trip");
        List<String> photos = List.of(photo(trip, "a.jpg"), photo(trip, "b.jpg"));

        activity.findViewById(R.id.menu_image).performClick();
        ShadowActivity.IntentForResult toFolders = shadowOf(activity).getNextStartedActivityForResult();
        NotePadImageFolderActivity folders = start(toFolders, NotePadImageFolderActivity.class);
        GridView folderGrid = folders.findViewById(R.id.gv_imgfloder);
        assertTrue(AppStart.waitFor(() -> folderGrid.getAdapter().getCount() == 2));
        click(folderGrid, 1);

        ShadowActivity.IntentForResult toImages = shadowOf(folders).getNextStartedActivityForResult();
        NotePadImageListActivity images = start(toImages, NotePadImageListActivity.class);
        GridView imageGrid = images.findViewById(R.id.gv_img);
        assertTrue(AppStart.waitFor(() -> imageGrid.getAdapter().getCount() == 2));
        click(imageGrid, 0);
        click(imageGrid, 1);
        images.OnPositiveButtonClick(null);
        handBack(folders, toImages, images);
        assertEquals(photos.size(), shadowOf(folders).getResultIntent()
                .getStringArrayListExtra(NotePadImageFolderActivity.SELECTED_IMAGES_PATH).size());
        handBack(activity, toFolders, folders);

        File imageDir = new ContentsData(app).mAppFilesImageDir;
        assertTrue(AppStart.waitFor(() -> imageBlocks(activity).size() == 2
                && imageDir.list() != null && imageDir.list().length == 2));
        editor.pause();
        NotesData.NOTES_DATA note = new NotesData(app).getNotesData("", false).get(0);
        int stored = 0;
        for (ContentsData.CONTENTS_DATA line : note.contentsData) {
            if (ContentsData.CONTENT_DATA_TYPE_IMAGE.equals(line.type)) {
                assertTrue(new File(imageDir, line.content).isFile());
                stored++;
            }
        }
        assertEquals(2, stored);
    }

    // ---- helpers ----

    /** Opens the editor on a new note, as the note list's add button does, and agrees to consent. */
    private NotePadEditorActivity openNewNote() {
        app = AppStart.startProcess();
        shadowOf(app).grantPermissions(USER_GRANTS);
        Intent intent = new Intent(app, NotePadEditorActivity.class).setAction(Intent.ACTION_INSERT)
                .setData(NotePadTable.Notes.CONTENT_URI);
        editor = Robolectric.buildActivity(NotePadEditorActivity.class, intent).setup();
        AppStart.agreeDialog();
        AppStart.idle();
        return editor.get();
    }

    /** Starts the activity that another one asked for, as the system would. */
    private static <T extends Activity> T start(ShadowActivity.IntentForResult started, Class<T> type) {
        assertNotNull(started);
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, started.intent).setup().get();
        AppStart.idle();
        return activity;
    }

    /** Hands the result of a finished activity back to the one that started it. */
    private static void handBack(Activity caller, ShadowActivity.IntentForResult started, Activity done) {
        assertTrue(done.isFinishing());
        shadowOf(caller).receiveResult(started.intent, shadowOf(done).getResultCode(),
                shadowOf(done).getResultIntent());
        AppStart.idle();
    }

    private static void click(GridView grid, int position) {
        View cell = grid.getAdapter().getView(position, null, grid);
        grid.performItemClick(cell, position, grid.getAdapter().getItemId(position));
        AppStart.idle();
    }

    /** The image views of the note's image blocks that show a picture. */
    private static List<View> imageBlocks(Activity activity) {
        List<View> found = new ArrayList<>();
        ViewGroup body = activity.findViewById(R.id.notepad_editor_body_layout);
        for (int i = 0; i < body.getChildCount(); i++) {
            android.widget.ImageView image = body.getChildAt(i)
                    .findViewById(R.id.notepad_editor_imageView_layout_imageView);
            if (image != null && image.getDrawable() != null) {
                found.add(image);
            }
        }
        return found;
    }

    /** Writes a camera-like JPEG and registers it with the media store, as the scanner would. */
    private String photo(File folder, String name) throws Exception {
        folder.mkdirs();
        int[] pixels = new int[320 * 240];
        Random random = new Random(name.hashCode());
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = Color.rgb(random.nextInt(256), random.nextInt(256), random.nextInt(256));
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, 320, 240, Bitmap.Config.ARGB_8888);
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        return file.getAbsolutePath();
    }
}
