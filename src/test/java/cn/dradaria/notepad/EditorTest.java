/*
 * Drives the note editor under Robolectric through the steps a user takes: starting a note from
 * the launcher's add button or opening one by its URI, typing, formatting, undo and redo, labels,
 * reminders, deleting, the link menu in preview, and saving on leaving or pausing. Each test
 * builds its state through the UI or by inserting rows with NotesData. It then checks the outcome
 * by querying the notes provider, not only the views. The static helpers at the end carry the
 * shared steps: open and view start the editor, back leaves it through its full lifecycle, and
 * blocks, onlyNote and column read back what is shown and stored.
 */
package cn.dradaria.notepad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import cn.dradaria.notepad.dateTimePicker.DateTimePicker;
import cn.dradaria.notepad.preset.R;
import cn.dradaria.notepad.provider.NotePadTable;
import cn.dradaria.notepad.utils.ContentsData;
import cn.dradaria.notepad.utils.NotesData;
import cn.dradaria.notepad.view.NotePadEditTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EditorTest {

    /** The launcher's add button opens an empty editor; a title and two lines are saved and listed. */
    @Test
    public void newNoteFromAddButtonIsSavedAndListed() throws Exception {
        Activity launcher = AppStart.launch();
        // open replays the intent the add button sent, so the editor sees exactly what the
        // launcher asked for.
        ActivityController<NotePadEditorActivity> editor = open(launcher, launcher.findViewById(R.id.fab_main_add_new_btn));
        assertEquals(Intent.ACTION_INSERT, editor.getIntent().getAction());
        title(editor.get()).setText("Shopping");
        // The editor starts with one empty block, and the newline keeps both lines in that block,
        // which is why they come back as a single stored content row.
        blocks(editor.get()).get(0).getText().append("milk\nbread");
        editor.get().findViewById(R.id.save).performClick();
        // Idling lets the save triggered by the click finish before the provider is queried.
        AppStart.idle();

        NotesData.NOTES_DATA saved = onlyNote(editor.get(), "Shopping");
        assertEquals("milk\nbread", saved.contentsData.get(0).content);
        // back runs the whole leave-and-destroy path, and the list is then polled with waitFor
        // because it refreshes only after the launcher sees the change.
        back(editor);
        View list = launcher.findViewById(R.id.notepad_fragment_recycleview);
        assertTrue(AppStart.waitFor(() -> AppStart.visibleTexts(list).contains("Shopping")));
    }

    /** A note opened from the list is edited after a tap and saved when the user leaves. */
    @Test
    public void noteFromListIsEditedAndSavedOnLeaving() throws Exception {
        // The note is inserted before the launcher starts, so it is already in the provider when
        // the list first loads.
        NotesData notesData = new NotesData(AppStart.startProcess());
        notesData.insertNoteData(LauncherTest.textNote("Call the plumber"));
        Activity launcher = AppStart.launch();
        ActivityController<NotePadEditorActivity> editor = open(launcher, row(launcher, "Call the plumber"));
        assertEquals(Intent.ACTION_VIEW, editor.getIntent().getAction());
        NotePadEditTextView text = blocks(editor.get()).get(0);
        // The tap puts the block into editing before the append, as the user would.
        text.performClick();
        AppStart.idle();
        text.getText().append(" tomorrow");
        // There is no save click here, so the stored text can only come from the save done on
        // leaving.
        back(editor);

        // A null title makes onlyNote skip the title check.
        NotesData.NOTES_DATA saved = onlyNote(launcher, null);
        assertEquals("Call the plumber tomorrow", saved.contentsData.get(0).content);
    }

    /** The four formats of the format popup are stored as their codes and shown again on reopening. */
    @Test
    public void formatLinesAreStoredAndShownAgain() throws Exception {
        NotePadEditorActivity editor = newNote();
        // Four lines typed into the first block become four separately stored rows by the time of
        // the save, which the codes check below relies on.
        blocks(editor).get(0).getText().append("tick\nfirst\ndash\nheading");
        editor.findViewById(R.id.menu_format).performClick();
        int[] buttons = {R.id.first_format, R.id.second_format, R.id.third_format, R.id.fourth_format};
        // blocks is read again on every pass because the loop expects block i to exist after the
        // earlier formats have been applied.
        for (int i = 0; i < buttons.length; i++) {
            NotePadEditTextView block = blocks(editor).get(i);
            // Focus and a caret at the start pick this block as the target of the next format
            // button.
            block.requestFocus();
            block.setSelection(0);
            editor.findViewById(buttons[i]).performClick();
        }
        editor.findViewById(R.id.save).performClick();
        AppStart.idle();

        NotesData.NOTES_DATA saved = onlyNote(editor, null);
        List<String> codes = new ArrayList<>();
        for (ContentsData.CONTENTS_DATA line : saved.contentsData) {
            codes.add(line.content + ":" + line.checked);
        }
        // The format is stored in each row's checked column; the four buttons in order are
        // expected to give 0, 8, 9 and 10, with 0 being the unticked checkbox line.
        assertEquals("[tick:0, first:8, dash:9, heading:10]", codes.toString());
        // Reopening by id rebuilds the body from the stored rows, and each block's parent row
        // holds the decoration for its format.
        List<NotePadEditTextView> shown = blocks(view(saved.id).get());
        assertEquals(View.VISIBLE, ((View) shown.get(0).getParent()).findViewById(R.id.checkbox_layout).getVisibility());
        // The numbered line is the first of its kind, so its number view reads "1. ".
        assertEquals("1. ", ((android.widget.TextView) ((View) shown.get(1).getParent()).findViewById(R.id.number)).getText().toString());
        assertEquals(View.VISIBLE, ((View) shown.get(2).getParent()).findViewById(R.id.short_line).getVisibility());
        assertEquals(android.graphics.Typeface.BOLD, shown.get(3).getTypeface().getStyle());
    }

    /** Undo takes the last edit back and redo brings it again. */
    @Test
    public void undoAndRedo() throws Exception {
        NotePadEditorActivity editor = newNote();
        NotePadEditTextView text = blocks(editor).get(0);
        text.getText().append("first");
        // Idling between the two appends lets them be recorded as separate undo steps, so one undo
        // removes only " second".
        AppStart.idle();
        text.getText().append(" second");
        AppStart.idle();
        editor.findViewById(R.id.undo_edit).performClick();
        AppStart.idle();
        assertEquals("first", blocks(editor).get(0).getText().toString());
        editor.findViewById(R.id.redo_edit).performClick();
        AppStart.idle();
        assertEquals("first second", blocks(editor).get(0).getText().toString());
    }

    /** The label popup picks a label, and creates a new one that the note then carries. */
    @Test
    public void labelPickAndCreate() throws Exception {
        NotePadEditorActivity editor = newNote();
        blocks(editor).get(0).getText().append("labelled");
        editor.findViewById(R.id.label_name).performClick();
        AppStart.idle();
        // The label list lives in a PopupWindow, reached through labelPopup's reflection.
        ListView labels = labelPopup(editor).findViewById(R.id.label_listView);
        int work = -1;
        // Scans the popup rows for the one showing "Work", keeping its position for the item
        // click.
        for (int i = 0; i < labels.getAdapter().getCount(); i++) {
            if (AppStart.visibleTexts(labels.getAdapter().getView(i, null, labels)).contains("Work")) {
                work = i;
            }
        }
        labels.performItemClick(null, work, work);
        assertEquals("Work", ((android.widget.TextView) editor.findViewById(R.id.label_name)).getText().toString());

        editor.findViewById(R.id.label_name).performClick();
        AppStart.idle();
        // The create button opens a name dialog, which is then the latest dialog.
        labelPopup(editor).findViewById(R.id.tv_create_classify_btn).performClick();
        AppStart.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(com.talletia.extres.R.id.text)).setText("Garden");
        ((androidx.appcompat.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.idle();
        editor.findViewById(R.id.save).performClick();
        AppStart.idle();
        NotesData.NOTES_DATA saved = onlyNote(editor, null);
        // The label id is looked up in the notes URI itself, so labels are rows of the same table
        // and their name sits in the title column.
        assertEquals("Garden", column(editor, saved.labelId, "title"));
    }

    /** A reminder picked in the date-time picker is stored and its alarm set; cancelling clears both. */
    @Test
    public void reminderSetAndCancelled() throws Exception {
        NotePadEditorActivity editor = newNote();
        blocks(editor).get(0).getText().append("dentist");
        editor.findViewById(R.id.menu_remind).performClick();
        AppStart.idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        DateTimePicker picker = dialog.findViewById(com.talletia.extres.R.id.time);
        NumberPicker day = picker.findViewById(R.id.month_day_spinner);
        // Moves the day one step forward, wrapping to the minimum at the maximum, so the picked
        // time lies ahead of now; turn makes the picker see the change.
        turn(day, day.getValue() == day.getMaxValue() ? day.getMinValue() : day.getValue() + 1);
        long picked = picker.getDateTime().toMillis(true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.idle();
        editor.findViewById(R.id.save).performClick();
        AppStart.idle();

        NotesData.NOTES_DATA saved = onlyNote(editor, null);
        assertTrue(saved.isRemind);
        // The stored time and the picked time are compared in whole minutes, dividing by 60000 ms,
        // so any difference in seconds does not fail the check.
        assertEquals(picked / 60000, saved.remindTime / 60000);
        AlarmManager alarms = editor.getSystemService(AlarmManager.class);
        // The alarm must fire at exactly the stored reminder time.
        assertEquals(saved.remindTime, shadowOf(alarms).getNextScheduledAlarm().triggerAtTime);

        ActivityController<NotePadEditorActivity> reopened = view(saved.id);
        // In the reopened note, the tap enters editing and pressing the reminder button with a
        // reminder already set cancels it; back then saves that.
        blocks(reopened.get()).get(0).performClick();
        reopened.get().findViewById(R.id.menu_remind).performClick();
        back(reopened);
        assertTrue(!onlyNote(editor, null).isRemind);
        assertEquals(null, shadowOf(alarms).getNextScheduledAlarm());
    }

    /** Delete in the editor moves the note to the trash and closes the editor. */
    @Test
    public void deleteMovesToTrash() throws Exception {
        NotesData notesData = new NotesData(AppStart.startProcess());
        // insertNoteData returns strings whose first element is the new row's id.
        int id = Integer.parseInt(notesData.insertNoteData(LauncherTest.textNote("old receipt"))[0]);
        NotePadEditorActivity editor = view(id).get();
        editor.findViewById(R.id.menu_delete).performClick();
        AppStart.idle();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.idle();
        assertTrue(editor.isFinishing());
        // A delete in the editor is expected to leave the row in place with its deleted column set
        // to 2.
        assertEquals("2", column(editor, id, "deleted"));
    }

    /** A help note opened from the list shows its text, not the key it is stored under. */
    @Test
    public void helpNoteOpensWithItsText() throws Exception {
        Activity launcher = AppStart.launch();
        // The help note stores a key, so the expected body is the resolved string resource.
        String text = launcher.getString(R.string.notepad_help_title_2);
        NotePadEditorActivity editor = open(launcher, row(launcher, text)).get();
        // The body of a help note fills in after the editor starts, so the test polls for it.
        assertTrue(AppStart.waitFor(() -> !blocks(editor).isEmpty()));
        assertEquals(text, blocks(editor).get(0).getText().toString());
    }

    /** In preview a tap on a phone number, mail address, web link or date offers its actions. */
    @Test
    public void linkActionsInPreview() throws Exception {
        NotesData notesData = new NotesData(AppStart.startProcess());
        int id = Integer.parseInt(notesData.insertNoteData(LauncherTest.textNote(
                "+1 650 253 0000\nann@example.com\nwww.example.com\n2026/12/20"))[0]);
        NotePadEditorActivity editor = view(id).get();
        NotePadEditTextView text = blocks(editor).get(0);
        // tapLink's last argument is the menu position: for a phone number, 0 calls and 1 writes a
        // message, and the number loses its spaces in the URI.
        Intent call = tapLink(text, "+1 650 253 0000", 0);
        assertEquals(Intent.ACTION_CALL + " tel:+16502530000", call.getAction() + " " + call.getDataString());
        assertEquals("smsto:+16502530000", tapLink(text, "+1 650 253 0000", 1).getDataString());
        assertEquals("mailto:ann@example.com", tapLink(text, "ann@example.com", 0).getDataString());
        // A web link without a scheme is opened with http added.
        assertEquals("http://www.example.com", tapLink(text, "www.example.com", 0).getDataString());
        Intent event = tapLink(text, "2026/12/20", 0);
        // For a date, the begin_time_in_millis extra holds the matched text, not a number of
        // milliseconds.
        assertEquals("cn.dradaria.calendar.otherApp.CREATE_EVENT 2026/12/20", event.getAction() + " "
                + event.getStringExtra("begin_time_in_millis"));
        assertEquals("2026/12/20", tapLink(text, "2026/12/20", 1).getStringExtra("time_in_millis"));
        // The second item for a mail address starts no activity; it copies the address, which the
        // clipboard check confirms.
        assertEquals(null, tapLink(text, "ann@example.com", 1));
        ClipboardManager clipboard = editor.getSystemService(ClipboardManager.class);
        assertEquals("ann@example.com", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /** A time link joins the note's one date into an exact event, also after the note was saved again. */
    @Test
    public void timeLinkJoinsTheDateAfterSaving() throws Exception {
        NotesData notesData = new NotesData(AppStart.startProcess());
        int id = Integer.parseInt(notesData.insertNoteData(LauncherTest.textNote("2026/12/20 at 14:05"))[0]);
        NotePadEditorActivity editor = view(id).get();
        // The tap enters editing so the save click stores the text again before the time link is
        // tried.
        blocks(editor).get(0).performClick();
        editor.findViewById(R.id.save).performClick();
        AppStart.idle();
        Intent event = tapLink(blocks(editor).get(0), "14:05", 0);
        // The event extra joins the note's date and the tapped time with '#'.
        assertEquals("2026/12/20#14:05", event.getStringExtra("begin_time_in_millis"));
    }

    /** An empty new note is not stored, and a note emptied in the editor is removed on leaving. */
    @Test
    public void emptyNoteIsNotKept() throws Exception {
        Activity launcher = AppStart.launch();
        ActivityController<NotePadEditorActivity> editor = open(launcher, launcher.findViewById(R.id.fab_main_add_new_btn));
        // Text that is only whitespace counts as empty, so nothing is stored on leaving.
        blocks(editor.get()).get(0).getText().append("  ");
        back(editor);
        assertEquals(0, userNotes(launcher));

        NotesData notesData = new NotesData(launcher);
        int id = Integer.parseInt(notesData.insertNoteData(LauncherTest.textNote("to be cleared"))[0]);
        editor = view(id);
        blocks(editor.get()).get(0).performClick();
        // Clearing the only block of a stored note makes leaving remove that note from the user
        // notes.
        blocks(editor.get()).get(0).setText("");
        back(editor);
        assertEquals(0, userNotes(launcher));
    }

    /** Undo right after opening a stored note (no edit recorded yet) keeps the note's text. */
    @Test
    public void undoWithNothingRecordedKeepsTheNote() throws Exception {
        NotesData notesData = new NotesData(AppStart.startProcess());
        int id = Integer.parseInt(notesData.insertNoteData(LauncherTest.textNote("keep this"))[0]);
        NotePadEditorActivity editor = view(id).get();
        blocks(editor).get(0).performClick();
        // Undo here has no recorded edit, and it must leave the loaded text in place.
        editor.findViewById(R.id.undo_edit).performClick();
        AppStart.idle();
        assertEquals("keep this", blocks(editor).get(0).getText().toString());
    }

    /** A new note that was stored and then recreated (rotation) keeps its body and stays one note. */
    @Test
    public void recreatedNewNoteKeepsItsBody() throws Exception {
        Activity launcher = AppStart.launch();
        ActivityController<NotePadEditorActivity> editor = open(launcher, launcher.findViewById(R.id.fab_main_add_new_btn));
        blocks(editor.get()).get(0).getText().append("first words");
        // recreate rebuilds the activity as a rotation would, and the body must come back from
        // saved state.
        editor.recreate();
        assertTrue(AppStart.waitFor(() -> !blocks(editor.get()).isEmpty()));
        assertEquals("first words", blocks(editor.get()).get(0).getText().toString());
        back(editor);
        // onlyNote asserts exactly one matching row, which checks that the recreation did not
        // store a second note.
        assertEquals("first words", onlyNote(launcher, null).contentsData.get(0).content);
    }

    /** A change made in preview is saved when the editor pauses, and only once. */
    @Test
    public void previewChangeIsSavedOnce() throws Exception {
        NotesData notesData = new NotesData(AppStart.startProcess());
        int id = Integer.parseInt(notesData.insertNoteData(LauncherTest.textNote("milk"))[0]);
        ActivityController<NotePadEditorActivity> editor = view(id);
        // The block was never tapped, so this change is made in preview.
        blocks(editor.get()).get(0).getText().append(" and tea");
        // Pausing alone must save the preview change.
        editor.pause();
        AppStart.idle();
        assertEquals("milk and tea", notesData.getNoteDataById(id).contentsData.get(0).content);
        // Writes a marker straight into the modified column, so any further save of the note would
        // overwrite it.
        ContentValues stale = new ContentValues();
        stale.put("modified", 1L);
        editor.get().getContentResolver().update(NotePadTable.Notes.CONTENT_URI, stale, "_id=?",
                new String[] {String.valueOf(id)});
        // A second pause with no new change must not save, so the marker survives.
        editor.resume().pause();
        AppStart.idle();
        assertEquals("1", column(editor.get(), id, "modified"));
    }

    /** A reminder time in the past is refused: a toast, and the note gets no reminder. */
    @Test
    public void pastReminderIsRefused() throws Exception {
        NotePadEditorActivity editor = newNote();
        blocks(editor).get(0).getText().append("yesterday");
        editor.findViewById(R.id.menu_remind).performClick();
        AppStart.idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        NumberPicker day = dialog.findViewById(R.id.month_day_spinner);
        // Moves the day one step back, wrapping to the maximum at the minimum, so the picked time
        // is already past.
        turn(day, day.getValue() == day.getMinValue() ? day.getMaxValue() : day.getValue() - 1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.idle();
        assertEquals(editor.getString(R.string.notepad_remind_time_invalid), ShadowToast.getTextOfLatestToast());
        editor.findViewById(R.id.save).performClick();
        AppStart.idle();
        assertTrue(!onlyNote(editor, null).isRemind);
        assertEquals(null, shadowOf(editor.getSystemService(AlarmManager.class)).getNextScheduledAlarm());
    }

    /** The day wheel turned back from 1 January reaches 31 December of a leap year before it. */
    @Test
    public void reminderDayWheelTurnsBackToLastDayOfLeapYear() throws Exception {
        NotePadEditorActivity editor = newNote();
        editor.findViewById(R.id.menu_remind).performClick();
        AppStart.idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        DateTimePicker picker = dialog.findViewById(com.talletia.extres.R.id.time);
        // update takes a zero-based month, while getMonth below reports it one-based, as the check
        // for 12 shows.
        picker.update(2025, 0, 1, 10, 0, picker);
        NumberPicker day = picker.findViewById(R.id.month_day_spinner);
        // Jumping the day wheel from its minimum to its maximum is taken as one step back across
        // the wrap, carrying month and year back too.
        turn(day, day.getMaxValue());
        assertEquals(2024, picker.getYear());
        assertEquals(12, picker.getMonth());
        assertEquals(31, picker.getDayOfMonth());
    }

    /** In 24-hour time the picker's date line shows an afternoon hour as 15, not 03. */
    @Test
    public void reminderDateLineShows24HourClock() throws Exception {
        NotePadEditorActivity editor = newNote();
        // The 24-hour setting is written before the dialog opens so the picker reads it when it is
        // built.
        android.provider.Settings.System.putString(editor.getContentResolver(),
                android.provider.Settings.System.TIME_12_24, "24");
        editor.findViewById(R.id.menu_remind).performClick();
        AppStart.idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        DateTimePicker picker = dialog.findViewById(com.talletia.extres.R.id.time);
        picker.setHourMFV(15);
        android.widget.TextView line = picker.findViewById(R.id.notepad_remind_date);
        // The shown text is passed as the failure message so a wrong format is visible in the
        // report.
        assertTrue(line.getText().toString(), line.getText().toString().contains(" 15:"));
    }

    // ---- helpers

    static int userNotes(Activity activity) {
        // Counts user notes with the same filter as onlyNote, used to show that nothing was left
        // stored.
        try (Cursor c = activity.getContentResolver().query(NotePadTable.Notes.CONTENT_URI,
                new String[] {"_id"}, "classify=0 AND deleted=0 AND resource IS NOT NULL", null, null)) {
            return c.getCount();
        }
    }

    /** Taps the link in the preview text and picks the item of its menu; the intent sent, if any. */
    static Intent tapLink(NotePadEditTextView text, String link, int item) {
        int at = text.getText().toString().indexOf(link);
        // URLSpans are skipped so only the app's own click spans run, and those open the action
        // menu for the link.
        for (ClickableSpan span : text.getText().getSpans(at, at + link.length(), ClickableSpan.class)) {
            if (!(span instanceof URLSpan)) {
                span.onClick(text);
            }
        }
        AppStart.idle();
        Dialog menu = ShadowDialog.getLatestDialog();
        // The menu dialog's list is found by walking its decor view, since its id is not known
        // here.
        ListView items = find(menu.getWindow().getDecorView(), ListView.class);
        items.performItemClick(null, item, item);
        AppStart.idle();
        // Returns null when the chosen item starts no activity.
        return shadowOf((Activity) text.getContext()).getNextStartedActivity();
    }

    /**
     * Depth-first search in child order that returns the first view of the type, the view itself
     * included, or null when none matches.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the view on the launcher and starts the editor with the intent it sent. */
    static ActivityController<NotePadEditorActivity> open(Activity launcher, View click) {
        click.performClick();
        // The click only records the intent in Robolectric, so the editor is built from it by
        // hand.
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertNotNull(started);
        ActivityController<NotePadEditorActivity> editor =
                Robolectric.buildActivity(NotePadEditorActivity.class, started).setup();
        AppStart.idle();
        return editor;
    }

    static NotePadEditorActivity newNote() throws Exception {
        Activity launcher = AppStart.launch();
        return open(launcher, launcher.findViewById(R.id.fab_main_add_new_btn)).get();
    }

    /** The editor on notes/id, as the list and the reminder notification open it. */
    static ActivityController<NotePadEditorActivity> view(int id) throws Exception {
        // The same notes URI with the id appended that the list and the reminder open.
        Intent intent = new Intent(Intent.ACTION_VIEW, android.content.ContentUris.withAppendedId(
                NotePadTable.Notes.CONTENT_URI, id));
        ActivityController<NotePadEditorActivity> editor =
                Robolectric.buildActivity(NotePadEditorActivity.class, intent).setup();
        // Waits until the stored body has been turned into blocks before the test touches them.
        AppStart.waitFor(() -> !blocks(editor.get()).isEmpty());
        return editor;
    }

    /** Back, as the user leaves the editor. */
    static void back(ActivityController<NotePadEditorActivity> editor) {
        // Finishing does not advance a Robolectric controller's lifecycle, so pause, stop and
        // destroy are driven here; pausing is where leaving saves.
        editor.get().onBackPressed();
        editor.pause().stop().destroy();
        AppStart.idle();
    }

    static View row(Activity launcher, String text) throws Exception {
        RecyclerView list = launcher.findViewById(R.id.notepad_fragment_recycleview);
        // Waits for the text to appear first, then returns the direct child row that contains it.
        assertTrue(AppStart.waitFor(() -> AppStart.visibleTexts(list).contains(text)));
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppStart.visibleTexts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(text);
    }

    static EditText title(Activity editor) {
        return editor.findViewById(com.talletia.extres.R.id.title);
    }

    /**
     * Each direct child of the body layout is one row; rows without a notepad_edit_text are
     * skipped, and the order follows the body.
     */
    static List<NotePadEditTextView> blocks(Activity editor) {
        List<NotePadEditTextView> found = new ArrayList<>();
        ViewGroup body = editor.findViewById(R.id.notepad_editor_body_layout);
        for (int i = 0; i < body.getChildCount(); i++) {
            View text = body.getChildAt(i).findViewById(R.id.notepad_edit_text);
            if (text != null) {
                found.add((NotePadEditTextView) text);
            }
        }
        return found;
    }

    /** The one user note in the list (help notes left out), with its body read back. */
    static NotesData.NOTES_DATA onlyNote(Activity activity, String title) {
        NotesData notesData = new NotesData(activity);
        NotesData.NOTES_DATA found = null;
        try (Cursor c = activity.getContentResolver().query(NotePadTable.Notes.CONTENT_URI,
                new String[] {"_id"}, "classify=0 AND deleted=0 AND resource IS NOT NULL", null, null)) {
            // Exactly one user note must exist, so this also catches duplicate or leftover rows.
            assertEquals(1, c.getCount());
            c.moveToFirst();
            found = notesData.getNoteDataById(c.getInt(0));
        }
        if (title != null) {
            // getRealTitle turns the stored title into the text the user sees before comparing.
            assertEquals(title, found.getRealTitle(found.title));
        }
        return found;
    }

    static String column(Activity activity, int id, String column) {
        try (Cursor c = activity.getContentResolver().query(NotePadTable.Notes.CONTENT_URI,
                new String[] {column}, "_id=?", new String[] {String.valueOf(id)}, null)) {
            // Fails when no row has the id, and returns the column as a string whatever its stored
            // type.
            assertTrue(c.moveToFirst());
            return c.getString(0);
        }
    }

    static View labelPopup(NotePadEditorActivity editor) throws Exception {
        // The popup is only set after the label button was clicked, so this is called only after
        // that click.
        java.lang.reflect.Field field = NotePadEditorActivity.class.getDeclaredField("mPopupWindow");
        field.setAccessible(true);
        return ((android.widget.PopupWindow) field.get(editor)).getContentView();
    }

    /** Turns a wheel to the value, as a fling ending there does (the change is reported). */
    static void turn(NumberPicker wheel, int value) throws Exception {
        // The hidden setValueInternal is called with true so the wheel's OnValueChangeListener is
        // told of the change, which the public setValue does not do.
        Method set = NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
        set.setAccessible(true);
        set.invoke(wheel, value, true);
    }
}
