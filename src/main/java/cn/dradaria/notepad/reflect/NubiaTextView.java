/*
 * Sets the text and, when the view auto-links, adds date and time links on top of the spans
 * setText produced, using patterns from NotePadEditTextLayout. Only matches not already covered by
 * any ClickableSpan are linked. Links from the mask therefore win over date links, and because
 * dates are linked first, a time inside a linked date is skipped.
 */
package cn.dradaria.notepad.reflect;

import android.text.Spannable;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.widget.TextView;

import cn.dradaria.notepad.view.NotePadEditTextLayout;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Sets text on a text view. The view's own auto-link mask (if any) is applied by setText; with a
 * mask set, whole dates and times that no other link covers are linked as well ("dateto:" and
 * "timeto:" links), which the note preview offers to the calendar.
 */
public class NubiaTextView {

    private NubiaTextView() {
    }

    public static void setNubiaText(CharSequence text, TextView textView) {
        textView.setText(text);
        // Links can only be added when the view keeps a Spannable; otherwise the plain text stays
        // as set.
        if (textView.getAutoLinkMask() == 0 || !(textView.getText() instanceof Spannable)) {
            return;
        }
        Spannable shown = (Spannable) textView.getText();
        addLinks(shown, NotePadEditTextLayout.DATE, "dateto:");
        addLinks(shown, NotePadEditTextLayout.TIME, "timeto:");
    }

    private static void addLinks(Spannable text, Pattern pattern, String scheme) {
        Matcher matcher = pattern.matcher(text);
        while (matcher.find()) {
            if (text.getSpans(matcher.start(), matcher.end(), ClickableSpan.class).length == 0) {
                // The link target is the scheme followed by the matched text exactly as it appears
                // in the note.
                text.setSpan(new URLSpan(scheme + matcher.group()), matcher.start(), matcher.end(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }
}
