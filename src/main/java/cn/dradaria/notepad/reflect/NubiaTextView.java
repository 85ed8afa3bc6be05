package cn.dradaria.notepad.reflect;

import android.widget.TextView;

/**
 * Sets text on a text view. The view's own auto-link mask (if any) is applied by setText.
 */
public class NubiaTextView {

    private NubiaTextView() {
    }

    public static void setNubiaText(CharSequence text, TextView textView) {
        textView.setText(text);
    }
}
