/*
 * A LinearLayout that intercepts every touch event, so its children never receive touches and the
 * layout handles them itself through onTouchEvent.
 */
package cn.dradaria.notepad.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class ChildNoTouchLayout extends LinearLayout {
    public ChildNoTouchLayout(Context context) {
        super(context);
    }

    public ChildNoTouchLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChildNoTouchLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }
}
