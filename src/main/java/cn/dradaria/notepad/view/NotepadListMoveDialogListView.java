/*
 * A ListView that caps its height at mMaxHeight pixels, 864 unless setListViewMaxHeight changes
 * it, while keeping the parent's measure mode.
 */
package cn.dradaria.notepad.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class NotepadListMoveDialogListView extends ListView {
    private int mMaxHeight = 864;
    public NotepadListMoveDialogListView(Context context) {
        super(context);
    }

    public NotepadListMoveDialogListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NotepadListMoveDialogListView(Context context, AttributeSet attrs,
                              int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setListViewMaxHeight(int height){
        mMaxHeight = height;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the size is clamped: AT_MOST 1200 becomes AT_MOST 864, and 500 passes unchanged.
        int measureHeight = MeasureSpec.getMode(heightMeasureSpec);
        int realHeight = MeasureSpec.getSize(heightMeasureSpec);
        int maxHeight = mMaxHeight;
        int finalHeight = realHeight;
        if(realHeight > maxHeight){
            finalHeight = maxHeight;
        }
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(finalHeight, measureHeight);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
