/*
 * A GridView that, while single reverse open is set, selects its last item whenever the item count
 * differs from the count at the previous layout; mIsOnMeasure is true from a measure pass until
 * the next layout.
 */
package cn.dradaria.notepad.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class NotePadGridView extends GridView {

    private int mLastItemCount = 0;

    private boolean mIsSingleReverseOpen;

    public boolean mIsOnMeasure = false;

    public NotePadGridView (Context context) {
        super(context);
    }

    public NotePadGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NotePadGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setSingleReverseOpen(boolean open) {
        mIsSingleReverseOpen = open;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        mIsOnMeasure = true;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        mIsOnMeasure = false;
        int itemCount = getCount();
        // Example: the count rises from 3 to 4, so mLastItemCount becomes 4 and item 3 is
        // selected; a layout with an unchanged count leaves the selection alone.
        if (mIsSingleReverseOpen && (itemCount != mLastItemCount)) {
            mLastItemCount = itemCount;
            setSelection(getCount() - 1);
        }
        super.onLayout(changed, l, t, r, b);
    }

}
