/*
 * Adds pull-to-sync to a ListView: it watches touch events, and once a vertical drag passes the
 * touch slop at the list's top edge (or bottom edge when the list stacks from the bottom) it moves
 * the list, the background and the header or footer together. Drag past the condition height is
 * damped. On release, NotePadSyncAnimationController animates either back to rest or to a loading
 * offset, and its callbacks write that offset back into mTranslationY and the same three views.
 * While loading, drags are blocked until stopLoading or hideHeaderOrFooter clears the flag. Clicks
 * and loading requests go to a CanLoadingDataListener.
 */
package cn.dradaria.notepad.cloud.anim;

import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import cn.dradaria.notepad.utils.Logs;

public class NotePadSyncEventHelper implements NotePadSyncAnimationController.ScrollBackAnimationListener, View.OnClickListener {
    private static final int INVALID_POINTER_ID = -1;
    /**
     * While the state is FLING a release animation is running: onInterceptTouchEvent and
     * onTouchEvent return true without tracking the pointer, and only animationEnd or
     * hideHeaderOrFooter returns the state to idle.
     */
    private static final int DRAG_STATE_IDLE = 0x1;
    private static final int DRAG_STATE_DRAGGING = 0x2;
    private static final int DRAG_STATE_FLING = 0x3;
    /**
     * Offset in dp that parks the header above the list or the footer below it; it also sets the
     * size of mConditionHeight. For example, at density 3 it is 138px.
     */
    private static final int VIEW_SHIFT = 46;
    private static final String TAG = "NoteBookEventHelper";

    private View mHeadView;
    private View mFooterView;
    private View mBackGroundView;
    private int mDragState = DRAG_STATE_IDLE;
    private float mDensity;
    private float mTouchSlop;
    private int mActivePointerId = INVALID_POINTER_ID;
    /**
     * Positive in header mode and negative in footer mode; once mTranslationY reaches it, the drag
     * is damped and release animates to the loading position.
     */
    private float mConditionHeight;
    /**
     * Summed vertical movement since ACTION_DOWN; it is reset to 0 when a drag starts.
     */
    private float mTotalShift;
    private float mLastMotionY;
    /**
     * Shared offset of list, background and header or footer; header drags keep it at 0 or above,
     * footer drags at 0 or below.
     */
    private float mTranslationY;
    private boolean mIsBeingDragged;
    /**
     * Clamp in raw pixels, not scaled by density.
     */
    private float mMaxTranslationHeight = 800.0f;
    private boolean mIsLoading;
    /**
     * When false, a drag cannot start from rest, but a list that is already shifted still accepts
     * drags.
     */
    private boolean mCanDragToSynchronization = true;
    private boolean mIsStackFromTop;
    private ListView mListView;
    private NotePadSyncAnimationController mAnimationController;

    private CanLoadingDataListener mListener;

    public NotePadSyncEventHelper(Context context, ListView listView,
                                  View headView, View footerView, View background) {
        mDensity = context.getResources().getDisplayMetrics().density;
        // Slop is 6dp, for example 18px at density 3.
        mTouchSlop = mDensity * 6.0f;
        mListView = listView;
        mHeadView = headView;
        mFooterView = footerView;
        mBackGroundView = background;
        // The assignment inside the condition stores the orientation and picks which view the
        // controller animates; true marks the footer case.
        if (mIsStackFromTop = !listView.isStackFromBottom()) {
            mAnimationController = new NotePadSyncAnimationController(context, mHeadView, false);
        } else {
            mAnimationController = new NotePadSyncAnimationController(context, mFooterView, true);
        }
        mAnimationController.setBackAnimationListener(this);
        processViewVisible();

        mHeadView.setOnClickListener(this);
        mFooterView.setOnClickListener(this);
    }

    /**
     * Hides the unused view, parks the active one VIEW_SHIFT outside the list edge, and gives
     * mConditionHeight the sign of the pull direction.
     */
    private void processViewVisible() {
        if (mIsStackFromTop) {
            mHeadView.setVisibility(View.VISIBLE);
            mFooterView.setVisibility(View.GONE);
            mHeadView.setTranslationY(-VIEW_SHIFT * mDensity);
            mConditionHeight = VIEW_SHIFT * mDensity;
        } else {
            mHeadView.setVisibility(View.GONE);
            mFooterView.setVisibility(View.VISIBLE);
            mFooterView.setTranslationY(VIEW_SHIFT * mDensity);
            mConditionHeight = -VIEW_SHIFT * mDensity;
        }
    }

    /**
     * Replaces the controller, so the back-animation listener must be attached again before the
     * views are repositioned.
     */
    void setIsStackFromBottom(Context context, boolean stackFromBottom) {
        if (mIsStackFromTop = !stackFromBottom) {
            mAnimationController = new NotePadSyncAnimationController(context, mHeadView, false);
        } else {
            mAnimationController = new NotePadSyncAnimationController(context, mFooterView, true);
        }
        mAnimationController.setBackAnimationListener(this);
        processViewVisible();
    }

    /**
     * A drag starts either from rest, at the matching list edge, after moving past the slop in the
     * pull direction, or whenever the list is already shifted and isPCondition agrees; mTotalShift
     * is cleared at that point.
     */
    private void processTouchSlop() {
        if (mIsStackFromTop) {
            //HeadView
            if ((mTranslationY == 0 && isListViewReachTopEdge() && mTotalShift > mTouchSlop) || isPCondition()) {
                mTotalShift = 0;
                mIsBeingDragged = true;
                mDragState = DRAG_STATE_DRAGGING;
            }
        } else {
            //FootView
            if ((mTranslationY == 0 && isListViewReachBottomEdge() && mTotalShift < -mTouchSlop) || isPCondition()) {
                mIsBeingDragged = true;
                mTotalShift = 0;
                mDragState = DRAG_STATE_DRAGGING;
            }
        }
    }

    /**
     * Device and SDK dependent check whether an already shifted list may keep being dragged.
     */
    private boolean isPCondition() {
        // Picks one of three thresholds: the full slop for the first model or SDK below 26; one
        // sixth of the slop for the listed models or SDK above 26, for example 3px of an 18px
        // slop; any movement at all for other devices on SDK 26.
        if ("NX616J".equals(Build.MODEL) || Build.VERSION.SDK_INT < 26) {
            return mTranslationY != 0 && Math.abs(mTotalShift) > mTouchSlop;
        }
        if ("NX629J".equals(Build.MODEL) || "NX563J".equals(Build.MODEL) || Build.VERSION.SDK_INT > 26) {
            return mTranslationY != 0 && Math.abs(mTotalShift) > mTouchSlop / 6;
        }
        return mTranslationY != 0;
    }

    /**
     * Claims the gesture for the parent once a drag has begun or while a release animation runs;
     * otherwise it only tracks the pointer and tests the slop on each move.
     */
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        if ((action == MotionEvent.ACTION_MOVE) && mIsBeingDragged) {
            // If we're being dragged, we steal all touch events.
            return true;
        } else if (mDragState == DRAG_STATE_FLING) {
            // If fling, we steal all touch events.
            return true;
        }
        // Masking removes the pointer-index bits, so ACTION_POINTER_DOWN and ACTION_POINTER_UP
        // match for any index.
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_MOVE: {
                if (mActivePointerId == INVALID_POINTER_ID) {
                    break;
                }

                final int pointerIndex = ev.findPointerIndex(mActivePointerId);
                if (pointerIndex == -1) {
                    Logs.w(TAG, "Invalid pointerId=" + mActivePointerId
                            + " in onInterceptTouchEvent");
                    break;
                }

                final float y = ev.getY(pointerIndex);
                final float dy = y - mLastMotionY;
                mTotalShift += dy;
                processTouchSlop();
                // Updating the last y on every move makes each dy a per-event delta.
                mLastMotionY = ev.getY(pointerIndex);
                break;
            }

            case MotionEvent.ACTION_DOWN: {
                mTotalShift = 0;
                mIsBeingDragged = false;
                mLastMotionY = ev.getY();
                mActivePointerId = ev.getPointerId(0);
                break;
            }

            case MotionEvent.ACTION_POINTER_UP:
                onSecondaryPointerUp(ev);
                break;
            case MotionEvent.ACTION_POINTER_DOWN: {
                final int index = ev.getActionIndex();
                final float y = ev.getY(index);
                mLastMotionY = y;
                mActivePointerId = ev.getPointerId(index);
                break;
            }

            case MotionEvent.ACTION_CANCEL:
            // Up and cancel reach this reset only when no fling is running, because the early
            // return above handles the fling state first.
            case MotionEvent.ACTION_UP:
                mIsBeingDragged = false;
                mActivePointerId = INVALID_POINTER_ID;
                mDragState = DRAG_STATE_IDLE;
                break;
        }

        return mIsBeingDragged;
    }

    /**
     * Always consumes the event.
     */
    public boolean onTouchEvent(MotionEvent event) {
        // && binds tighter than ||, so this is loading, or sync disabled with the list at rest; at
        // rest the state also returns to idle and the controller is asked to reset.
        if (mIsLoading || !mCanDragToSynchronization && mTranslationY == 0) {
            if (mTranslationY == 0) {
                mDragState = DRAG_STATE_IDLE;
                mAnimationController.canResetState();
            }
            return true;
        }
        final int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                mTotalShift = 0;
                mIsBeingDragged = false;
                mLastMotionY = event.getY();
                mActivePointerId = event.getPointerId(0);
                break;
            }

            case MotionEvent.ACTION_MOVE: {

                if (mDragState == DRAG_STATE_FLING) {
                    return true;
                }
                final int activePointerId = mActivePointerId;
                if (activePointerId == INVALID_POINTER_ID) {
                    return true;
                }

                final int pointerIndex = event.findPointerIndex(activePointerId);
                if (pointerIndex == -1) {
                    Logs.w(TAG, "Invalid pointerId=" + activePointerId + " in onTouchEvent");
                    return true;
                }
                final float y = event.getY(pointerIndex);
                float dy = y - mLastMotionY;
                mTotalShift += dy;
                // The slop is tested only until the drag begins; mLastMotionY moves forward only
                // while dragging, so dy is measured from the last stored y.
                if (!mIsBeingDragged) {
                    processTouchSlop();
                }
                if (mIsBeingDragged) {
                    doDragForHeaderOrFooterView(dy);
                    mLastMotionY = event.getY(pointerIndex);
                }
                break;
            }

            case MotionEvent.ACTION_CANCEL:
            // A release during a drag hands off to the release animation, which sets the fling
            // state; otherwise the helper goes straight back to idle.
            case MotionEvent.ACTION_UP: {
                mActivePointerId = INVALID_POINTER_ID;
                if (mIsBeingDragged) {
                    mIsBeingDragged = false;
                    doEventUpForHeaderOrFooterView();
                } else {
                    mDragState = DRAG_STATE_IDLE;
                }
                break;
            }

            case MotionEvent.ACTION_POINTER_DOWN: {
                final int index = event.getActionIndex();
                mActivePointerId = event.getPointerId(index);
                mLastMotionY = event.getY(index);
                break;
            }

            case MotionEvent.ACTION_POINTER_UP:
                onSecondaryPointerUp(event);
                break;
        }
        return true;
    }

    /**
     * When the active pointer lifts, tracking moves to the other of the first two pointers (index
     * 1 if index 0 lifted, otherwise index 0); its y is truncated to a whole pixel.
     */
    private void onSecondaryPointerUp(MotionEvent ev) {
        final int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >>
                MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        int pointerId = ev.getPointerId(pointerIndex);
        if (pointerId == mActivePointerId) {
            // This was our active pointer going up. Choose a new
            // active pointer and adjust accordingly.
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            mLastMotionY = (int) ev.getY(newPointerIndex);
            mActivePointerId = ev.getPointerId(newPointerIndex);
        }
    }

    /**
     * 判断listview是否在顶端
     *
     * @return true listview在顶端 false listview没有在顶端
     */
    private boolean isListViewReachTopEdge() {
        boolean result = false;
        // Requires position 0 to be first and its child's top to be exactly 0, so a row partly
        // scrolled off does not count.
        if (mListView.getFirstVisiblePosition() == 0) {
            try {
                final View topChildView = mListView.getChildAt(0);
                if (topChildView != null && topChildView.getTop() == 0) {
                    result = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 判断listview是否在底部
     *
     * @return true listview在底部 false listview没有在底部
     */
    private boolean isListViewReachBottomEdge() {
        boolean result = false;
        if (mListView.getLastVisiblePosition() == mListView.getCount() - 1) {
            try {
                // getChildAt takes a visible-child index, so the adapter position is offset by the
                // first visible position; for example, first 5 and last 12 gives child 7.
                final View bottomChildView = mListView.getChildAt(mListView.getLastVisiblePosition() - mListView.getFirstVisiblePosition());
                if (null != bottomChildView) {
                    // The bottom counts as reached when the last row's bottom is at or above the
                    // list's height.
                    if (mListView.getHeight() >= bottomChildView.getBottom()) {
                        result = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    private void doDragForHeaderOrFooterView(float dy) {
        if (mIsStackFromTop) {
            doDragForHeader(dy);
        } else {
            doDragForFooter(dy);
        }
    }

    /**
     * Example with threshold 138: the offset is 140 and dy is 10, giving 150, then 150 - 7 = 143,
     * so past the threshold only 30% of a downward move applies. Upward moves are not damped, and
     * the offset stays within 0..800.
     */
    private void doDragForHeader(float dy) {
        mTranslationY += dy;
        if (mTranslationY < 0) {
            mTranslationY = 0;
        }
        if (mTranslationY >= mConditionHeight && dy > 0) {
            mTranslationY -= (dy * 0.7f);
        }
        if (mTranslationY >= mMaxTranslationHeight) {
            mTranslationY = mMaxTranslationHeight;
        }
        // The header follows the list from its parked position, for example -138 + 143 = 5.
        mHeadView.setTranslationY(-VIEW_SHIFT * mDensity + mTranslationY);
        mListView.setTranslationY(mTranslationY);
        mBackGroundView.setTranslationY(mTranslationY);
        doHeaderStateChanged();
    }

    private void doHeaderStateChanged() {
        // Between 0 and the threshold the controller shows the drag state, at or past it the
        // stretching state, and at exactly 0 neither.
        if (mTranslationY > 0 && mTranslationY < mConditionHeight) {
            mAnimationController.processDragState();
        }
        if (mTranslationY >= mConditionHeight) {
            mAnimationController.processDragStretchingState();
        }
    }

    /**
     * Mirrors the header drag with negative offsets, for example -140 + (-10) = -150, then -150 -
     * (-7) = -143, clamped to -800..0.
     */
    private void doDragForFooter(float dy) {
        mTranslationY += dy;
        if (mTranslationY > 0) {
            mTranslationY = 0;
        }
        if (mTranslationY <= mConditionHeight && dy < 0) {
            mTranslationY -= (dy * 0.7f);
        }
        if (mTranslationY <= -mMaxTranslationHeight) {
            mTranslationY = -mMaxTranslationHeight;
        }
        mFooterView.setTranslationY(VIEW_SHIFT * mDensity + mTranslationY);
        mListView.setTranslationY(mTranslationY);
        mBackGroundView.setTranslationY(mTranslationY);
        doFooterStateChanged();
    }

    private void doFooterStateChanged() {
        // Inside (threshold, 0) the controller shows the drag state, at or below the threshold the
        // stretching state.
        if (mTranslationY < 0 && mTranslationY > mConditionHeight) {
            mAnimationController.processDragState();
        }
        if (mTranslationY <= mConditionHeight) {
            mAnimationController.processDragStretchingState();
        }
    }

    /**
     * Enters the fling state first so touches are ignored while animating. A release within the
     * slop snaps to rest at once if the controller allows it; below the threshold it animates to
     * 0; at or past the threshold it animates to the loading offset VIEW_SHIFT*density.
     * canResetState is called only for releases within the slop.
     */
    private void doEventUpForHeader() {
        mDragState = DRAG_STATE_FLING;
        if (Math.abs(mTranslationY) <= mTouchSlop && mAnimationController.canResetState()) {
            mTranslationY = 0;
            mHeadView.setTranslationY(-VIEW_SHIFT * mDensity);
            mListView.setTranslationY(mTranslationY);
            mBackGroundView.setTranslationY(mTranslationY);
            mDragState = DRAG_STATE_IDLE;
        } else if (mTranslationY < mConditionHeight && mTranslationY > 0) {
            mAnimationController.processBackEventUp(mTranslationY, 0f);
        } else if (mTranslationY >= mConditionHeight) {
            mAnimationController.processBackLoadingEventUp(mTranslationY, VIEW_SHIFT * mDensity);
        } else {
            mDragState = DRAG_STATE_IDLE;
        }
    }

    /**
     * Footer mirror of the header release, with (threshold, 0) animating to 0 and at or below the
     * threshold animating to -VIEW_SHIFT*density.
     */
    private void doEventUpForFooter() {
        mDragState = DRAG_STATE_FLING;
        if (Math.abs(mTranslationY) <= mTouchSlop && mAnimationController.canResetState()) {
            mTranslationY = 0;
            mFooterView.setTranslationY(VIEW_SHIFT * mDensity);
            mListView.setTranslationY(mTranslationY);
            mBackGroundView.setTranslationY(mTranslationY);
            mDragState = DRAG_STATE_IDLE;
        } else if (mTranslationY > mConditionHeight && mTranslationY < 0) {
            mAnimationController.processBackEventUp(mTranslationY, 0f);
        } else if (mTranslationY <= mConditionHeight) {
            mAnimationController.processBackLoadingEventUp(mTranslationY, -VIEW_SHIFT * mDensity);
        } else {
            mDragState = DRAG_STATE_IDLE;
        }
    }

    private void doEventUpForHeaderOrFooterView() {
        if (mIsStackFromTop) {
            doEventUpForHeader();
        } else {
            doEventUpForFooter();
        }
    }

    /**
     * Clears the loading block, then lets the controller finish. For a bottom-stacked list it
     * jumps to the given position and then smooth-scrolls to it.
     */
    void stopLoading(int position, int size) {
        mIsLoading = false;
        mAnimationController.stopLoading(position, size);
        if (!mIsStackFromTop) {
            //already got data after load data
            mListView.setSelection(position);
            mListView.smoothScrollToPosition(position);
        }
    }

    void updateSyncTip(int currentSize, int total) {
        mAnimationController.updateSyncTip(currentSize, total);
    }

    /**
     * The value passed is an absolute offset from the animator, not a delta, so it replaces
     * mTranslationY.
     */
    @Override
    public void onScrollBackUpdate(float dy) {
        mTranslationY = dy;
        mListView.setTranslationY(mTranslationY);
        mBackGroundView.setTranslationY(mTranslationY);
        if (mIsStackFromTop) {
            mHeadView.setTranslationY(- VIEW_SHIFT * mDensity + mTranslationY);
        } else {
            mFooterView.setTranslationY(VIEW_SHIFT * mDensity + mTranslationY);
        }
    }

    @Override
    public void onScrollBackToLoadingUpdate(float dy) {
        // Same update as onScrollBackUpdate, used while animating toward the loading offset.
        mTranslationY = dy;
        mListView.setTranslationY(mTranslationY);
        mBackGroundView.setTranslationY(mTranslationY);
        if (mIsStackFromTop) {
            mHeadView.setTranslationY(mTranslationY - VIEW_SHIFT * mDensity);
        } else {
            mFooterView.setTranslationY(mTranslationY + VIEW_SHIFT * mDensity);
        }
    }

    @Override
    public void animationEnd() {
        // Ending the animation returns to idle, so onInterceptTouchEvent stops taking every event.
        mDragState = DRAG_STATE_IDLE;
    }

    @Override
    public void canLoadingData() {
        // The loading flag is set before the listener is called, so onTouchEvent ignores drags
        // from then on.
        mIsLoading = true;
        if (mListener != null) {
            mListener.canLoadingData();
        }
    }

    public void setLoadDataListener(CanLoadingDataListener listener) {
        mListener = listener;
    }

    public void startLoadingAnimation() {
        // Loading is marked only when the controller reports that the animation restarted.
        if (mAnimationController.reStartLoadingAnimation()) {
            mIsLoading = true;
        }
    }

    /**
     * Resets the header and the footer together, whichever is active, and cancels loading and any
     * fling.
     */
    public void hideHeaderOrFooter() {
        mIsLoading = false;
        mDragState = DRAG_STATE_IDLE;
        mTranslationY = 0;
        mHeadView.setTranslationY(mTranslationY - VIEW_SHIFT * mDensity);
        mFooterView.setTranslationY(mTranslationY + VIEW_SHIFT * mDensity);
        mListView.setTranslationY(mTranslationY);
        mBackGroundView.setTranslationY(mTranslationY);
        mAnimationController.reSetState();
    }

    public void setCanDragToSynchronization(boolean canDragToSynchronization) {
        mCanDragToSynchronization = canDragToSynchronization;
    }

    @Override
    public void onClick(View v) {
        // Header and footer share this handler, so both forward the same callback.
        if (mListener != null) {
            mListener.onHeadFooterClicked();
        }
    }

    /**
     * canLoadingData comes from the controller once a release reaches the loading position;
     * onHeadFooterClicked comes from a click on the header or footer.
     */
    public interface CanLoadingDataListener {
        void canLoadingData();

        void onHeadFooterClicked();
    }
}
