/*
 * Robolectric tests that drive the launcher's note list by hand: each test seeds notes through
 * NotesData, starts the activity with start(), then uses row clicks, long presses, raw touch
 * events, tagged action views, dialogs and the label popup, and reads back either the visible row
 * titles or the stored rows. The view helpers depend on the activity and list fields, so start()
 * must run before row, texts, select, action or touch. addNote, selection, listIn and pickLabelIn
 * have package access so SearchTest reuses them. texts() and row() only see laid-out children,
 * which the tall screen qualifier gives room for.
 */
package cn.dradaria.notepad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import cn.dradaria.notepad.preset.R;
import cn.dradaria.notepad.provider.NotePadTable;
import cn.dradaria.notepad.utils.NotesData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The note list of the launcher: open, label filter, multi-select, pin, move, trash, sort. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class NoteListTest {
    /**
     * Tags that action() looks up with findViewWithTag on the whole window; a tag with no matching
     * view fails the assertNotNull there.
     */
    private static final int DELETE = 17;
    private static final int PIN = 18;
    private static final int MOVE = 19;
    private static final int RESTORE = 20;
    private static final int TRASH_DELETE = 21;

    /**
     * Both set by start() and read by every view helper; null until a test calls start().
     */
    private Activity activity;
    private RecyclerView list;

    @Test
    public void tapOpensTheNoteInTheEditor() throws Exception {
        // The id from the insert is what the editor intent's data URI must end in.
        int id = addNote("Shopping list", 0);
        start("Shopping list");
        row("Shopping list").performClick();
        // Robolectric records the started intent instead of opening the editor, so the test reads
        // it back here.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(NotePadEditorActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(ContentUris.withAppendedId(NotePadTable.Notes.CONTENT_URI, id), intent.getData());
    }

    @Test
    public void labelBarFiltersByLabelAndShowsTheTrash() throws Exception {
        NotesData data = new NotesData(AppStart.startProcess());
        // Report gets the new label's id; Holiday and Old draft keep 0.
        int office = data.insertNoteLabel("Office", 0);
        addNote("Report", office);
        addNote("Holiday", 0);
        int gone = addNote("Old draft", 0);
        // Deleted before launch, so the all-notes view must leave it out from the first load.
        data.deleteNoteData(selection(gone));
        start("Report");
        assertFalse(texts().contains("Old draft"));

        pickLabel("Office");
        assertTrue(waitTexts(t -> t.contains("Report") && !t.contains("Holiday")));
        // The trash is picked by its string-resource title, matched against the adapter item's
        // toString in pickLabelIn.
        pickLabel(activity.getString(R.string.tranch_can));
        assertTrue(waitTexts(t -> t.contains("Old draft") && !t.contains("Report")));
    }

    @Test
    public void multiSelectByLongPressTapSelectAllAndDrag() throws Exception {
        for (String text : new String[] {"One", "Two", "Three", "Four"}) {
            addNote(text, 0);
        }
        start("One");
        // The long press enters selection mode with that row selected; a plain tap then adds a
        // row, as the header counts 1 and 2 show.
        row("Four").performLongClick();
        AppStart.idle();
        assertSelected(1);
        row("Three").performClick();
        AppStart.idle();
        assertSelected(2);
        View selectAll = activity.findViewById(R.id.cb_all_selected);
        selectAll.performClick();
        AppStart.idle();
        // Select-all covers every adapter item, including any help notes that texts() hides, so
        // the expected count is the adapter's item count.
        assertSelected(list.getAdapter().getItemCount());
        selectAll.performClick();
        AppStart.idle();
        assertSelected(0);

        // A sideways move on the first row, then down to the third, selects three rows.
        View first = list.getChildAt(0);
        View third = list.getChildAt(2);
        // x stays a quarter of the way into the row and later shifts by 100 px; y is taken at row
        // centres, so the drag spans children 0 to 2 inclusive.
        float x = first.getWidth() / 4f;
        float y0 = first.getTop() + first.getHeight() / 2f;
        float y2 = third.getTop() + third.getHeight() / 2f;
        touch(MotionEvent.ACTION_DOWN, x, y0);
        touch(MotionEvent.ACTION_MOVE, x + 100, y0);
        touch(MotionEvent.ACTION_MOVE, x + 100, y2);
        touch(MotionEvent.ACTION_UP, x + 100, y2);
        AppStart.idle();
        assertSelected(3);
    }

    @Test
    public void pinPutsTheNoteFirstAndUnpinPutsItBack() throws Exception {
        addNote("Older", 0);
        // The sleep makes the second note's times strictly later, so the default order shows Newer
        // first.
        SystemClock.sleep(5);
        addNote("Newer", 0);
        start("Older");
        assertEquals("Newer", firstRow());
        select("Older");
        action(PIN);
        assertTrue(waitTexts(t -> "Older".equals(firstRow())));
        // A second long press and the same PIN action toggle the pin off, and the list returns to
        // its default order.
        select("Older");
        action(PIN);
        assertTrue(waitTexts(t -> "Newer".equals(firstRow())));
    }

    /** The notes carry no label (id 0), as the create row's own id is: that row stays enabled. */
    @Test
    public void moveToALabelCreatedInTheDialogAndToAnExistingOne() throws Exception {
        NotesData data = new NotesData(AppStart.startProcess());
        int home = data.insertNoteLabel("Home", 0);
        int id = addNote("Fix the tap", 0);
        start("Fix the tap");
        select("Fix the tap");
        action(MOVE);
        // The last row of the label dialog is the create entry; clicking it opens the name-input
        // dialog read next.
        ListView labels = listIn(ShadowDialog.getLatestDialog());
        labels.performItemClick(null, labels.getCount() - 1, 0);
        AlertDialog input = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText name = input.findViewById(com.talletia.extres.R.id.text);
        // An empty name and the existing name Home are both refused: the dialog must still be
        // showing after the positive button.
        for (String refused : new String[] {"", "Home"}) {
            name.setText(refused);
            input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AppStart.idle();
            assertTrue(refused, input.isShowing());
        }
        name.setText("Garden");
        input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.idle();
        assertFalse(input.isShowing());
        // The check relies on the new label's id being above Home's, so it passes only once the
        // note has moved to the new label.
        assertTrue(AppStart.waitFor(() -> labelOf(data, id) > home));
        assertEquals("Garden", data.getNoteTitleById(labelOf(data, id)));

        select("Fix the tap");
        action(MOVE);
        labels = listIn(ShadowDialog.getLatestDialog());
        // The bound skips the last row, the create entry, and the loop clicks the row whose
        // NotesLabelData id equals Home's.
        for (int i = 0; i < labels.getCount() - 1; i++) {
            if (((cn.dradaria.notepad.utils.NotesLabelData) labels.getItemAtPosition(i)).getmId() == home) {
                labels.performItemClick(null, i, i);
            }
        }
        assertTrue(AppStart.waitFor(() -> labelOf(data, id) == home));
    }

    @Test
    public void deleteToTrashRestoreAndDeleteForGood() throws Exception {
        addNote("Keep me", 0);
        addNote("Drop me", 0);
        start("Keep me");
        // Keep me is selected by long press, Drop me added by a tap, and both go to the trash
        // after the confirm dialog is agreed.
        select("Keep me");
        row("Drop me").performClick();
        action(DELETE);
        agree();
        assertTrue(waitTexts(List::isEmpty));

        pickLabel(activity.getString(R.string.tranch_can));
        assertTrue(waitTexts(t -> t.contains("Keep me") && t.contains("Drop me")));
        // In the trash a tap opens a confirm dialog; agreeing restores that note, which the final
        // exact-list check on the all view confirms.
        row("Keep me").performClick();
        agree();
        assertTrue(waitTexts(t -> !t.contains("Keep me") && t.contains("Drop me")));
        select("Drop me");
        // TRASH_DELETE removes the selected trashed note for good, so only Keep me remains
        // anywhere.
        action(TRASH_DELETE);
        agree();
        assertTrue(waitTexts(List::isEmpty));

        pickLabel(activity.getString(R.string.notepad_all));
        assertTrue(waitTexts(t -> t.equals(List.of("Keep me"))));
    }

    @Test
    public void sortByModifiedTimeIsKept() throws Exception {
        android.app.Application app = AppStart.startProcess();
        int first = addNote("Written first", 0);
        SystemClock.sleep(5);
        addNote("Written second", 0);
        // The first note's modified time is set a minute ahead straight through the content
        // resolver, so sorting by modified time reverses the default order.
        android.content.ContentValues later = new android.content.ContentValues();
        later.put("modified", System.currentTimeMillis() + 60000);
        app.getContentResolver().update(ContentUris.withAppendedId(NotePadTable.Notes.CONTENT_URI, first),
                later, null, null);
        start("Written first");
        assertEquals("Written second", firstRow());

        // Choice 1 of the sort dialog is the modified-time order here, and it must persist as
        // sortType 1 in the default shared preferences.
        shadowOf(activity).clickMenuItem(R.id.menu_notepad_main_sort);
        ListView choices = listIn(ShadowDialog.getLatestDialog());
        choices.performItemClick(null, 1, 1);
        assertTrue(waitTexts(t -> "Written first".equals(firstRow())));
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(activity).getInt("sortType", 0));
    }

    // ---- helpers, shared with the search and label tests ----

    static int addNote(String text, int labelId) throws Exception {
        NotesData.NOTES_DATA note = LauncherTest.textNote(text);
        note.labelId = labelId;
        // Returns the new row id, parsed from the first element of insertNoteData's result.
        return Integer.parseInt(new NotesData(AppStart.startProcess()).insertNoteData(note)[0]);
    }

    /**
     * Builds the id-keyed map that deleteNoteData takes, every value false; ids 3 and 5 give keys
     * "3" and "5", and a repeated id collapses to one key.
     */
    static java.util.HashMap<String, Boolean> selection(int... ids) {
        java.util.HashMap<String, Boolean> map = new java.util.HashMap<>();
        for (int id : ids) {
            map.put(String.valueOf(id), false);
        }
        return map;
    }

    /**
     * Reads the stored label id rather than the screen, so moves are checked in the database.
     */
    private static int labelOf(NotesData data, int id) {
        return data.getNoteDataById(id).labelId;
    }

    private void start(String shown) throws Exception {
        // Launches a fresh launcher and waits until the given title is shown; the assertion
        // message lists what was shown.
        activity = AppStart.launch();
        list = activity.findViewById(R.id.notepad_fragment_recycleview);
        assertTrue(texts().toString(), waitTexts(t -> t.contains(shown)));
    }

    /** The main titles of the list's rows, top to bottom, without the preset help notes. */
    private List<String> texts() {
        List<String> titles = new ArrayList<>();
        // A hidden list, as when its empty view is up, counts as no rows.
        if (list.getVisibility() != View.VISIBLE) {
            return titles;
        }
        List<String> help = List.of(activity.getString(R.string.notepad_help_title_2),
                activity.getString(R.string.notepad_help_title_3));
        // Only laid-out children are read, so rows scrolled off screen are not included.
        for (int i = 0; i < list.getChildCount(); i++) {
            android.widget.TextView title = list.getChildAt(i).findViewById(R.id.notepad_title);
            if (!help.contains(title.getText().toString())) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }

    /** The list view inside a dialog built by the vendor AlertDialog's builder. */
    static ListView listIn(Dialog dialog) {
        // Breadth-first walk from the decor view; the first ListView met is returned, and a dialog
        // without one fails the test.
        java.util.ArrayDeque<View> views = new java.util.ArrayDeque<>();
        views.add(dialog.getWindow().getDecorView());
        while (!views.isEmpty()) {
            View view = views.poll();
            if (view instanceof ListView) {
                return (ListView) view;
            }
            if (view instanceof android.view.ViewGroup) {
                for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                    views.add(((android.view.ViewGroup) view).getChildAt(i));
                }
            }
        }
        throw new AssertionError("no list in the dialog");
    }

    private boolean waitTexts(java.util.function.Predicate<List<String>> condition) throws Exception {
        return AppStart.waitFor(() -> condition.test(texts()));
    }

    private String firstRow() {
        List<String> titles = texts();
        // null when no non-help row is shown, so an equality check against a title fails instead
        // of throwing.
        return titles.isEmpty() ? null : titles.get(0);
    }

    private View row(String text) {
        // Matches the exact title of a laid-out row; help notes can match here even though texts()
        // hides them.
        for (int i = 0; i < list.getChildCount(); i++) {
            android.widget.TextView title = list.getChildAt(i).findViewById(R.id.notepad_title);
            if (text.equals(title.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(text + " not in " + texts());
    }

    private void select(String text) {
        row(text).performLongClick();
        AppStart.idle();
    }

    private void assertSelected(int count) {
        // Looks for the header text formatted from notepad_select_n with the count anywhere in the
        // window.
        List<String> shown = AppStart.visibleTexts(activity.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains(activity.getString(R.string.notepad_select_n, count)));
    }

    private void action(int id) {
        View item = activity.getWindow().getDecorView().findViewWithTag(id);
        assertNotNull("action " + id, item);
        item.performClick();
        AppStart.idle();
    }

    private void agree() {
        AppStart.agreeDialog();
        AppStart.idle();
    }

    private void pickLabel(String name) {
        pickLabelIn(activity, name);
    }

    /** Picks a label from the launcher's label bar. */
    static void pickLabelIn(Activity launcher, String name) {
        launcher.findViewById(R.id.notepad_main_label).performClick();
        // The label bar opens a PopupWindow, and the application's shadow hands back the latest
        // one.
        PopupWindow popup = shadowOf(launcher.getApplication()).getLatestPopupWindow();
        ListView labels = popup.getContentView().findViewById(R.id.label_listView);
        for (int i = 0; i < labels.getCount(); i++) {
            // Items are matched on their toString containing mTitle='name', so this relies on the
            // label class's toString format.
            if (labels.getAdapter().getItem(i).toString().contains("mTitle='" + name + "'")) {
                labels.performItemClick(null, i, i);
                AppStart.idle();
                return;
            }
        }
        throw new AssertionError("no label " + name);
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now with meta state 0, and the event is recycled once
        // dispatched.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        list.dispatchTouchEvent(event);
        event.recycle();
    }
}
