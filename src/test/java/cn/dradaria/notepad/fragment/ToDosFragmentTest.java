/*
 * Drives the launcher's to-dos tab through its real views and dialogs: adding, editing, ticking,
 * folding, reminders and multi-select delete. Every test calls openTodos first, which launches the
 * app, switches to the tab and keeps the activity and its RecyclerView in fields for the helpers.
 * createTodo and createWithReminder fill the add dialog. tap and settle advance the main looper so
 * animations and reloads complete. waitFor retries settle until a check holds. Results are checked
 * twice: on screen through row and the list's visible texts, and in storage through stored, which
 * reads the provider as the list does.
 */
package cn.dradaria.notepad.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.database.Cursor;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.dradaria.notepad.AppStart;
import cn.dradaria.notepad.preset.R;
import cn.dradaria.notepad.provider.NotePadTable;
import cn.dradaria.notepad.todo.view.TodoListItemLayout;
import cn.dradaria.notepad.utils.NotesData;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

/** The launcher's to-dos tab, driven as a user would: add, edit, tick, expand, remind, delete. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class ToDosFragmentTest {
    /**
     * Both fields stay null until openTodos sets them; every helper that touches the list needs
     * that call first.
     */
    private Activity activity;
    private RecyclerView list;

    /** Adds a to-do with a title and two lines through the add button; it is stored as a to-do. */
    @Test
    public void createTodoFromAddButton() throws Exception {
        openTodos();
        createTodo("Shopping", "Milk", "Bread");
        // A row shows its title followed by its lines, in that order.
        assertEquals(List.of("Shopping", "Milk", "Bread"), AppStart.visibleTexts(row("Shopping")));
        NotesData.NOTES_DATA note = stored("Shopping");
        // -10000 is the classify value this test expects a to-do to be stored with.
        assertEquals(-10000, note.classify);
        assertEquals("Milk", note.contentsData.get(0).content);
        // Ticks are stored as strings, "0" for open and "1" for done.
        assertEquals("0", note.contentsData.get(1).checked);
    }

    /** Editing changes title and lines and keeps the creation time. */
    @Test
    public void editTodoKeepsCreatedTime() throws Exception {
        openTodos();
        createTodo("Shopping", "Milk", "Bread");
        // Taken before the edit so the later assertion can show that saving kept it.
        long created = stored("Shopping").createdDate;
        // Tapping a row opens the edit dialog, which the shadow returns as the latest dialog.
        tap(row("Shopping"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Shopping", ((EditText) dialog.findViewById(R.id.todo_title_edittext)).getText().toString());
        ((EditText) dialog.findViewById(R.id.todo_title_edittext)).setText("Market");
        // Index 1 is the second line, so Bread becomes Butter while Milk stays.
        lineEdit(dialog, 1).setText("Butter");
        dialog.findViewById(R.id.save_todo).performClick();
        assertTrue(waitForList(t -> t.containsAll(List.of("Market", "Milk", "Butter"))));
        assertEquals(created, stored("Market").createdDate);
    }

    /**
     * Ticking one line strikes it and stores it; ticking the title moves the to-do to the completed
     * group; unticking brings it back.
     */
    @Test
    public void tickLineAndWholeTodo() throws Exception {
        openTodos();
        createTodo("Shopping", "Milk", "Bread");
        // The first child of the row's line container is the Milk line, and its check area is
        // tapped.
        tap(((ViewGroup) row("Shopping").findViewById(R.id.todo_child_item_layout)).getChildAt(0)
                .findViewById(R.id.child_check_layout));
        assertTrue(waitFor(() -> "1".equals(stored("Shopping").contentsData.get(0).checked)));
        assertEquals("0", stored("Shopping").contentsData.get(1).checked);

        tap(row("Shopping").findViewById(R.id.title_check_layout));
        // The Completed header must come before Shopping in the list, proving the to-do moved into
        // that group.
        assertTrue(waitForList(t -> t.indexOf("Completed") >= 0 && t.indexOf("Completed") < t.indexOf("Shopping")));
        assertEquals("1", stored("Shopping").todoTitleChecked);

        tap(row("Shopping").findViewById(R.id.title_check_layout));
        assertTrue(waitForList(t -> !t.contains("Completed")));
        assertEquals("0", stored("Shopping").todoTitleChecked);
        // Unticking the title also leaves the previously ticked first line at "0".
        assertEquals("0", stored("Shopping").contentsData.get(0).checked);
    }

    /** The expand icon folds a to-do's lines away and back; the completed header hides its group. */
    @Test
    public void expandAndCollapse() throws Exception {
        openTodos();
        createTodo("Shopping", "Milk", "Bread");
        createTodo("Done", "Old", "Older");
        tap(row("Done").findViewById(R.id.title_check_layout));
        assertTrue(waitForList(t -> t.contains("Completed")));

        // Height with the lines shown; folded, it must be smaller but still above zero, since the
        // title stays.
        int open = row("Shopping").getHeight();
        tap(row("Shopping").findViewById(R.id.todo_expend_icon));
        int closed = row("Shopping").getHeight();
        assertTrue(open + " > " + closed, closed < open && closed > 0);
        tap(row("Shopping").findViewById(R.id.todo_expend_icon));
        assertEquals(open, row("Shopping").getHeight());

        // The header is the expand icon's parent, tapped as a whole.
        View header = (View) list.findViewById(R.id.todo_complete_expand_icon).getParent();
        tap(header);
        assertFalse(AppStart.visibleTexts(list).contains("Done"));
        tap(header);
        assertTrue(AppStart.visibleTexts(list).contains("Done"));
    }

    /** A reminder set in the dialog schedules the to-do's alarm; cancelling it in an edit drops it. */
    @Test
    public void setAndCancelReminder() throws Exception {
        openTodos();
        long remindTime = createWithReminder("Call Bob");
        AlarmManager alarms = activity.getSystemService(AlarmManager.class);
        // The stored reminder time must match the system's next alarm clock exactly.
        assertEquals(remindTime, alarms.getNextAlarmClock().getTriggerTime());

        tap(row("Call Bob"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Cancel alone is not enough; the dialog has to be saved for the reminder to be dropped.
        dialog.findViewById(R.id.cancel_remind).performClick();
        dialog.findViewById(R.id.save_todo).performClick();
        assertTrue(waitFor(() -> stored("Call Bob").remindTime == 0));
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
    }

    /** Opening a to-do with a reminder and leaving with back, without saving, keeps its alarm. */
    @Test
    public void backWithoutSavingKeepsReminder() throws Exception {
        openTodos();
        long remindTime = createWithReminder("Call Bob");
        tap(row("Call Bob"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Back leaves the dialog without pressing save.
        dialog.onBackPressed();
        settle();
        AlarmManager.AlarmClockInfo next = activity.getSystemService(AlarmManager.class).getNextAlarmClock();
        assertNotNull(next);
        assertEquals(remindTime, next.getTriggerTime());
    }

    /** Opening a completed to-do with a reminder and leaving with back arms no alarm for it. */
    @Test
    public void backOnCompletedTodoArmsNoAlarm() throws Exception {
        openTodos();
        createWithReminder("Call Bob");
        tap(row("Call Bob").findViewById(R.id.title_check_layout));
        assertTrue(waitForList(t -> t.indexOf("Completed") >= 0 && t.indexOf("Completed") < t.indexOf("Call Bob")));
        // Ticking the title already removed the alarm, before the dialog is even opened.
        assertNull(shadowOf(activity.getSystemService(AlarmManager.class)).peekNextScheduledAlarm());
        tap(row("Call Bob"));
        ShadowDialog.getLatestDialog().onBackPressed();
        settle();
        assertNull(shadowOf(activity.getSystemService(AlarmManager.class)).peekNextScheduledAlarm());
    }

    /** Ticking a to-do with a reminder cancels the alarm, also while the completed group is folded. */
    @Test
    public void tickedTodoLosesAlarmInFoldedGroup() throws Exception {
        openTodos();
        createTodo("Old", "a", "b");
        tap(row("Old").findViewById(R.id.title_check_layout));
        assertTrue(waitForList(t -> t.contains("Completed")));
        // Folds the completed group before the reminder to-do exists, so ticking it later moves it
        // into a hidden group and it leaves the visible list.
        tap((View) list.findViewById(R.id.todo_complete_expand_icon).getParent());
        createWithReminder("Call Bob");

        tap(row("Call Bob").findViewById(R.id.title_check_layout));
        assertTrue(waitForList(t -> !t.contains("Call Bob")));
        assertNull(shadowOf(activity.getSystemService(AlarmManager.class)).peekNextScheduledAlarm());
    }

    /** Long-press starts multi-select, a tap adds a to-do, delete removes both for good. */
    @Test
    public void multiSelectAndDelete() throws Exception {
        openTodos();
        createTodo("One", "a", "b");
        createTodo("Two", "c", "d");
        createTodo("Three", "e", "f");
        // The row itself takes the long-press that starts selection.
        row("One").performLongClick();
        AppStart.idle();
        tap(row("Two"));
        // The view tagged 21 in the window is pressed, and its confirmation is agreed on the next
        // line.
        tap(activity.getWindow().getDecorView().findViewWithTag(21));
        AppStart.agreeDialog();
        assertTrue(waitForList(t -> !t.contains("One") && !t.contains("Two") && t.contains("Three")));
        assertNull(stored("One"));
        assertNull(stored("Two"));
        // stored filters on deleted = 0, so this raw query without that filter proves the rows are
        // removed entirely, not just flagged.
        try (Cursor c = activity.getContentResolver().query(NotePadTable.Notes.CONTENT_URI,
                null, "title IN (?, ?)", new String[] {"One", "Two"}, null)) {
            assertEquals(0, c.getCount());
        }
    }

    // ---- helpers ----

    private void openTodos() throws Exception {
        activity = AppStart.launch();
        TabLayout tabs = activity.findViewById(R.id.notepad_main_tabs);
        // Tab index 1 holds the to-dos list.
        tabs.getTabAt(1).view.performClick();
        AppStart.idle();
        // Looked up only after the tab switch and idle, once the list exists.
        list = activity.findViewById(R.id.todo_recyclerView);
    }

    private void createTodo(String title, String first, String second) throws Exception {
        activity.findViewById(R.id.fab_main_add_new_btn).performClick();
        AppStart.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.todo_title_edittext)).setText(title);
        EditText line = lineEdit(dialog, 0);
        line.setText(first);
        // The caret is placed after the text so the Enter that follows is pressed as if at the end
        // of typing; Enter adds the second line row that lineEdit(dialog, 1) then finds.
        line.setSelection(first.length());
        line.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        line.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        lineEdit(dialog, 1).setText(second);
        dialog.findViewById(R.id.save_todo).performClick();
        assertTrue(waitForList(t -> t.contains(title)));
    }

    /** Adds a to-do with only a title and the proposed reminder time; returns that time. */
    private long createWithReminder(String title) throws Exception {
        activity.findViewById(R.id.fab_main_add_new_btn).performClick();
        AppStart.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.todo_title_edittext)).setText(title);
        // Opens the reminder picker; agreeing to it accepts the time it proposes.
        tap(dialog.findViewById(R.id.setting_todo_remind_time));
        AppStart.agreeDialog();
        // A visible cancel button confirms that a reminder is now set in the dialog.
        assertTrue(dialog.findViewById(R.id.cancel_remind).isShown());
        dialog.findViewById(R.id.save_todo).performClick();
        assertTrue(waitForList(t -> t.contains(title)));
        long remindTime = stored(title).remindTime;
        // The reminder is in epoch milliseconds and must lie in the future.
        assertTrue(remindTime > System.currentTimeMillis());
        return remindTime;
    }

    private static EditText lineEdit(Dialog dialog, int index) {
        // Each child of the body is one line row holding its own edit text.
        ViewGroup body = dialog.findViewById(R.id.notepad_create_todo_top_body_layout);
        return body.getChildAt(index).findViewById(R.id.notepad_edit_text);
    }

    /** Taps a view and lets animations and reloads run. */
    private void tap(View view) throws Exception {
        view.performClick();
        settle();
    }

    private void settle() throws Exception {
        // Five rounds of 400 ms of looper time give 2 s of simulated time. The 50 ms real sleep
        // between rounds lets work on other threads finish.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
            Thread.sleep(50);
        }
        AppStart.idle();
    }

    private TodoListItemLayout row(String title) {
        // Only rows the RecyclerView has attached are searched, so a row scrolled out of view is
        // not found.
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (child instanceof TodoListItemLayout && title.contentEquals(
                    ((TextView) child.findViewById(R.id.todo_title_textView)).getText())) {
                return (TodoListItemLayout) child;
            }
        }
        // The message lists what was visible, to show which row was missing.
        throw new AssertionError("no row " + title + " in " + AppStart.visibleTexts(list));
    }

    private boolean waitForList(java.util.function.Predicate<List<String>> check) throws Exception {
        return waitFor(() -> check.test(AppStart.visibleTexts(list)));
    }

    private boolean waitFor(java.util.function.BooleanSupplier check) throws Exception {
        // Up to 50 settles, about 100 s of looper time, before giving up.
        for (int i = 0; i < 50; i++) {
            settle();
            if (check.getAsBoolean()) {
                return true;
            }
        }
        // Prints the list on failure, so the false result can be traced.
        System.out.println("list: " + AppStart.visibleTexts(list));
        return false;
    }

    /** The stored to-do with that title, read back as the list reads it, or null. */
    private static NotesData.NOTES_DATA stored(String title) {
        NotesData notesData = new NotesData(RuntimeEnvironment.getApplication());
        // Takes the first undeleted note with that title and reads it through the same NotesData
        // path the list uses.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                NotePadTable.Notes.CONTENT_URI, notesData.NOTE_PROJECTION, "title = ? AND deleted = 0",
                new String[] {title}, null)) {
            return c.moveToFirst() ? notesData.getNoteDataByCursor(c, true) : null;
        }
    }
}
