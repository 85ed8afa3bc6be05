/*
 * Drives the label editor that the launcher's label popup starts for result, then checks what the
 * launcher's label bar offers once the result is back. openEditor records the intent started for
 * result and builds the editor from it. closeEditor backs out and hands the editor's result code
 * and intent to the launcher through receiveResult, which is how the bar learns of changes. The
 * fields launcher, editor and editorIntent carry this state between helpers, so launcher must be
 * set before openEditor and openEditor must run before any helper that reads editor.
 */
package cn.dradaria.notepad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import cn.dradaria.notepad.preset.R;
import cn.dradaria.notepad.utils.Constants;
import cn.dradaria.notepad.utils.NotesData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The label editor, opened from the launcher's label bar, and its result back in the bar. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class LabelEditTest {
    /**
     * Tags that action looks up with findViewWithTag to press a button of the selection bar.
     */
    private static final int RENAME = 19;
    private static final int DELETE = 20;

    private Activity launcher;
    private Activity editor;
    private android.content.Intent editorIntent;

    @Test
    public void labelCreatedRenamedAndDeletedShowsInTheLabelBar() throws Exception {
        launcher = AppStart.launch();
        openEditor();
        // Inside the label editor the add button with this id opens the name dialog for a new
        // label.
        editor.findViewById(R.id.fab_main_add_new_btn).performClick();
        assertTrue(enterName("Travel"));
        assertTrue(AppStart.waitFor(() -> rows().contains("Travel")));
        closeEditor();
        assertTrue(labelBar().toString(), labelBar().contains("Travel"));

        openEditor();
        select("Travel");
        action(RENAME);
        String unclassified = launcher.getString(R.string.notepad_label_unclassified);
        // The unclassified label's name is refused and the dialog stays open; entering the label's
        // own name afterwards is accepted.
        assertFalse(enterName(unclassified));
        assertTrue(enterName("Travel"));
        select("Travel");
        action(RENAME);
        assertTrue(enterName("Trips"));
        assertTrue(AppStart.waitFor(() -> rows().contains("Trips")));
        closeEditor();
        assertTrue(AppStart.waitFor(() -> labelBar().contains("Trips") && !labelBar().contains("Travel")));

        int note = NoteListTest.addNote("Passport", labelId("Trips"));
        openEditor();
        select("Trips");
        action(DELETE);
        // Confirms the delete dialog.
        AppStart.agreeDialog();
        assertFalse(rows().contains("Trips"));
        closeEditor();
        assertTrue(AppStart.waitFor(() -> !labelBar().contains("Trips")));
        // Notes of a deleted label are expected to move to the unclassified label.
        assertEquals(labelId(launcher.getString(R.string.notepad_label_unclassified)),
                new NotesData(launcher).getNoteDataById(note).labelId);
    }

    /** A drag from a long-pressed row selects the rows it passes. */
    @Test
    public void dragFromALongPressSelectsLabels() throws Exception {
        // Labels are inserted before the launcher starts so the editor lists all three at once.
        NotesData data = new NotesData(AppStart.startProcess());
        for (String name : new String[] {"A", "B", "C"}) {
            data.insertNoteLabel(name, 0);
        }
        launcher = AppStart.launch();
        openEditor();
        RecyclerView list = editor.findViewById(R.id.notepad_label_list);
        View first = list.getChildAt(0);
        float x = first.getWidth() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        // Action codes follow MotionEvent: 0 is down, 2 is move and 1 is up; the down lands on the
        // first row before the long press.
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, 0, x, first.getTop() + 5, 0));
        first.performLongClick();
        // The long-press animation of the rows runs to its end.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        View third = list.getChildAt(2);
        float y = third.getY() + third.getHeight() / 2f;
        // A small move first, then one to the centre of the third row, then the lift, passing over
        // all three rows.
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, 2, x, first.getTop() + 20, 0));
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, 2, x, y, 0));
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, 1, x, y, 0));
        AppStart.idle();
        List<String> shown = AppStart.visibleTexts(editor.getWindow().getDecorView());
        // The selection count text for three rows must be shown somewhere in the window.
        assertTrue(shown.toString(), shown.contains(editor.getString(R.string.notepad_select_n, 3)));
    }

    private void openEditor() {
        launcher.findViewById(R.id.notepad_main_label).performClick();
        PopupWindow popup = shadowOf(launcher.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.tv_edit_classify_btn).performClick();
        ShadowActivity.IntentForResult started = shadowOf(launcher).getNextStartedActivityForResult();
        // The request code is checked so the result below reaches the launcher's label branch.
        assertEquals(Constants.REQUEST_LABEL_EDIT_ACTIVITY, started.requestCode);
        editorIntent = started.intent;
        editor = Robolectric.buildActivity(NotePadLabelEditActivity.class, editorIntent).setup().get();
        AppStart.idle();
    }

    private void closeEditor() {
        editor.onBackPressed();
        AppStart.idle();
        ShadowActivity shadow = shadowOf(editor);
        assertTrue(editor.isFinishing());
        // Passes the editor's result to the launcher as if it had returned, running the launcher's
        // result handling.
        shadowOf(launcher).receiveResult(editorIntent, shadow.getResultCode(), shadow.getResultIntent());
        AppStart.idle();
    }

    /** Types the name into the label name dialog and presses OK; true when the dialog took it. */
    private boolean enterName(String name) {
        AlertDialog input = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText text = input.findViewById(com.talletia.extres.R.id.text);
        text.setText(name);
        input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.idle();
        // A refused name leaves the dialog showing, so false means the name was rejected.
        return !input.isShowing();
    }

    private void select(String name) {
        RecyclerView list = editor.findViewById(R.id.notepad_label_list);
        // A long click on the named row starts the selection, with its position taken from the
        // visible rows.
        list.getChildAt(rows().indexOf(name)).performLongClick();
        AppStart.idle();
    }

    private void action(int id) {
        editor.getWindow().getDecorView().findViewWithTag(id).performClick();
        AppStart.idle();
    }

    private List<String> rows() {
        RecyclerView list = editor.findViewById(R.id.notepad_label_list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.notepad_label_title)).getText().toString());
        }
        return names;
    }

    /** The label names the launcher's label bar offers. */
    private List<String> labelBar() {
        // Opens the launcher's label popup, reads every label in its adapter and dismisses it so
        // the next call opens a fresh one.
        launcher.findViewById(R.id.notepad_main_label).performClick();
        PopupWindow popup = shadowOf(launcher.getApplication()).getLatestPopupWindow();
        ListView labels = popup.getContentView().findViewById(R.id.label_listView);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < labels.getCount(); i++) {
            names.add(((cn.dradaria.notepad.utils.NotesLabelData) labels.getItemAtPosition(i)).getmTitle());
        }
        popup.dismiss();
        return names;
    }

    private int labelId(String name) {
        // Looks the name up among stored labels and fails when no label carries it.
        for (cn.dradaria.notepad.utils.NotesLabelData label : new NotesData(launcher).getNotesLabelList(false)) {
            if (name.equals(label.getmTitle())) {
                return label.getmId();
            }
        }
        throw new AssertionError(name);
    }
}
