/*
 * ScrollView that can cap its height. A max height read from the MaxHeightScrollView styleable, or
 * set in code, turns the height spec into AT_MOST that value during measure; -1 leaves the
 * parent's spec untouched.
 */
package cn.dradaria.notepad.todo.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

import cn.dradaria.notepad.preset.R;

public class MaxHeightScrollView extends ScrollView {

    private int mMaxHeight = -1;

    public MaxHeightScrollView(Context context) {
        super(context);
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray typedArray =
                context.obtainStyledAttributes(attrs, R.styleable.MaxHeightScrollView);
        // Index 0 is the first attribute of the styleable. When it is absent, -1 is returned,
        // which disables the cap; the Context-only constructor skips this step, so the cap also
        // stays -1 there.
        mMaxHeight =
                typedArray.getDimensionPixelSize(0, -1);
        typedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's height mode is replaced outright, so even an EXACTLY spec larger than the
        // cap is limited, and a cap of 0 gives a height of zero.
        int newHeightSpec = mMaxHeight > -1
                ? View.MeasureSpec.makeMeasureSpec(mMaxHeight,View.MeasureSpec.AT_MOST) : heightMeasureSpec;
        super.onMeasure(widthMeasureSpec, newHeightSpec);
    }

    public void setMaxHeight(int maxHeight) {
        mMaxHeight = maxHeight;
        // requestLayout makes the new cap take effect on the next measure pass.
        requestLayout();
    }
}
