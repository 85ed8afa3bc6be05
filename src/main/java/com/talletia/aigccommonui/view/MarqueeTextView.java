/*
 * Single-line text view whose marquee repeats without limit; on its first draw it may add bottom
 * padding, and it passes only focus gains to the superclass, so focus losses never reach TextView.
 */
package com.talletia.aigccommonui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class MarqueeTextView extends AppCompatTextView {

    private boolean mIsInitTextPadding = false;

    public MarqueeTextView( Context context) {
        this(context,null);
    }

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine();
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        //无限循环滚动
        setMarqueeRepeatLimit(-1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Runs once, guarded by the flag, because setPadding requests a new layout and draw;
        // example: baseline 40, top padding 4 and text size 30 give 36 > 30, so bottom padding
        // becomes 6.
        if(!mIsInitTextPadding){
            int baseline = getBaseline() - getPaddingTop();
            int dimension = (int)getPaint().getTextSize();
            if (baseline > dimension) {
                //基线稍高, 向上padding一点
                setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), baseline - dimension);
            }
            mIsInitTextPadding = true;
        }
        super.onDraw(canvas);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        if (focused) {
            super.onFocusChanged(focused, direction, previouslyFocusedRect);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        if (hasWindowFocus) {
            super.onWindowFocusChanged(hasWindowFocus);
        }
    }
}
