/*
 * Scroll view whose height is capped, at 300dp by default or at the value given to setMaxHeight;
 * any negative cap leaves measuring to the parent's spec.
 */
package com.talletia.aigccommonui.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 类的作用：设置Scroll的最大高度
 *
 *
 */
public class MaxHeightScrollView extends ScrollView {

    /**
     * ScrollView的最大高度
     */
    private int mMaxHeight = -1;

    /**
     * Skips init, so the cap stays -1 and does not apply until setMaxHeight is called.
     */
    public MaxHeightScrollView(Context context) {
        super(context);
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context,attrs);
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context,attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        Resources r = getResources();
        float density = r.getDisplayMetrics().density;
        // 300dp in pixels, so 600 px at density 2.0; context and attrs are not read.
        mMaxHeight = Math.round(density * 300.f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int newHeight = heightMeasureSpec;
        // The parent's height spec is replaced, not combined: even an EXACTLY spec becomes AT_MOST
        // mMaxHeight, so the view is as tall as its content up to the cap.
        if (mMaxHeight > -1) {
            newHeight = MeasureSpec.makeMeasureSpec(mMaxHeight,
                    MeasureSpec.AT_MOST);
        }

        super.onMeasure(widthMeasureSpec, newHeight);
    }

    /**
     * Set the maximum height to scrollview
     *
     * @param maxHeight          height
     */
    public void setMaxHeight(int maxHeight){
        this.mMaxHeight = maxHeight;
        requestLayout();
    }

}
