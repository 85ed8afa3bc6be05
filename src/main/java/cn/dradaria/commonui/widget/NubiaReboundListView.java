/*
 * A ListView that, when dragged at its top or bottom edge, moves itself by translationY at half
 * the finger distance, then passes any leftover offset on release to
 * ReboundCommonParamsUtils.playReboundDuration. onTouchEvent drives everything: ACTION_DOWN
 * anchors a raw Y, and each ACTION_MOVE calls isOnTop and isOnBottom, which refresh the cached
 * edge fields, then picks a branch from them. mLastIsOnTop and mLastIsOnBottom remember which edge
 * was last dragged, so the anchor restarts when a drag crosses from one edge to the other.
 * Chainable setters switch either edge's rebound off.
 */
package cn.dradaria.commonui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import cn.dradaria.commonui.util.ReboundCommonParamsUtils;

public class NubiaReboundListView extends ListView {

    private static final String TAG = "NubiaReboundListView";
    private static final boolean DEBUG = false;

    /**
     * When false, a move at that edge breaks out before any translation, leaving plain ListView
     * scrolling.
     */
    private boolean mEnableTopRebound = true;
    private boolean mEnableBottomRebound = true;

    public NubiaReboundListView(Context context) {
        super(context);
        mContext = context;
        mViewConfiguration = ViewConfiguration.get(context);
        mTouchSlop = mViewConfiguration.getScaledTouchSlop();
    }

    public NubiaReboundListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mViewConfiguration = ViewConfiguration.get(context);
        mTouchSlop = mViewConfiguration.getScaledTouchSlop();
    }

    public NubiaReboundListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        mViewConfiguration = ViewConfiguration.get(context);
        mTouchSlop = mViewConfiguration.getScaledTouchSlop();
    }

    private Context mContext;
    /**
     * Raw screen Y the drag distance is measured from; 0 means no anchor yet, and ACTION_MOVE then
     * takes the current position.
     */
    private float mLastY = 0;
    private float dy;
    private float reboundDirection = 0;
    /**
     * Cached results written by isOnBottom() and isOnTop(); onTouchEvent calls those methods and
     * then reads these fields.
     */
    private boolean isOnBottom;
    private boolean isOnTop;
    /**
     * A top-edge drag sets mLastIsOnBottom true and a bottom-edge drag sets mLastIsOnTop true;
     * both are cleared once the offset is back at zero mid-list.
     */
    private boolean mLastIsOnBottom;
    private boolean mLastIsOnTop;
    private int mTouchSlop;
    private ViewConfiguration mViewConfiguration;
    /**
     * dy from the previous mid-list step, compared against the new dy to decide whether a small
     * offset creeps toward zero or snaps there.
     */
    private float mLastDY;

    /**
     * With children, true if the last adapter position is laid out and its bottom plus bottom
     * padding equals the height exactly, or if every item has a child view and they end at or
     * above height minus padding. Example: height 1000, padding 20, last bottom 980 gives 1000, so
     * true.
     */
    public boolean isOnBottom() {
        // An empty list counts as being at the bottom.
        boolean lastItemVisible = true;

        int firstVisibleItem = getFirstVisiblePosition();
        final int childCount = getChildCount();
        final int itemCount = getCount();
        int y = 0;
        if (childCount > 0) {
            lastItemVisible = false;
            final View lastItem = getChildAt(childCount - 1);
            y = lastItem.getBottom();
            // Exact equality, so a last row even one pixel past the edge fails this check.
            if (firstVisibleItem + childCount == itemCount
                    && getHeight() == getListPaddingBottom() + y) {
                lastItemVisible = true;
            }
            // A short list that does not fill the view counts as bottom, and usually as top too.
            if (childCount == itemCount && getHeight() >= y + getListPaddingBottom()) {
                lastItemVisible = true;
            }
        }

        isOnBottom = lastItemVisible;
        return lastItemVisible;
    }

    /**
     * True only when position 0 is visible and its top is exactly 0; the list's top padding is not
     * added to that comparison.
     */
    public boolean isOnTop() {
        // An empty list counts as being at the top.
        boolean firstItemVisible = true;

        if (getChildCount() > 0) {
            firstItemVisible = false;
            View c = getChildAt(0);
            int top = c.getTop();
            final View lastItem = getChildAt(getChildCount() - 1);
            float y = lastItem.getBottom();
            int bottomPadding = getListPaddingTop();
            int height = getHeight();
            int paddingBottom = getListPaddingBottom();
            if (getFirstVisiblePosition() == 0 && top == 0) {
                firstItemVisible = true;
            }
        }

        isOnTop = firstItemVisible;
        return firstItemVisible;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN: {
            // Raw coordinates are used because they stay fixed while the view itself is
            // translated.
            mLastY = ev.getRawY();
            break;
        }
        case MotionEvent.ACTION_MOVE: {
            float moveY = ev.getRawY();
            if (mLastY == 0) {
                mLastY = ev.getRawY();
            }
            // Total distance from the anchor, not a per-event delta: down at 500, move to 620
            // gives dy 120 and translationY 60.
            dy = moveY - mLastY;
            final int childCount = getChildCount();
            if (childCount > 0) {
                isOnTop();
                isOnBottom();
                // No movement and no offset: the event is consumed here and ListView never sees
                // it.
                if (dy == 0 && getTranslationY() == 0) {
                    return true;
                }
                if (isOnTop && !mEnableTopRebound) {
                    Log.d(TAG, "onTouchEvent: not support top rebound");
                    break;
                }
                if (isOnBottom && !mEnableBottomRebound) {
                    Log.d(TAG, "onTouchEvent: not support bottom rebound");
                    break;
                }

                float translationY = dy * 0.5f;
                // Both edges visible means a short list, so the offset follows the finger in
                // either direction.
                if (isOnTop && isOnBottom) {
                    // top and bottom boh was visible, do rebound.
                    ReboundCommonParamsUtils.setViewTranslationY(NubiaReboundListView.this,
                            translationY);
                    break;
                }
                if (isOnTop) {
                    // Switching from a bottom-edge drag re-anchors at moveY, so dy and the
                    // translation restart from 0.
                    if (mLastIsOnBottom != isOnTop) {
                        // LastIsOnBottom is true, LastIsOnTop is false. from top to bottom to top,
                        // need reset dy.
                        mLastY = moveY;
                        dy = moveY - mLastY;
                        translationY = dy * 0.5f;
                        Log.d(TAG, "onTouchEvent: is onTop reset dy, translationY : "
                                + translationY);
                    }
                    mLastIsOnBottom = true;
                    mLastIsOnTop = false;
                    // Only a downward pull moves the list at the top; upward drags are left to
                    // normal scrolling.
                    if (dy > 0) {
                        ReboundCommonParamsUtils.setViewTranslationY(NubiaReboundListView.this,
                                translationY);
                    }
                } else if (isOnBottom) {
                    if (mLastIsOnTop != isOnBottom) {
                        // LastIsOnTop is true, LastIsOnBottom is false. from bottom to top to
                        // bottom, need reset dy.
                        mLastY = moveY;
                        dy = moveY - mLastY;
                        translationY = dy * 0.5f;
                        Log.d(TAG, "onTouchEvent: is isOnBottom reset dy, translationY : "
                                + translationY);
                    }
                    mLastIsOnBottom = false;
                    mLastIsOnTop = true;

                    // At the bottom only an upward or zero dy moves the list.
                    if (dy <= 0) {
                        ReboundCommonParamsUtils.setViewTranslationY(NubiaReboundListView.this,
                                translationY);
                    }
                } else {
                    // Neither edge is visible, yet an offset may remain from an earlier edge drag.
                    float currentTranslationY = getTranslationY();
                    // True whenever either last-edge flag is still set, since both edge fields are
                    // false in this branch.
                    boolean needResetDy = mLastIsOnTop != isOnBottom || mLastIsOnBottom != isOnTop;
                    if (currentTranslationY != 0) {
                        if (needResetDy) {
                            // need reset dy, ex : from top to bottom, and from bottom to top.
                            // this moveY be used for calc the next moveY~

                            mLastY = moveY;
                            mLastDY = dy;
                            // Snaps straight to zero; on the next move the translation is 0, so
                            // the flags get cleared below.
                            setTranslationY(0);
                        } else {
                            // Under 30 px the offset creeps 0.25 px toward zero per event while dy
                            // keeps moving the same way, otherwise it snaps to 0: translation 10,
                            // dy 4 after 6 gives 9.75.
                            if (Math.abs(currentTranslationY) < 30) {
                                float ddy = dy;
                                if (currentTranslationY > 0) {
                                    if (ddy < mLastDY) {
                                        translationY = currentTranslationY - 0.25f;
                                    } else {
                                        translationY = 0;
                                    }
                                } else {
                                    if (ddy > mLastDY) {
                                        translationY = currentTranslationY + 0.25f;
                                    } else {
                                        translationY = 0;
                                    }
                                }
                                mLastDY = dy;
                            } else {
                                // At 30 px or more the offset again follows half of dy.
                                translationY = dy * 0.5f;
                            }
                            setTranslationY(translationY);
                        }
                    } else {
                        // Clearing both flags means the next edge entry is not treated as a switch
                        // between edges.
                        mLastIsOnBottom = false;
                        mLastIsOnTop = false;
                    }
                }
            }
            break;
        }

        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL: {
            reboundDirection = getTranslationY();
            // A zero offset is simply set again; any other offset is animated back and the anchor
            // cleared.
            if (Math.abs(getTranslationY()) <= 0) {
                setTranslationY(0);
            } else {
                ReboundCommonParamsUtils.playReboundDuration(NubiaReboundListView.this,
                        getTranslationY());
                mLastY = 0;
            }
            break;
        }
        default:
            break;
        }
        // Every event except the early return above still reaches ListView, so scrolling and item
        // clicks run alongside the offset.
        return super.onTouchEvent(ev);
    }

    /**
     * Returns this so it can be chained with setEnableBottomRebound.
     */
    public NubiaReboundListView setEnableTopRebound(boolean value) {
        Log.d(TAG, "setEnableTopRebound: " + value);
        mEnableTopRebound = value;
        return this;
    }

    public NubiaReboundListView setEnableBottomRebound(boolean value) {
        Log.d(TAG, "setEnableBottomRebound: " + value);
        mEnableBottomRebound = value;
        return this;
    }
}
