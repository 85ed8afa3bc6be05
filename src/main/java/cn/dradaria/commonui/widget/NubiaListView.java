/*
 * A ListView for use inside a scrolling parent, which decides during a drag whether that parent
 * may intercept. ACTION_DOWN records the start Y and claims the gesture. Each ACTION_MOVE measures
 * dy from that start point, so dy covers the whole gesture, not just one step. Once dy passes the
 * touch slop, the move asks isOnTop and isOnBottom where the list sits, and the parent is released
 * only when the finger drags toward an edge already reached.
 */
package cn.dradaria.commonui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ListView;

public class NubiaListView extends ListView {
    private static final String TAG = "NubiaListView";
    private static final boolean DEBUG = false;
    private Context mContext;
    private ViewConfiguration mViewConfiguration;
    /**
     * down is the raw Y at ACTION_DOWN; y and dy hold the latest move and its total offset from
     * down.
     */
    float down = 0, y, dy;
    int mTouchSlop;

    public NubiaListView(Context context) {
        super(context);
        mContext = context;
        // 获得 ViewConfiguration 对象
        mViewConfiguration = ViewConfiguration.get(mContext);
        // Touch slop in pixels, scaled for screen density; moves shorter than this leave the
        // parent's state unchanged.
        mTouchSlop = mViewConfiguration.getScaledTouchSlop();
    }

    public NubiaListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // 获得 ViewConfiguration 对象
        mViewConfiguration = ViewConfiguration.get(mContext);
        mTouchSlop = mViewConfiguration.getScaledTouchSlop();
    }

    public NubiaListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        // 获得 ViewConfiguration 对象
        mViewConfiguration = ViewConfiguration.get(mContext);
        mTouchSlop = mViewConfiguration.getScaledTouchSlop();
    }

    public NubiaListView(Context context, AttributeSet attrs, int defStyle, int type) {
        super(context, attrs, defStyle, type);
    }

    /**
     * The list counts as at the bottom in two cases: when every item is a visible child, or when
     * the last adapter item is attached and its bottom plus the bottom list padding equals the
     * view height. It also counts as at the bottom when there are no children. Example: 20 items,
     * first visible 15, 5 children, height 1000, padding 0, last child bottom 1000 gives true.
     */
    public boolean isOnBottom() {
        int lastVisableItemId = getFirstVisiblePosition();
        int visibleItemCount = getChildCount();
        int totalItemCount = getCount();
        boolean isOnBottom = true;
        if( visibleItemCount > 0){
            int childHeight = getChildAt(visibleItemCount - 1).getBottom();
            boolean isCompled = ((lastVisableItemId + visibleItemCount == totalItemCount) &&
                (getHeight() == childHeight + getListPaddingBottom()));
            isOnBottom = totalItemCount == visibleItemCount || isCompled;
         }
        Log.d(TAG, "isOnBottom: isOnBottom : " + isOnBottom);
        return isOnBottom;
    }

    /**
     * The list counts as at the top only when position 0 is first and its top sits exactly at 0.
     * It also counts as at the top when there are no children.
     */
    public boolean isOnTop() {
        int visibleItemCount = getChildCount();
        boolean isOnTop = true;
        if( visibleItemCount > 0){
            int firstChildTop = getChildAt(0).getTop();
            int childHeight = getChildAt(visibleItemCount - 1).getBottom();
            int paddingTop = getListPaddingTop();
            int paddingBottom = getListPaddingBottom();
            int listHeight = getHeight();
            int firstVisableItemId = getFirstVisiblePosition();
            isOnTop = firstVisableItemId == 0 && firstChildTop == 0;
        }
        Log.d(TAG, "isOnTop: isOnTop : " + isOnTop);
        return isOnTop;
    }

    public boolean dispatchTouchEvent(MotionEvent ev) {
        Log.d(TAG, "dispatchTouchEvent: ev.getAction() : " + ev.getAction());
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                down = ev.getRawY();
                // Claims the gesture at once so the parent cannot take it before the first move is
                // judged.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                y = ev.getRawY();
                dy = y - down;
                Log.d(TAG, "dispatchTouchEvent: ACTION_MOVE : dy : " + dy + " ;; mTouchSlop : " + mTouchSlop);
                // Breaking here still reaches super.dispatchTouchEvent below; only the parent
                // request is skipped.
                if (Math.abs(dy) < mTouchSlop) {
                    Log.d(TAG, "dispatchTouchEvent: is not move");
                    break;
                }
                // When everything fits, both checks hold and the parent may take the drag in any
                // direction.
                if (isOnTop() && isOnBottom()) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                } else {
                    if (isOnTop()) {
                        // At the top, a positive dy means the finger moved down from its start, so
                        // the parent gets the drag. Returning here skips the middle-of-list check
                        // below.
                        if (dy > 0) {
                            getParent().requestDisallowInterceptTouchEvent(false);
                            return super.dispatchTouchEvent(ev);
                        } else {
                            getParent().requestDisallowInterceptTouchEvent(true);
                        }
                    } else if (isOnBottom()) {
                        // At the bottom, dragging down scrolls the list back toward the top and
                        // keeps the gesture. Dragging up or no net change releases the parent.
                        if (dy > 0) {
                            getParent().requestDisallowInterceptTouchEvent(true);
                        } else {
                            getParent().requestDisallowInterceptTouchEvent(false);
                            return super.dispatchTouchEvent(ev);
                        }
                    }

                    // With neither edge reached, the list scrolls both ways and keeps the parent
                    // from intercepting.
                    if (!isOnTop() && !isOnBottom()) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // The end or cancel of a gesture leaves the parent set to not intercept.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;

            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
