/*
 * Robolectric tests of the note editor's AI writing dialog. Each test opens a note from the
 * launcher list, sets the device feature property, opens the dialog and taps a writing action. The
 * prompts sent to the model and the guides and payments seen by billing are recorded in static
 * lists that the tests read. Replies stream in, and the stop row's visibility shows when streaming
 * has ended.
 */
package cn.dradaria.notepad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.dradaria.notepad.preset.R;
import cn.dradaria.notepad.utils.NotesData;

import com.talletia.aigc.BillingService;
import com.talletia.aigccommonui.AIGCDialogNew;
import com.talletia.aimodel.VendorAIModelService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.function.BooleanSupplier;

/** The editor's AI writing dialog, behind the device feature and billing. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AigcDialogTest {
    /**
     * Overridden through ShadowSystemProperties only when a test passes a value; with no value set
     * the AI entry stays hidden, as the first test shows.
     */
    private static final String FEATURE = "ro.vendor.feature.zte_feature_ai_model_service";

    @Test
    public void withoutFeaturePropertyAiEntryIsHidden() throws Exception {
        assertEquals(View.GONE, openNote("buy milk", null).findViewById(R.id.menu_label_layout).getVisibility());
    }

    @Test
    public void unpaidPolishAsksBillingToGuideLoginAndSendsNothingToTheModel() throws Exception {
        NotePadEditorActivity editor = openNote("buy milk and bread", "true");
        Dialog dialog = openAiDialog(editor);
        click(find(dialog, "Polish"));
        // Without points, billing is asked to guide a login. The sleep and idle then give any late
        // model call time to be recorded before the test checks that none was.
        assertTrue(AppStart.await(() -> BillingService.GUIDES.contains("user_login")));
        Thread.sleep(300);
        AppStart.idle();
        assertTrue(VendorAIModelService.PROMPTS.isEmpty());
        assertEquals(null, find(dialog, "Buy milk and bread."));
        assertTrue(dialog.isShowing());
    }

    @Test
    public void paidPolishStreamsReplyBillsItsTokensAndCustomButtonPutsItIntoTheNote() throws Exception {
        NotePadEditorActivity editor = openNote("buy milk and bread", "true");
        // Gives user u1 100 points, so the balance after the reply must be 100 minus the tokens
        // billed: with 12 tokens, 88.
        BillingService.payForTest("u1", 100);
        Dialog dialog = openAiDialog(editor);
        click(find(dialog, "Polish"));
        assertTrue(AppStart.await(() -> !BillingService.PAYMENTS.isEmpty()));
        // The prompt is the action's instruction followed by the note text.
        assertEquals("[Polish the following text: buy milk and bread]", VendorAIModelService.PROMPTS.toString());
        int tokens = BillingService.PAYMENTS.get(0).getInt("ai_func_tokens");
        assertTrue(tokens > 0);
        assertEquals(100 - tokens, BillingService.points());

        // The custom button appends the reply on a new line after the note text and closes the
        // dialog.
        click(reply(dialog, "Buy milk and bread.").findViewById(R.id.iv_custom));
        assertTrue(AppStart.visibleTexts(editor.getWindow().getDecorView())
                .contains("buy milk and bread\nBuy milk and bread."));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void replyCopyRegenerateStopAndHistory() throws Exception {
        NotePadEditorActivity editor = openNote("simply put it very plainly", "true");
        BillingService.payForTest("u1", 100);
        Dialog dialog = openAiDialog(editor);
        click(find(dialog, "Simplify"));
        View row = reply(dialog, "Put it plainly.");

        click(row.findViewById(R.id.iv_copy));
        ClipboardManager clipboard = (ClipboardManager) editor.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Put it plainly.", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Regenerate sends the same prompt again into the same row. A tap on stop while the
        // reply streams keeps what came so far, and the model stops streaming.
        View list = dialog.findViewById(com.talletia.aigccommonui.R.id.aigc_dialog_rv_content);
        View stop = dialog.findViewById(com.talletia.aigccommonui.R.id.aigc_ll_stop);
        // A partial reply is a shown text of 4 to 14 characters that begins the full reply, so it
        // is neither the bare start nor the finished text.
        BooleanSupplier partial = () -> AppStart.visibleTexts(list).stream()
                .anyMatch(t -> t.length() > 3 && t.length() < 15 && "Put it plainly.".startsWith(t));
        Handler main = new Handler(Looper.getMainLooper());
        // Polls on the main looper every 10 ms and taps stop as soon as a partial reply shows. It
        // is posted before regenerate, so it runs while the reply streams.
        Runnable tapStop = new Runnable() {
            @Override
            public void run() {
                if (partial.getAsBoolean()) {
                    stop.performClick();
                } else {
                    main.postDelayed(this, 10);
                }
            }
        };
        main.post(tapStop);
        click(row.findViewById(R.id.iv_regenerate));
        assertTrue(AppStart.await(() -> stop.getVisibility() == View.GONE));
        // Removed in case the reply finished before any partial text was seen and the poll is
        // still pending.
        main.removeCallbacks(tapStop);
        assertTrue(partial.getAsBoolean());
        // The full reply never appears, so stopping kept the partial text instead of finishing it.
        assertEquals(null, find(list, "Put it plainly."));
        assertEquals(2, VendorAIModelService.PROMPTS.size());
        assertEquals(VendorAIModelService.PROMPTS.get(0), VendorAIModelService.PROMPTS.get(1));

        // The chat is kept: the next dialog offers it as history, above its first row.
        dialog.dismiss();
        Dialog next = openAiDialog(editor);
        RecyclerView nextList = next.findViewById(com.talletia.aigccommonui.R.id.aigc_dialog_rv_content);
        assertTrue(AppStart.await(() -> {
            // The history hint sits above the first row, so the list is scrolled to the top on
            // each poll; a RecyclerView creates views only for the rows on screen.
            nextList.scrollToPosition(0);
            return find(nextList, "Pull down to see earlier chats") != null;
        }));
    }

    @Test
    public void polishTappedTwiceQuicklyIsSentAndBilledOnce() throws Exception {
        NotePadEditorActivity editor = openNote("buy milk and bread", "true");
        BillingService.payForTest("u1", 100);
        Dialog dialog = openAiDialog(editor);
        View polish = find(dialog, "Polish");
        // Climbs to the clickable ancestor once and taps it twice with no idle in between, unlike
        // click(), so the second tap lands before the first is handled.
        while (!polish.hasOnClickListeners()) {
            polish = (View) polish.getParent();
        }
        polish.performClick();
        polish.performClick();
        AppStart.idle();
        reply(dialog, "Buy milk and bread.");
        // Waits and idles again so that a late second request would be recorded before the counts
        // are checked.
        Thread.sleep(500);
        AppStart.idle();
        assertEquals(1, VendorAIModelService.PROMPTS.size());
        assertEquals(1, BillingService.PAYMENTS.size());
    }

    /** Starts the app from the launcher and opens the note with the text from its list. */
    private static NotePadEditorActivity openNote(String text, String feature) throws Exception {
        if (feature != null) {
            ShadowSystemProperties.override(FEATURE, feature);
        }
        // The note is inserted before the launcher starts, so it is in the list that the launcher
        // loads.
        new NotesData(AppStart.startProcess()).insertNoteData(LauncherTest.textNote(text));
        Activity list = AppStart.launch();
        View notes = list.findViewById(R.id.notepad_fragment_recycleview);
        assertTrue(AppStart.await(() -> find(notes, text) != null));
        click(find(notes, text));
        // The tap only records the editor intent. The editor is built from that intent and the
        // looper is idled so its content is shown.
        Intent intent = shadowOf(list).getNextStartedActivity();
        NotePadEditorActivity editor = Robolectric.buildActivity(NotePadEditorActivity.class, intent).setup().get();
        AppStart.idle();
        return editor;
    }

    private static Dialog openAiDialog(Activity editor) throws Exception {
        click(editor.findViewById(R.id.menu_label_layout));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AIGCDialogNew);
        // Returns only once the dialog shows its action list, found by the Polish label.
        assertTrue(AppStart.await(() -> find(dialog.getWindow().getDecorView(), "Polish") != null));
        return dialog;
    }

    /** The reply row once its text is complete. */
    private static View reply(Dialog dialog, String text) throws Exception {
        // A reply counts as complete only when its text shows and the stop row is gone. The reply
        // row is then the nearest ancestor that holds the custom button.
        assertTrue(AppStart.await(() -> find(dialog, text) != null
                && dialog.findViewById(com.talletia.aigccommonui.R.id.aigc_ll_stop).getVisibility() == View.GONE));
        View view = find(dialog, text);
        while (view.findViewById(R.id.iv_custom) == null) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static View find(Dialog dialog, String text) {
        return find(dialog.getWindow().getDecorView(), text);
    }

    /** The visible TextView showing exactly this text, or null. */
    private static View find(View view, String text) {
        // Any view that is not VISIBLE ends the search of its subtree, so texts under a hidden or
        // gone parent are never found.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the view, or the nearest parent that takes clicks, as a tap on it would. */
    private static void click(View view) {
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        // Idles the main looper after the click, so posted work runs before the caller continues.
        AppStart.idle();
    }
}
