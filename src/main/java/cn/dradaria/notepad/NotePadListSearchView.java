/*
 * Wraps a ListView, its first child, so that a search header sits hidden above the list and is
 * revealed by dragging down. On the first changed layout it adds the header, makes the list taller
 * by the header height and shifts it up by the same amount. Touch moves then slide the list's Y
 * between that offset and zero. Tapping the header asks the hosting NoteListActivity to enter
 * search mode, and pulling is blocked while that mode is on.
 */
package cn.dradaria.notepad;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.dradaria.notepad.preset.R;

public class NotePadListSearchView extends LinearLayout implements View.OnTouchListener, View.OnClickListener{
    
    private NoteListActivity mActivity;
    private ListView listView;
    private View header;
    public View searchView;
    private int mHeaderHeight;
    private int mHeaderHeightOff;
    private float mDownY;
    private boolean mLoadOnce = false;
    private boolean mIsEnableToPull = true;

    public NotePadListSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The host context must be a NoteListActivity; any other context fails this cast.
        mActivity = (NoteListActivity) context;
        header = LinearLayout.inflate(context, R.layout.notepad_list_item_search, null);
        searchView = (LinearLayout) header.findViewById(R.id.notepad_list_search_layout);
        searchView.setOnClickListener(this);
    }
    
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (changed && !mLoadOnce) {
            listView = (ListView) this.getChildAt(0);
            int padding = (int) getResources().getDimension(R.dimen.notepad_list_item_padding);
            // Negative: minus the search bar height and the item padding, so 48 + 8 px gives -56.
            mHeaderHeight = -(int) getResources().getDimension(R.dimen.notepad_list_item_search_height) - padding;
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            // Subtracting the negative value makes the list taller by the hidden header, so its
            // bottom still reaches the container's bottom after it is shifted up.
            params.height = getHeight() - mHeaderHeight;
            listView.setLayoutParams(params);
            listView.addHeaderView(header);
            listView.setOnTouchListener(this);
            mHeaderHeightOff = mHeaderHeight;
            listView.setY(mHeaderHeight);
            mLoadOnce = true;
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mDownY = event.getRawY();
            break;
        case MotionEvent.ACTION_MOVE:
            float moveY = event.getRawY();
            // Delta since the previous event; mDownY is updated on each move so the offsets add up
            // step by step.
            int offsetY = (int) (moveY - mDownY);
            mDownY = moveY;
            // Ignores moves past either limit, pulls down while the list is not at its top, and
            // moves made while pulling is disabled.
            if ((offsetY > 0 && (mHeaderHeightOff >= 0 || !isListAtTop())) || (offsetY < 0 && mHeaderHeightOff <= mHeaderHeight) || !getEnableToPull()) {
                break;
            }
            listView.setPressed(false);
            listView.setFocusable(false);
            listView.setFocusableInTouchMode(false);
            listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
            // Clamped to [mHeaderHeight, 0]: from -56, a 20 px drag gives -36, while a 70 px drag
            // stops at 0 with the header fully shown.
            mHeaderHeightOff += offsetY;
            if (mHeaderHeightOff >= 0) {
                mHeaderHeightOff = 0;
            } else if (mHeaderHeightOff <= mHeaderHeight) {
                mHeaderHeightOff = mHeaderHeight;
            }
            listView.setY(mHeaderHeightOff);
            break;
        }
        // Returning false lets the ListView still handle the event for its own scrolling and
        // clicks.
        return false;
    }
    
    private boolean isListAtTop() {
        if (listView.getFirstVisiblePosition() > 0) {
            return false;
        }
        View first = listView.getChildAt(0);
        // An empty list, with no child, counts as being at the top.
        return first == null || first.getTop() >= listView.getPaddingTop();
    }

    private boolean getEnableToPull() {
        if (mActivity != null && mActivity.getSearchMode()) {
            return false;
        } else {
            return mIsEnableToPull;
        }
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.notepad_list_search_layout:
            // Search mode is not started while the activity is in action mode.
            if (mActivity != null && !mActivity.getActionMode()) {
                mActivity.createSearchMode();
            }
            break;
        }
    }

}
