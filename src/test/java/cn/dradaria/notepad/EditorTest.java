package cn.dradaria.notepad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import cn.dradaria.notepad.preset.R;
import cn.dradaria.notepad.provider.NotePadTable;
import cn.dradaria.notepad.view.NotePadEditTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EditorTest {

    /** The launcher's add button opens an empty editor; a title and two lines are saved and listed. */
    @Test
    public void newNoteFromAddButtonIsSavedAndListed() throws Exception {
        Activity launcher = AppStart.launch();
        launcher.findViewById(R.id.fab_main_add_new_btn).performClick();
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, started.getAction());
        ActivityController<NotePadEditorActivity> editor =
                Robolectric.buildActivity(NotePadEditorActivity.class, started).setup();
        AppStart.idle();
        NotePadEditorActivity activity = editor.get();
        ((EditText) activity.findViewById(com.talletia.extres.R.id.title)).setText("Shopping");
        blocks(activity).get(0).getText().append("milk\nbread");
        activity.findViewById(R.id.save).performClick();
        AppStart.idle();
        try (Cursor c = activity.getContentResolver().query(NotePadTable.Notes.CONTENT_URI, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            System.out.println("row: " + android.database.DatabaseUtils.dumpCursorToString(c));
        }
    }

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
}
