/*
 * Robolectric tests of the search screen: each test seeds notes, launches the launcher, and
 * openSearch clicks its search menu item, checks that the recorded intent targets SearchActivity
 * and builds that activity from it. query types into the screen's SearchView without submitting,
 * and titles reads the visible result rows. The search field holds the built activity, so
 * openSearch must run before query, rows or titles.
 */
package cn.dradaria.notepad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.dradaria.notepad.preset.R;
import cn.dradaria.notepad.utils.NotesData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** Search, started from the launcher's search entry. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class SearchTest {
    /**
     * The SearchActivity built by openSearch; null until it runs.
     */
    private Activity search;

    @Test
    public void wordInTwoOfThreeNotesListsThoseTwoAndTapOpensTheEditorWithIt() throws Exception {
        NoteListTest.addNote("Buy milk", 0);
        NoteListTest.addNote("Call the plumber", 0);
        NoteListTest.addNote("Milk and milkshakes", 0);
        openSearch(AppStart.launch());
        // ilk is a substring of Buy milk and of Milk and milkshakes but not of Call the plumber,
        // so exactly two rows are expected.
        query("ilk");
        assertTrue(AppStart.waitFor(() -> titles().size() == 2));
        assertTrue(titles().toString(), titles().containsAll(List.of("Buy milk", "Milk and milkshakes")));

        rows().getChildAt(0).performClick();
        Intent editor = shadowOf(search).getNextStartedActivity();
        assertEquals(NotePadEditorActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(Intent.ACTION_VIEW, editor.getAction());
        // The editor receives the typed query under notepad_query_text.
        assertEquals("ilk", editor.getStringExtra("notepad_query_text"));
    }

    @Test
    public void noHitShowsTheEmptyView() throws Exception {
        NoteListTest.addNote("Buy milk", 0);
        openSearch(AppStart.launch());
        View empty = search.findViewById(R.id.search_empty_layout);
        query("zebra");
        // The empty view is waited on rather than read once, as the results are not there right
        // after query returns.
        assertTrue(AppStart.waitFor(() -> empty.getVisibility() == View.VISIBLE));
        assertTrue(titles().isEmpty());
    }

    /** In the trash the search lists deleted notes; a tap offers to restore the note, which then leaves the list. */
    @Test
    public void inTheTrashATapRestores() throws Exception {
        NotesData data = new NotesData(AppStart.startProcess());
        int id = NoteListTest.addNote("Old receipt", 0);
        data.deleteNoteData(NoteListTest.selection(id));
        Activity launcher = AppStart.launch();
        NoteListTest.pickLabelIn(launcher, launcher.getString(R.string.tranch_can));
        openSearch(launcher);
        query("receipt");
        assertTrue(AppStart.waitFor(() -> titles().equals(List.of("Old receipt"))));
        rows().getChildAt(0).performClick();
        AppStart.agreeDialog();
        // The stored row is checked for deleted = 0 through NotesData first, then the screen for
        // the note leaving the results.
        assertTrue(AppStart.waitFor(() -> data.getNotesData("deleted = 0 AND _id = " + id, false).size() == 1));
        // The restored note leaves the trash's results.
        assertTrue(AppStart.waitFor(() -> titles().isEmpty()));
    }

    /** From the to-dos tab the search finds to-dos; a tap opens the to-do in its dialog. */
    @Test
    public void todoFoundAndTapOpensItsDialog() throws Exception {
        NotesData.NOTES_DATA todo = LauncherTest.textNote("Milk");
        todo.classify = -10000;
        todo.title = "Groceries";
        new NotesData(AppStart.startProcess()).insertNoteData(todo);
        NoteListTest.addNote("Groceries budget", 0);
        Activity launcher = AppStart.launch();
        ((androidx.viewpager.widget.ViewPager) launcher.findViewById(R.id.notepad_main_viewpager)).setCurrentItem(1);
        openSearch(launcher);
        query("Groc");
        RecyclerView rows = rows();
        assertTrue(AppStart.waitFor(() -> rows.getChildCount() > 0
                && AppStart.visibleTexts(rows).contains("Groceries")));
        // Groceries budget also contains Groc but was added by addNote as a plain note, so its
        // absence shows this search leaves such notes out.
        assertTrue(!AppStart.visibleTexts(rows).contains("Groceries budget"));
        EditorTest.find(rows, cn.dradaria.notepad.todo.view.TodoListItemLayout.class).performClick();
        // Two seconds of main-looper time run any delayed work before the latest dialog is read.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals("Groceries", ((TextView) dialog.findViewById(R.id.todo_title_edittext)).getText().toString());
    }

    /** A word typed and cleared at once: the cleared field lists nothing, also once the word's scan ends. */
    @Test
    public void clearedFieldListsNothingAfterAnEarlierScanEnds() throws Exception {
        NoteListTest.addNote("Buy milk", 0);
        NoteListTest.addNote("Milk and milkshakes", 0);
        openSearch(AppStart.launch());
        SearchView field = EditorTest.find(search.getWindow().getDecorView(), SearchView.class);
        // No idle runs between the two setQuery calls, so the word's scan is started and the field
        // cleared before either is processed.
        field.setQuery("ilk", false);
        field.setQuery("", false);
        // Twenty rounds of a 50 ms sleep plus idle give work on other threads about a second to
        // finish and post back before the check.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            AppStart.idle();
        }
        assertTrue(titles().toString(), titles().isEmpty());
    }

    private void openSearch(Activity launcher) {
        shadowOf(launcher).clickMenuItem(R.id.menu_notepad_main_search);
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
        // setup drives the activity through create, start and resume, so its views exist before
        // query.
        search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        AppStart.idle();
    }

    private void query(String text) {
        EditorTest.find(search.getWindow().getDecorView(), SearchView.class).setQuery(text, false);
        AppStart.idle();
    }

    private RecyclerView rows() {
        return search.findViewById(R.id.search_recycleview);
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        RecyclerView rows = rows();
        // A hidden recycler view counts as no results; only laid-out children are read.
        for (int i = 0; rows.getVisibility() == View.VISIBLE && i < rows.getChildCount(); i++) {
            TextView title = rows.getChildAt(i).findViewById(R.id.notepad_title);
            titles.add(title.getText().toString());
        }
        return titles;
    }
}
