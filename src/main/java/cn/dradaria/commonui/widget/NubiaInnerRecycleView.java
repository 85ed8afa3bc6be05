/*
 * A RecyclerView for use inside another scrolling parent, which decides on each move whether that
 * parent may take the gesture. On ACTION_MOVE, dispatchTouchEvent works out whether the list is at
 * its top, its bottom or both. It does this from the LinearLayoutManager's completely visible
 * positions and from canScrollVertically. It then compares the finger's raw Y with mLastY and
 * calls requestDisallowInterceptTouchEvent on the parent: the parent is released when the finger
 * drags toward an edge the list has already reached, and held off otherwise. mLastY is set on
 * ACTION_DOWN here and refreshed by onInterceptTouchEvent, which super.dispatchTouchEvent reaches
 * after the move has been evaluated.
 */
package cn.dradaria.commonui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class NubiaInnerRecycleView extends RecyclerView {
    private static final String TAG = "NubiaInnerRecycleView";
    private static final boolean DEBUG = true;
    private Context mContext;
    /**
     * Recomputed on every ACTION_MOVE and never cleared between gestures; both can be true at once
     * when all content fits.
     */
    private boolean isOnTop = false, isOnBottom = false;
    private float reboundDirection = 0, mLastY, mLastDY;
    /**
     * Remember which edge an earlier move ended on. They change only when an edge branch runs, so
     * passing through the middle of the list leaves them as they were.
     */
    private boolean mLastIsOnBottom = false,mLastIsOnTop = false;
    private boolean mEnableTopRebound = true;
    private boolean mEnableBottomRebound = true;

    public NubiaInnerRecycleView(Context context) {
        super(context);
        mContext = context;
    }

    public NubiaInnerRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public NubiaInnerRecycleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if(DEBUG) Log.d(TAG,"onInterceptTouchEvent() called with: e = [" + e + "]");
        // Stores this event's raw Y, truncated to int, as the reference point; the next move's dy
        // in dispatchTouchEvent is measured from it.
        mLastY = (int) e.getRawY();
        int action = e.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                break;
            default:
                // Any other masked action, such as a secondary pointer or a cancel, zeroes the
                // reference until the next ACTION_DOWN sets it again.
                mLastY = 0;
                break;
        }
        return super.onInterceptTouchEvent(e);
    }

    public boolean dispatchTouchEvent(MotionEvent ev) {
        if(DEBUG) Log.d(TAG, "dispatchTouchEvent: " + ev.getAction());
        // The action is not masked, so pointer-down and pointer-up events match no case and go to
        // super without changing the parent's state.
        int action = ev.getAction();
        if(DEBUG) Log.d(TAG, "dispatchTouchEvent: count = " + ev.getPointerCount());

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // The cast needs a LinearLayoutManager; any other manager makes this line throw
                // ClassCastException on the first move.
                LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
                if (layoutManager != null) {
                    int firstCompletelyVisibleItemPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
                    if(DEBUG) Log.i(TAG,"firstCompletelyVisibleItemPosition: " + firstCompletelyVisibleItemPosition);
                    // Position 0 being fully visible counts as being at the top.
                    if (firstCompletelyVisibleItemPosition == 0) {
                        isOnTop = true;
                        if(DEBUG) Log.i(TAG,"scroll to Top");
                        int firstChildTop = Integer.MIN_VALUE;
                        if (getChildAt(firstCompletelyVisibleItemPosition) != null) {
                            firstChildTop = getChildAt(firstCompletelyVisibleItemPosition).getTop();
                        }
                        if(DEBUG) Log.d(TAG, "dispatchTouchEvent: firstChildTop = " + firstChildTop);
                    } else {
                        isOnTop = false;
                    }
                    final int lastCompletelyVisibleItemPosition = layoutManager.findLastCompletelyVisibleItemPosition();
                    if(DEBUG) Log.i(TAG,"lastCompletelyVisibleItemPosition: " + lastCompletelyVisibleItemPosition);
                    // With an empty adapter, getItemCount() - 1 is -1, which matches the
                    // NO_POSITION (-1) returned for the last visible item, so an empty list counts
                    // as at the bottom.
                    if (lastCompletelyVisibleItemPosition == layoutManager.getItemCount() - 1) {
                        isOnBottom = true;
                        if(DEBUG) Log.i(TAG,"scroll to Bottom");
                        int lastChildBottom = Integer.MIN_VALUE;
                        if (getChildAt(lastCompletelyVisibleItemPosition -1) != null) {
                           lastChildBottom = getChildAt(lastCompletelyVisibleItemPosition -1).getBottom();
                        }
                        if(DEBUG) Log.d(TAG, "dispatchTouchEvent: lastChildBottom = " + lastChildBottom);
                    } else {
                        isOnBottom = false;
                    }
                }
                int y = (int)ev.getRawY();
                // Example: ACTION_DOWN at raw Y 400 followed by a move at 430 gives dy = 30,
                // meaning the finger moved down the screen.
                float dy = (y - mLastY);
                if (mLastDY != dy) {
                    if (DEBUG) Log.d(TAG, "dispatchTouchEvent: y = " + y + ", mLastY = " + mLastY
                            + ", dy = " + dy + " ;; mLastDY : " + mLastDY);
                }
                // These checks can only set the flags, never clear them, so a list that cannot
                // scroll further counts as at that edge. This holds even when its last or first
                // item is taller than the view and never becomes completely visible.
                if (!canScrollVertically(1)) {
                    if (DEBUG) Log.d(TAG, "dispatchTouchEvent: bottom");
                    isOnBottom = true;
                }
                if (!canScrollVertically(-1)) {
                    if (DEBUG) Log.d(TAG, "dispatchTouchEvent: top");
                    isOnTop = true;
                }
                if (DEBUG) Log.d(TAG, "dispatchTouchEvent: y = " + y + ", mLastY = " + mLastY + ", dy = " + dy
                        + " ;; getTop() : " + getTop() + " ;; getTranslationY : " +getTranslationY());
                if (dy == 0 && getTranslationY() == 0) {
                    if (DEBUG) Log.d(TAG, "dispatchTouchEvent: finger no move return");
                }

                // When the reached edge has been disabled through a setter, this move makes no
                // request, so the parent keeps whatever state the previous event left.
                if (isOnTop && !mEnableTopRebound) {
                    if (DEBUG) Log.d(TAG, "dispatchTouchEvent: not support top rebound");
                } else if (isOnBottom && !mEnableBottomRebound) {
                    if (DEBUG) Log.d(TAG, "dispatchTouchEvent: not support bottom rebound");
                } else {
                    float translationY = dy * 0.5f;
                    if (DEBUG) Log.d(TAG, "dispatchTouchEvent: isOnTop = " + isOnTop + ", isOnBottom = " + isOnBottom
                            + " ;; mLastIsOnTop : " + mLastIsOnTop + " ;;mLastIsOnBottom : " + mLastIsOnBottom
                            + " ;; y : " + y + " ;; mLastY : " + mLastY
                            + " ;; dy  : " + dy + " ;; translationY : " +translationY);
                    // When the content fits on screen, the list has nothing to scroll, so the
                    // parent may intercept in either direction.
                    if(isOnTop && isOnBottom) {
                        getParent().requestDisallowInterceptTouchEvent(false);
                    } else if(isOnTop) {
                        // On the first move that finds the list newly at the top, the reference is
                        // moved to y, so dy becomes 0. The test below then releases the parent for
                        // that move.
                        if (mLastIsOnTop != isOnTop) {
                            mLastY = y;
                            dy = (y - mLastY);
                            if (DEBUG) Log.d(TAG, "dispatchTouchEvent: is onTop reset dy, translationY : " + (dy * 0.5f));
                        }

                        mLastIsOnTop = true;
                        mLastIsOnBottom = false;

                        // At the top, dy >= 0 means the finger is pulling down past the first
                        // item, which the list cannot follow, so the parent may take over. A
                        // negative dy scrolls the list itself, so the parent is held off.
                        if(dy >= 0) {
                            getParent().requestDisallowInterceptTouchEvent(false);
                        } else {
                            getParent().requestDisallowInterceptTouchEvent(true);
                        }
                    } else if (isOnBottom) {
                        // Same reset as at the top: on the first move that finds the list newly at
                        // the bottom, dy becomes 0, and the test below releases the parent.
                        if (mLastIsOnBottom != isOnBottom) {
                            mLastY = y;
                            dy = (y - mLastY);
                            translationY = dy * 0.5f;
                            if (DEBUG) Log.d(TAG, "dispatchTouchEvent: is isOnBottom reset dy, translationY : " + translationY);
                        }
                        mLastIsOnTop = false;
                        mLastIsOnBottom = true;

                        // At the bottom, dy <= 0 means the finger is pushing up past the last
                        // item, so the parent may take over. Dragging down scrolls the list back
                        // and keeps the gesture here.
                        if(dy <= 0) {
                            if (DEBUG) Log.d(TAG,"dispatchTouchEvent: isOnBottom translationY ： " + translationY + " ;; dy : " +
                                    dy + " ;; getTranslationY() : " + getTranslationY());
                            getParent().requestDisallowInterceptTouchEvent(false);
                        } else {
                            getParent().requestDisallowInterceptTouchEvent(true);
                        }
                    } else {
                        // In the middle the list can scroll both ways, so the parent is kept from
                        // intercepting.
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // Both the end and the cancel of a gesture leave the parent set to not intercept.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * enable top rebound
     * @param enableTopRebound
     */
    public NubiaInnerRecycleView setEnableTopRebound(boolean enableTopRebound) {
        // Takes effect from the next ACTION_MOVE and returns this, so both setters can be chained.
        if (DEBUG) Log.d(TAG, "setEnableTopRebound: " + enableTopRebound);
        mEnableTopRebound = enableTopRebound;
        return this;
    }

    /**
     * enable bottom rebound
     * @param enableBottomRebound
     */
    public NubiaInnerRecycleView setEnableBottomRebound(boolean enableBottomRebound) {
        // With false, reaching the bottom leaves the parent's intercept state as the last event
        // set it.
        if (DEBUG) Log.d(TAG, "setEnableBottomRebound: " + enableBottomRebound);
        mEnableBottomRebound = enableBottomRebound;
        return this;
    }
}
