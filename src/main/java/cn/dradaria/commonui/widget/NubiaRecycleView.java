/*
 * Adds elastic over-scroll to a RecyclerView laid out by a LinearLayoutManager. While the list
 * shows its first or last item and the finger drags outward, the view itself is shifted by half
 * the drag and the move is consumed. On release, any offset is passed to
 * ReboundCommonParamsUtils.playReboundDuration. onInterceptTouchEvent seeds the shared baseline
 * mLastY. On each move, onTouchEvent works out the edge flags and compares them with those of the
 * last consumed move, either resetting the baseline or dropping the offset. Everything it does not
 * consume goes on to RecyclerView's own scrolling.
 */
package cn.dradaria.commonui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.dradaria.commonui.util.ReboundCommonParamsUtils;

public class NubiaRecycleView extends RecyclerView {

    private static final boolean DEBUG = false;
    private static final String TAG = "NubiaRecycleView";
    private Context mContext;
    /**
     * Baseline raw Y for dy; consumed moves do not advance it, so dy is the total drag since it
     * was last set.
     */
    private float mLastY;
    /**
     * 判断下滑趋势
     */
    private boolean isOnTop = false;
    private boolean isOnBottom = false;
    private float reboundDirection = 0;
    /**
     * dy from the previous step of the offset-shrinking branch, used to tell which way the finger
     * is now going.
     */
    private float mLastDY;

    /**
     * Edge used by the last consumed move; a change triggers a baseline reset or clears the
     * offset.
     */
    private boolean mLastIsOnBottom = false;
    private boolean mLastIsOnTop = false;
    private boolean mEnableTopRebound = true;
    private boolean mEnableBottomRebound = true;

    public NubiaRecycleView(Context context) {
        super(context);
        mContext = context;
    }

    public NubiaRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public NubiaRecycleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    /**
     * Each event seen here sets the baseline to the finger position, truncated to whole pixels.
     * Actions other than down, up and move, such as an extra pointer, set it to 0. super's
     * intercept decision is returned unchanged.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        mLastY = (int) ev.getRawY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_MOVE:
                break;
            default:
                mLastY = 0;
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        int pointerCount = event.getPointerCount();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mLastY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Requires a LinearLayoutManager or a subclass, since another manager type fails
                // this cast. With no manager set, only the canScrollVertically checks below update
                // the edge flags.
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) getLayoutManager();
                if (linearLayoutManager != null) {
                    //判断第一个item是否完全可见
                    int firstCompletelyVisibleItemPosition = linearLayoutManager.findFirstCompletelyVisibleItemPosition();
                    // Top means the first adapter item is fully visible.
                    if (firstCompletelyVisibleItemPosition == 0) {
                        isOnTop = true;
                        View childAtView = getChildAt(firstCompletelyVisibleItemPosition);
                        if (childAtView != null) {
                            int itemViewTop = childAtView.getTop();
                        }
                    } else {
                        isOnTop = false;
                    }
                    int lastCompletelyVisibleItemPosition = linearLayoutManager.findLastCompletelyVisibleItemPosition();
                    // Bottom means the last item is fully visible. With an empty adapter both
                    // sides are -1 (NO_POSITION and a count of 0 minus 1), so this holds; together
                    // with the scroll check below, an empty list counts as both top and bottom.
                    if (lastCompletelyVisibleItemPosition == linearLayoutManager.getItemCount() - 1) {
                        isOnBottom = true;
                        View childAtViewBottom = getChildAt(lastCompletelyVisibleItemPosition - 1);
                        if (childAtViewBottom != null) {
                            int itemViewBottom = childAtViewBottom.getBottom();
                        }
                    } else {
                        isOnBottom = false;
                    }

                }
                float unrefreshY = (int) event.getRawY();
                float dy = unrefreshY - mLastY;

                // Being unable to scroll further also counts as an edge; this covers an end item
                // taller than the view, which is never fully visible.
                if (!canScrollVertically(1)) {
                    isOnBottom = true;
                }
                if (!canScrollVertically(-1)) {
                    isOnTop = true;
                }
                // A move with no finger travel and no offset is consumed without reaching super.
                if (dy == 0 && getTranslationY() == 0) {
                    Log.d(TAG, "onTouchEvent: finger no move return");
                    return true;
                }
                // A disabled edge skips the rebound whatever the drag direction, so the move is
                // handled as a normal scroll.
                if (isOnTop && !mEnableTopRebound) {
                    Log.d(TAG, "onTouchEvent: not support top rebound");
                    break;
                }
                if (isOnBottom && !mEnableBottomRebound) {
                    Log.d(TAG, "onTouchEvent: not support bottom rebound");
                    break;
                }
                // Half the drag, e.g. 80 px gives a 40 px shift.
                float translationY = dy * 0.5f;
                //同时位于顶部和底部（内容不足一屏）
                if (isOnTop && isOnBottom) {
                    ReboundCommonParamsUtils.setViewTranslationY(this, translationY);
                    return true;
                } else if (isOnTop) {
                    // On first arrival at the top the baseline moves to the finger, so dy and the
                    // shift start at 0 rather than at the distance already scrolled.
                    if (mLastIsOnTop != isOnTop) {
                        mLastY = unrefreshY;
                        dy = unrefreshY - mLastY;
                        translationY = dy * 0.5f;
                        Log.d(TAG, "onTouchEvent: is onTop reset dy, translationY : " + translationY);
                    }
                    mLastIsOnTop = true;
                    mLastIsOnBottom = false;
                    // At the top only downward pulls are translated; an upward drag goes to super
                    // and scrolls the list.
                    if (dy >= 0) {
                        ReboundCommonParamsUtils.setViewTranslationY(this, translationY);
                        return true;
                    }

                    //判断滑到底部并且是上拉
                } else if (isOnBottom) {
                    // The same reset applies on first arrival at the bottom.
                    if (mLastIsOnBottom != isOnBottom) {
                        mLastY = unrefreshY;
                        dy = unrefreshY - mLastY;
                        translationY = dy * 0.5f;
                        Log.d(TAG, "onTouchEvent: is isOnBottom reset dy, translationY : " + translationY);
                    }
                    mLastIsOnTop = false;
                    mLastIsOnBottom = true;
                    // At the bottom only upward pulls are translated.
                    if (dy <= 0) {
                        ReboundCommonParamsUtils.setViewTranslationY(this, translationY);
                        return true;
                    }

                } else {
                    float currentTranslationY = getTranslationY();
                    // True when the edge state differs from the last consumed move. The offset is
                    // then dropped at once and the baseline moved to the finger.
                    boolean isSwitch = mLastIsOnBottom != isOnBottom || mLastIsOnTop != isOnTop;
                    if (currentTranslationY != 0) {
                        if (isSwitch) {
                            mLastY = unrefreshY;
                            mLastDY = dy;
                            setTranslationY(0);
                            return true;
                        } else {

                            //位移在30以内时，反向滑动则按0.25逐步回收位移，否则直接归零
                            if (Math.abs(currentTranslationY) < 30) {
                                if (currentTranslationY > 0) {
                                    translationY = dy < mLastDY ? currentTranslationY - 0.25f : 0;
                                } else {
                                    translationY = dy > mLastDY ? currentTranslationY + 0.25f : 0;
                                }
                                mLastDY = dy;
                            }
                            setTranslationY(translationY);
                            return true;
                        }
                    } else {
                        // With no offset left, the edge history is cleared.
                        mLastIsOnBottom = false;
                        mLastIsOnTop = false;
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Truncated to int, so an offset under 1 px, e.g. 0.75, counts as zero and snaps
                // back without animation.
                reboundDirection = (int) getTranslationY();
                if (Math.abs(reboundDirection) <= 0) {
                    setTranslationY(0);
                } else {
                    ReboundCommonParamsUtils.playReboundDuration(this, getTranslationY());
                    mLastY = 0;
                }
                break;
            default:
                break;

        }
        // Unconsumed moves and every release reach RecyclerView, which keeps scrolling and
        // flinging working.
        return super.onTouchEvent(event);
    }

    /**
     * 允许上部滚动回弹
     *
     * @param enable
     * @return
     */
    public NubiaRecycleView setEnableTopRebound(boolean enable) {
        Log.d(TAG, "setEnableTopRebound: " + enable);
        // Read on the next move, so the change applies mid-gesture; returns this for chaining.
        mEnableTopRebound = enable;
        return this;
    }

    /**
     * 允许下部回弹
     *
     * @param enable
     * @return
     */
    public NubiaRecycleView setEnableBottomRebound(boolean enable) {
        Log.d(TAG, "setEnableBottomRebound: " + enable);
        // Read on the next move; returns this for chaining.
        mEnableBottomRebound = enable;
        return this;
    }
}
