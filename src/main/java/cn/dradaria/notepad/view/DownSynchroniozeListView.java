/*
 * A ListView that, when it stacks from the bottom and is not in search mode, checks the adapter
 * count on each layout and jumps the selection to the last row whenever the count has grown, so
 * newly added rows at the bottom come into view.
 */
package cn.dradaria.notepad.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 预置记事显示页下拉同步功能下的自定义ListView
 */
public class DownSynchroniozeListView extends ListView{

    /**
     * Highest adapter count seen so far; the selection jump fires only when the count rises above
     * it.
     */
    private int mLastCount;
    private boolean mIsSearch = false;
    
    public DownSynchroniozeListView(Context context){
        super(context);
    }
    
    public DownSynchroniozeListView(Context context, AttributeSet attrs){
        super(context, attrs);
    }
    
    public DownSynchroniozeListView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
    }
    
    public void setSearchMode(boolean isSearch){
        mIsSearch = isSearch;
    }
    
    /**
     * 非搜索模式且从底部堆叠时，条目数增加后选中最后一条
     * {@inheritDoc}
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if(isStackFromBottom() && !mIsSearch){
            int currentCount = getAdapter().getCount();
            // Example: with mLastCount 5 and 7 rows, row 6 is selected and mLastCount becomes 7; a
            // later layout with 7 rows does nothing.
            if (currentCount > mLastCount) {
                this.setSelection(currentCount - 1);
                mLastCount = currentCount;
            }
            super.onLayout(changed, l, t, r, b);
        }else{
            super.onLayout(changed, l, t, r, b);
        }
    }
    
    
}
