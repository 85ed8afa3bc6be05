/*
 * RecyclerView that can clamp its measured width and height to maxima read from XML attributes; it
 * measures normally first and then cuts down only results that are too large.
 */
package com.talletia.aigccommonui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

import com.talletia.aigccommonui.R;

public class MaxLimitRecyclerView extends RecyclerView {

    // -1 means no limit for that dimension
    private int mMaxHeight = -1,mMaxWidth = -1;

    public MaxLimitRecyclerView(Context context) {
        this(context,null);
    }

    public MaxLimitRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public MaxLimitRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    /**
     * Without attrs both limits stay -1; getDimensionPixelOffset truncates to whole pixels, and
     * the TypedArray is recycled in finally even if reading throws.
     */
    private void init(AttributeSet attrs) {
        if (getContext()==null) {
            return;
        }
        if (attrs == null) {
            return;
        }

        TypedArray arr = null;
        try {
            arr = getContext().obtainStyledAttributes(attrs,R.styleable.MaxLimitRecyclerView);
            if (arr.hasValue(R.styleable.MaxLimitRecyclerView_limit_maxHeight)) {
                mMaxHeight = arr.getDimensionPixelOffset(R.styleable.MaxLimitRecyclerView_limit_maxHeight, -1);
            }

            if(arr.hasValue(R.styleable.MaxLimitRecyclerView_limit_maxWidth)){
                mMaxWidth = arr.getDimensionPixelOffset(R.styleable.MaxLimitRecyclerView_limit_maxWidth, -1);
            }
        } catch (Exception e) {
           e.printStackTrace();
        } finally {
            if (arr != null) {
                arr.recycle();
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // True only when both limits are negative, in which case the superclass measurement
        // stands.
        boolean isLimit = mMaxHeight < 0 && mMaxWidth < 0;

        if (!isLimit) {
            int measuredWidth = getMeasuredWidth();
            int measuredHeight = getMeasuredHeight();

            // Limits only shrink: with a limit of 500 px a measured 800 becomes 500 while 300
            // stays 300, and a limit of 0 still counts because the test is >= 0.
            if (mMaxHeight >= 0 && getMeasuredHeight() > mMaxHeight) {
                measuredHeight = mMaxHeight;
            }

            if (mMaxWidth >= 0 && getMeasuredWidth() > mMaxWidth) {
                measuredWidth = mMaxWidth;
            }

            setMeasuredDimension(measuredWidth, measuredHeight);
        }
    }
}
