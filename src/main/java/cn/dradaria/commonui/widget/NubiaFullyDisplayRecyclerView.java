/*
 * Lets the list grow to the full height of its content instead of scrolling inside a bounded box:
 * onMeasure replaces the parent's height spec with an AT_MOST limit so large that it never binds,
 * while the width spec passes through unchanged.
 */
package cn.dradaria.commonui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 可完全显示recyclerview
 */
public class NubiaFullyDisplayRecyclerView extends RecyclerView {
    private static final String TAG = "NubiaFullyDisplayRecyclerView";
    public NubiaFullyDisplayRecyclerView(Context context) {
        super(context);
    }

    public NubiaFullyDisplayRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NubiaFullyDisplayRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // MeasureSpec keeps the mode in the top two bits, so the size has to fit in the remaining
        // 30 bits; Integer.MAX_VALUE >> 2 is 536870911, which fits and still works as an unbounded
        // ceiling.
        super.onMeasure(widthSpec, MeasureSpec.makeMeasureSpec(
            Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
