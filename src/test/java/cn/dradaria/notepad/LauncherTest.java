/*
 * Robolectric check that the launcher shows stored notes: a note is written through NotesData
 * before the activity exists, then the launched activity's recycler view, view pager and tab strip
 * are inspected. textNote builds a one-line plain-text note and serves as the note factory for the
 * other test classes too.
 */
package cn.dradaria.notepad;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import cn.dradaria.notepad.preset.R;
import cn.dradaria.notepad.utils.ContentsData;
import cn.dradaria.notepad.utils.NotesData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedList;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    /** A note saved through NotesData shows in the launcher's notes tab; the to-dos tab is there. */
    @Test
    public void launcherListsNoteSavedThroughNotesData() throws Exception {
        // Inserting before AppStart.launch means the note is already stored when the activity is
        // created and first reads its data.
        NotesData notesData = new NotesData(AppStart.startProcess());
        notesData.insertNoteData(textNote("Buy milk and bread"));

        Activity activity = AppStart.launch();
        View list = activity.findViewById(R.id.notepad_fragment_recycleview);
        // The list's current texts are the failure message, so a failed wait reports what was
        // shown instead.
        assertTrue(AppStart.visibleTexts(list).toString(),
                AppStart.waitFor(() -> AppStart.visibleTexts(list).contains("Buy milk and bread")));
        ViewPager pager = activity.findViewById(R.id.notepad_main_viewpager);
        assertTrue(pager.getAdapter().getCount() == 2);
        assertTrue(AppStart.visibleTexts(activity.findViewById(R.id.notepad_main_tabs)).contains("To-dos"));
    }

    /**
     * The single content line is plain text with CHECKLIST_NULL as its check state, and created
     * and modified times are equal; labelId, title and the other fields keep their defaults.
     */
    public static NotesData.NOTES_DATA textNote(String text) {
        NotesData.NOTES_DATA note = new NotesData.NOTES_DATA();
        ContentsData.CONTENTS_DATA line = new ContentsData.CONTENTS_DATA();
        line.type = ContentsData.CONTENT_DATA_TYPE_TEXT;
        line.checked = ContentsData.CHECKLIST_NULL;
        line.content = text;
        note.contentsData = new LinkedList<>();
        note.contentsData.add(line);
        note.createdDate = System.currentTimeMillis();
        note.modifiedDate = note.createdDate;
        return note;
    }
}
