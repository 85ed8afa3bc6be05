/*
 * ListView that caps its measured height at a dimension resource, keeping the parent's measure
 * mode but limiting the spec size to the smaller of the offered size and that maximum.
 */
package cn.dradaria.commonui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import cn.dradaria.commonui.R;

public class MyListView extends ListView {

    private float mMaxHeight;

    public MyListView(Context context) {
        this(context, null);
    }
    
    public MyListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The cap is read once at construction, in pixels.
        mMaxHeight = getResources().getDimensionPixelSize(R.dimen.nubia_character_list_view_max_height);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        float height = MeasureSpec.getSize(heightMeasureSpec);
        // Because the mode is kept, an EXACTLY spec of 1000 with a cap of 600 forces exactly 600,
        // while AT_MOST only bounds content.
        if (height < mMaxHeight) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) height,
                    mode);
        } else {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) mMaxHeight,
                    mode);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
