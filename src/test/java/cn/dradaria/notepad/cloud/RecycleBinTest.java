/*
 * Opens the cloud recycle bin through the intent the cloud app builds, with each test starting a
 * fresh process and seeding the test server by adding and trashing notes. Each test then drives
 * the bin's real views: press finds a visible text and clicks or long-presses its nearest
 * accepting ancestor, and AppStart.waitFor polls until the server or the screen shows the expected
 * state. open grants all-files access before building the activity, so the bin skips its
 * permission request. The grant test builds the activity itself and walks the permission round
 * trip by hand. trashedImageNote syncs a local note with an image up, trashes it on the server,
 * syncs again and deletes the local image, so a restore has to bring the image back.
 */
package cn.dradaria.notepad.cloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import cn.dradaria.notepad.AppStart;
import cn.dradaria.notepad.preset.R;
import cn.dradaria.notepad.repository.CloudRepository;
import cn.dradaria.notepad.utils.ContentsData;

import com.talletia.cloud.CloudApp;
import com.talletia.cloud.CloudServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/** The cloud recycle bin, opened as the cloud app opens it. */
@RunWith(RobolectricTestRunner.class)
public class RecycleBinTest {
    /**
     * One day in seconds, since mNow and the server's trash times are in seconds.
     */
    static final long DAY = 24 * 3600;
    private Application mApp;
    private CloudServer mServer;
    /**
     * Taken once per test instance in epoch seconds; every trash time and every expected day count
     * is derived from it.
     */
    private final long mNow = System.currentTimeMillis() / 1000;

    @Before
    public void setUp() throws Exception {
        // The repository and the view-model factory keep the process's Application; each test
        // here is a new process.
        for (Field field : new Field[]{CloudRepository.class.getDeclaredField("cloudRepository"),
                ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance")}) {
            // setAccessible lets the reflective write through even where the field is not public;
            // passing null as the target works because both fields are static.
            field.setAccessible(true);
            field.set(null, null);
        }
        // The server handle is taken only after the process has started, and every test seeds and
        // checks notes through it.
        mApp = AppStart.startProcess();
        mServer = CloudApp.get().server();
    }

    /** The bin lists the server's deleted notes grouped by deletion date, with the days left. */
    @Test
    public void listsDeletedNotesByDate() throws Exception {
        // add returns the server id, which trash takes with the deletion time in seconds; this
        // note is deleted now, the next one three days earlier.
        mServer.trash(mServer.add(CloudSyncTest.content("2Call the plumber"), null), mNow);
        mServer.trash(mServer.add(CloudSyncTest.content("2Old receipt"), null), mNow - 3 * DAY);

        View bin = openBin("Call the plumber", "Old receipt");
        String shown = String.join("|", AppStart.visibleTexts(bin));
        // The header of the older group is the deletion date in yyyy/MM/dd; the seconds are
        // multiplied by 1000 because Date takes milliseconds.
        String date = new SimpleDateFormat("yyyy/MM/dd").format(new Date((mNow - 3 * DAY) * 1000));
        // Requires today's group first, then the older date, each with its days left: deleted now
        // gives 60, deleted three days ago gives 60 − 3 = 57.
        assertTrue(shown, shown.matches(".*\\|Today\\|60 days left\\|Call the plumber\\|.*\\|" + date
                + "\\|57 days left\\|Old receipt\\|.*"));
    }

    /** Two selected notes are restored: back on the server and in the launcher's list, with the image. */
    @Test
    @Config(qualifiers = "w360dp-h1000dp")
    public void restoresTwoSelectedNotes() throws Exception {
        long garden = trashedImageNote();
        long plumber = mServer.add(CloudSyncTest.content("2Call the plumber"), null);
        mServer.trash(plumber, mNow);

        View bin = openBin("Garden plan", "Call the plumber");
        // The long-press starts selection with this note, and the plain click that follows adds
        // the second note rather than opening it.
        press(bin, "Garden plan", true);
        press(bin, "Call the plumber", false);
        press(bin, mApp.getString(R.string.recycle_restore), false);
        // Both ids must be back among the server's live notes, not only gone from the bin.
        assertTrue(AppStart.waitFor(() -> mServer.ids(CloudServer.LIVE)
                .containsAll(List.of(garden, plumber))));
        assertTrue(AppStart.waitFor(() -> !AppStart.visibleTexts(bin).contains("Garden plan")));

        // Launches the notepad itself to check that the restored notes came down into the local
        // list.
        View list = AppStart.launch().findViewById(R.id.notepad_fragment_recycleview);
        assertTrue(AppStart.waitFor(() -> AppStart.visibleTexts(list)
                .containsAll(List.of("Garden plan", "Call the plumber"))));
        // trashedImageNote deleted the local image, so matching bytes here prove the restore
        // fetched it again.
        assertArrayEquals(CloudSyncTest.PNG, Files.readAllBytes(image().toPath()));
    }

    /**
     * On a new phone the bin first asks for all-files access; once the user has granted it, a note
     * selected in the bin and deleted is gone for good, on the server and in the list.
     */
    @Test
    public void deletesNoteForGoodAfterTheAccessGrant() throws Exception {
        long receipt = mServer.add(CloudSyncTest.content("2Old receipt"), null);
        mServer.trash(receipt, mNow);

        Intent intent = binIntent();
        // Built directly instead of through open, so access is not yet granted and the bin's first
        // action is to ask for it.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(binClass(intent), intent).setup();
        ShadowActivity.IntentForResult settings = shadowOf(controller.get()).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, settings.intent.getAction());
        // Order mirrors leaving for the settings screen: pause and stop, grant there, restart,
        // then deliver the result before resume. The grant must come before the result so the bin
        // finds access when it handles it.
        controller.pause().stop();
        grantAllFilesAccess();
        controller.restart();
        shadowOf(controller.get()).receiveResult(settings.intent, Activity.RESULT_OK, null);
        controller.resume();
        View bin = controller.get().getWindow().getDecorView();
        assertTrue(AppStart.waitFor(() -> AppStart.visibleTexts(bin).contains("Old receipt")));
        press(bin, "Old receipt", true);
        // The selection count header shows exactly one note after the long-press.
        assertTrue(AppStart.visibleTexts(bin).contains(mApp.getString(R.string.notepad_select_n, 1)));
        press(bin, mApp.getString(R.string.recycle_deleted), false);
        // Agrees to the confirmation dialog the delete button raises; without it nothing reaches
        // the server.
        AppStart.agreeDialog();
        // GONE means deleted for good, as opposed to BIN or LIVE.
        assertTrue(AppStart.waitFor(() -> mServer.ids(CloudServer.GONE).contains(receipt)));
        assertTrue(AppStart.waitFor(() -> !AppStart.visibleTexts(bin).contains("Old receipt")));
    }

    /** The details of a deleted note show its text and image, and restore it. */
    @Test
    public void detailsShowTheNoteAndRestoreIt() throws Exception {
        long garden = trashedImageNote();
        Activity binActivity = open(binIntent());
        View bin = binActivity.getWindow().getDecorView();
        assertTrue(AppStart.waitFor(() -> AppStart.visibleTexts(bin).contains("Garden plan")));

        press(bin, "Garden plan", false);
        // The click on the note started the details screen; its intent is taken from the bin's
        // shadow and opened like any other.
        Activity details = open(shadowOf(binActivity).getNextStartedActivity());
        View root = details.getWindow().getDecorView();
        assertTrue(AppStart.waitFor(() -> AppStart.visibleTexts(root).contains("Garden plan")));
        ImageView image = root.findViewById(R.id.notepad_editor_imageView_layout_imageView);
        assertEquals(View.VISIBLE, image.getVisibility());

        root.findViewById(R.id.recycle_restore_layout).performClick();
        assertTrue(AppStart.waitFor(() -> mServer.ids(CloudServer.LIVE).contains(garden)));
        // A restore from the details screen also finishes that screen.
        assertTrue(AppStart.waitFor(details::isFinishing));
    }

    /** An expired session: the dialog says so, and the bin closes with result 100. */
    @Test
    public void expiredSessionClosesTheBin() throws Exception {
        Intent intent = binIntent();
        // Sessions expire before the bin opens, so its first server call already meets the expired
        // session.
        CloudApp.get().expireSessions();
        Activity bin = open(intent);
        assertTrue(AppStart.waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null));
        AppStart.agreeDialog();
        // Agreeing to the dialog finishes the bin with result code 100.
        assertTrue(bin.isFinishing());
        assertEquals(100, shadowOf(bin).getResultCode());
    }

    /** A session that expires while the user restores: the note stays in the bin, and the bin closes. */
    @Test
    public void sessionExpiringDuringRestoreKeepsTheNote() throws Exception {
        long receipt = mServer.add(CloudSyncTest.content("2Old receipt"), null);
        mServer.trash(receipt, mNow);
        Activity binActivity = open(binIntent());
        View bin = binActivity.getWindow().getDecorView();
        assertTrue(AppStart.waitFor(() -> AppStart.visibleTexts(bin).contains("Old receipt")));
        press(bin, "Old receipt", true);
        // Expired after the selection and before the restore, so only the restore call meets the
        // expired session.
        CloudApp.get().expireSessions();
        press(bin, mApp.getString(R.string.recycle_restore), false);

        assertTrue(AppStart.waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null));
        AppStart.agreeDialog();
        assertEquals(100, shadowOf(binActivity).getResultCode());
        // The note is still the only id in the bin, so the failed restore changed nothing on the
        // server.
        assertEquals(List.of(receipt), mServer.ids(CloudServer.BIN));
    }

    /** A note with an image that was synced up, then deleted on the server; its image is gone locally. */
    private long trashedImageNote() throws Exception {
        // Creates the image directory first, because Files.write does not create missing parent
        // directories.
        image().getParentFile().mkdirs();
        Files.write(image().toPath(), CloudSyncTest.PNG);
        cn.dradaria.notepad.utils.NotesData.NOTES_DATA note = CloudSyncTest.note("Garden plan");
        ContentsData.CONTENTS_DATA line = new ContentsData.CONTENTS_DATA();
        // A single image line pointing at the file written above, by name only.
        line.type = ContentsData.CONTENT_DATA_TYPE_IMAGE;
        line.content = "pic.png";
        note.contentsData.add(line);
        CloudSyncTest.insert(mApp, note);
        // The first sync uploads the note and its image; the server id is then looked up by title.
        CloudSyncTest.sync();
        long id = CloudSyncTest.serverIdOf(mServer, "Garden plan");
        mServer.trash(id, mNow);
        // The second sync brings the server-side deletion down before the local image is removed.
        CloudSyncTest.sync();
        image().delete();
        return id;
    }

    private File image() {
        // A new ContentsData each call, so the path always follows the current process's
        // Application.
        return new File(new ContentsData(mApp).mAppFilesImageDir, "pic.png");
    }

    private Intent binIntent() {
        // The intent comes from the cloud app, so the bin is reached the same way the cloud app
        // reaches it.
        return CloudApp.get().recyclebinIntent(CloudApp.get().findModule(4));
    }

    /** Opens the bin as the cloud app does and waits for the given notes to show. */
    private View openBin(String... notes) throws Exception {
        View bin = open(binIntent()).getWindow().getDecorView();
        assertTrue(AppStart.waitFor(() -> AppStart.visibleTexts(bin).containsAll(List.of(notes))));
        return bin;
    }

    /** Starts the activity the intent resolves to, as the system would. */
    static Activity open(Intent intent) throws Exception {
        // The user has given the notepad all-files access, which the bin asks for.
        grantAllFilesAccess();
        // setup runs create, start and resume; idling then lets work the bin posted during startup
        // finish before the caller looks at it.
        Activity activity = Robolectric.buildActivity(binClass(intent), intent).setup().get();
        AppStart.idle();
        return activity;
    }

    private static Class<? extends Activity> binClass(Intent intent) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Takes the first activity the package manager resolves for the intent; with no match,
        // get(0) throws and the test fails.
        String name = app.getPackageManager().queryIntentActivities(intent, 0).get(0).activityInfo.name;
        return Class.forName(name).asSubclass(Activity.class);
    }

    private static void grantAllFilesAccess() {
        Application app = RuntimeEnvironment.getApplication();
        // Sets the manage-external-storage app op to allowed for this process's uid and package in
        // the shadow AppOpsManager.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
    }

    /** Clicks (or long-presses) the view showing the text, as a finger on it would. */
    static void press(View root, String text, boolean longPress) {
        View view = find(root, text);
        // Text views inside a row usually don't take presses themselves, so the walk climbs to the
        // first ancestor that does. If find matched nothing, view is null and the press fails with
        // an exception.
        while (!(longPress ? view.isLongClickable() : view.isClickable())) {
            view = (View) view.getParent();
        }
        if (longPress) {
            view.performLongClick();
        } else {
            view.performClick();
        }
        AppStart.idle();
    }

    private static View find(View view, String text) {
        // Skips whole hidden subtrees, so text that is present but not visible never matches.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // contentEquals compares against the CharSequence as shown, so a styled or spanned text
        // still matches its plain string.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        // The instanceof check in the loop condition makes leaf views skip the loop; the search is
        // depth-first and returns the first match in child order.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
