/*
 * Turns vertical touch drags into a pull-to-refresh gesture: once the content cannot scroll
 * further up, a downward drag moves the content view and a header view down together, and
 * releasing either snaps them back or hands the position to an animation controller.
 * onInterceptTouchEvent and onTouchEvent share the drag state, the active pointer, the last Y and
 * the accumulated shift, so the host should route both calls here for the same gesture. The
 * controller reports animated offsets back through the scroll-back listener methods, and its
 * canLoadingData callback marks loading and notifies the registered listener. stopLoading and
 * hideHeaderOrFooter clear the loading flag again.
 */
package com.talletia.aigccommonui.view.refresh;

import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;

import com.talletia.aigccommonui.util.Logs;

public class NPRefreshEventHelper implements NPRefreshAnimationController.ScrollBackAnimationListener,
    View.OnClickListener {
    private static final String TAG = "NoteBookEventHelper";

    /**
     * IDLE means no gesture is in progress, DRAGGING is set once the slop test passes, and FLING
     * is set on release while the controller animates; while FLING, both handlers consume events.
     */
    private static final int DRAG_STATE_IDLE = 1;
    private static final int DRAG_STATE_DRAGGING = 2;
    private static final int DRAG_STATE_FLING = 3;
    private static final int INVALID_POINTER_ID = -1;

    /**
     * Measured in dp and multiplied by density: the header rests shifted up by this amount, and
     * the same distance is the drag threshold; with density 3 the header rests at -111 px and the
     * threshold is 111 px.
     */
    private static final int VIEW_SHIFT = 37;
    /**
     * the density of the screen
     */
    private float mDensity;
    /**
     * mDragState
     */
    private int mDragState = DRAG_STATE_IDLE;
    /**
     * mActivePointerId
     */
    private int mActivePointerId = INVALID_POINTER_ID;
    /**
     * the max pulling distance
     */
    private float mMaxTranslationHeight = 800f;
    /**
     * listener
     */
    private CanLoadingDataListener mListener;
    /**
     * translationY
     */
    private float mTranslationY;
    /**
     * mIsLoading
     */
    private boolean mIsLoading;
    /**
     * mIsBeingDragged
     */
    private boolean mIsBeingDragged;
    /**
     * Y of the active pointer from an earlier event, used to compute each move delta.
     */
    private float mLastMotionY;
    private float mTouchSlop;
    /**
     * Sum of move deltas since ACTION_DOWN or since the drag began; it is compared against the
     * touch slop.
     */
    private float mTotalShift;
    /**
     * Translation at which dragging switches to the stretching state and release starts the
     * loading animation.
     */
    private float mConditionHeight;
    private View mHeadView;
    private View mContentView;
    private NPRefreshAnimationController mAnimationController;
    /**
     * When false, both handlers return false at once and every event passes through untouched.
     */
    private boolean mCanDragToSynchronization = true;
    /**
     * Optional; while null, both edge checks report the edge as reached.
     */
    private CanScrollVerticallyCallback canScrollVerticallyCallback;

    /**
     * construction
     *
     * @param context     context
     * @param headView    head
     * @param contentView content view
     */
    public NPRefreshEventHelper(Context context, View headView, View contentView) {
        mDensity = context.getResources().getDisplayMetrics().density;
        // Slop is 6 dp, for example 16.5 px at density 2.75.
        mTouchSlop = mDensity * 6;
        mContentView = contentView;
        mHeadView = headView;
        mAnimationController = new NPRefreshAnimationController(context, mHeadView,
            false);
        mAnimationController.setBackAnimationListener(this);
        // Places the header at its resting offset before any touch arrives.
        processViewVisible();
        mHeadView.setOnClickListener(this);
    }

    private void processViewVisible() {
        mHeadView.setVisibility(View.VISIBLE);
        mHeadView.setTranslationY((0 - VIEW_SHIFT) * mDensity);
        mConditionHeight = VIEW_SHIFT * mDensity;
    }

    /**
     * Determination is beingDraging.
     */
    private void processTouchSlop() {
        // A drag can only begin while the content is at its top edge.
        if (!isListViewReachTopEdge()) {
            return;
        }

        // At rest the total shift must exceed the slop in the downward (positive) direction; when
        // the views are already offset, isPCondition decides instead. The shift is cleared so it
        // counts from the start of the drag.
        if ((mTranslationY == 0 && mTotalShift > mTouchSlop) || isPCondition()) {
            mTotalShift = 0;
            mIsBeingDragged = true;
            mDragState = DRAG_STATE_DRAGGING;
        }
    }

    private boolean isListViewReachTopEdge() {
        if (canScrollVerticallyCallback != null) {
            return !canScrollVerticallyCallback.canScrollVertically(-1);
        }
        return true;
    }

    private boolean isListViewReachBottomEdge() {
        if (canScrollVerticallyCallback != null) {
            return !canScrollVerticallyCallback.canScrollVertically(1);
        }
        return true;
    }

    /**
     * Applies only while the views are offset; the threshold depends on Build.MODEL and the API
     * level: the full slop for some models or below API 26, a sixth of it for other models or
     * above API 26, and any movement on API 26. With density 3 that is 18 px or 3 px, and Math.abs
     * lets upward moves count too.
     */
    private boolean isPCondition() {
        if ("NX616J".equals(Build.MODEL) || Build.VERSION.SDK_INT < 26) {
            return (mTranslationY != 0) && (Math.abs(mTotalShift) > mTouchSlop);
        }
        if ("NX629J".equals(Build.MODEL) || "NX563J".equals(Build.MODEL)) {
            return (mTranslationY != 0) && (Math.abs(mTotalShift) > mTouchSlop / 6);
        }
        if (Build.VERSION.SDK_INT > 26) {
            return (mTranslationY != 0) && (Math.abs(mTotalShift) > mTouchSlop / 6);
        }
        return (mTranslationY != 0);
    }

    /**
     * onInterceptTouchEvent
     *
     * @param ev MotionEvent
     * @return boolean
     */
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        if (!mCanDragToSynchronization) {
            return false;
        }
        // Once a drag has started, moves are taken from the child without further checks.
        if ((action == MotionEvent.ACTION_MOVE) && (mIsBeingDragged)) {
            return true;
        }
        // During the release animation every event is intercepted so the child cannot disturb it.
        if (mDragState == DRAG_STATE_FLING) {
            return true;
        }
        // Masking strips the pointer index bits so pointer down and up actions match their cases.
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Remember where the motion event started
                mTotalShift = 0.0f;
                mIsBeingDragged = false;
                mLastMotionY = ev.getY();
                // Only this pointer's Y is followed, so a second finger does not cause jumps.
                mActivePointerId = ev.getPointerId(0);
                break;
            case MotionEvent.ACTION_MOVE:
                if (mActivePointerId == INVALID_POINTER_ID) {
                    break;
                }
                final int pointerIndex = ev.findPointerIndex(mActivePointerId);
                // findPointerIndex returns -1 when the tracked pointer is not in this event.
                if (pointerIndex == -1) {
                    Logs
                        .w(TAG, "Invalid pointerId=" + mActivePointerId + " in onInterceptTouchEvent");
                    break;
                }

                final float y = ev.getY(pointerIndex);
                final float dy = y - mLastMotionY;
                mTotalShift += dy;
                processTouchSlop();
                // Here the baseline moves on every event, so each dy is the step since the
                // previous move.
                mLastMotionY = ev.getY(pointerIndex);

                break;

            case MotionEvent.ACTION_POINTER_DOWN: {
                final int index = ev.getActionIndex();
                // The new finger becomes the active one and its Y becomes the baseline, so the
                // next delta does not jump.
                mLastMotionY = ev.getY(index);
                mActivePointerId = ev.getPointerId(index);
                break;
            }
            case MotionEvent.ACTION_POINTER_UP:
                onSecondaryPointerUp(ev);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Release the drag
                mIsBeingDragged = false;
                mActivePointerId = INVALID_POINTER_ID;
                mDragState = DRAG_STATE_IDLE;
                break;
            default:
                break;
        }

        /* Return true to intercept the motion events if we're being dragged */
        return mIsBeingDragged;
    }

    /**
     * onTouchEvent
     *
     * @param ev MotionEvent
     * @return boolean
     */
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mCanDragToSynchronization) {
            return false;
        }
        // While loading, consume touch events without dragging
        if (mIsLoading || (!mCanDragToSynchronization && mTranslationY == 0)) {
            // While loading, touches are swallowed; if the views have already returned to zero,
            // the state goes back to idle and the controller is asked canResetState.
            if (mTranslationY == 0) {
                mDragState = DRAG_STATE_IDLE;
                mAnimationController.canResetState();
            }
            return true;
        }
        final int action = ev.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mTotalShift = 0.0f;
                mIsBeingDragged = false;
                mLastMotionY = ev.getY();
                mActivePointerId = ev.getPointerId(0);
                break;
            case MotionEvent.ACTION_MOVE: {
                // Moves during the release animation are consumed without moving the views.
                if (mDragState == DRAG_STATE_FLING) {
                    return true;
                }
                if (mActivePointerId == INVALID_POINTER_ID) {
                    return true;
                }
                final int pointerIndex = ev.findPointerIndex(mActivePointerId);
                if (pointerIndex == -1) {
                    Logs.w(TAG, "Invalid pointerId=" + mActivePointerId + " in onTouchEvent");
                    break;
                }

                final float y = ev.getY(pointerIndex);
                final float dy = y - mLastMotionY;
                mTotalShift += dy;
                // Until the drag starts, mLastMotionY stays at the down position, so each dy is
                // measured from there; moves at +5 and then +10 add 5 + 10 = 15 to mTotalShift.
                if (!mIsBeingDragged) {
                    processTouchSlop();
                }
                if (mIsBeingDragged) {
                    // The move that crosses the threshold is applied as well, and only from then
                    // on does the baseline follow each event.
                    doDragForHeaderOrFooterView(dy);
                    mLastMotionY = ev.getY(pointerIndex);
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN: {
                final int index = ev.getActionIndex();
                mActivePointerId = ev.getPointerId(index);
                mLastMotionY = ev.getY(index);
                break;
            }
            case MotionEvent.ACTION_POINTER_UP:
                onSecondaryPointerUp(ev);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                mActivePointerId = INVALID_POINTER_ID;
                if (mIsBeingDragged) {
                    mIsBeingDragged = false;
                    // A finished drag is passed to the release logic, which may start an animation
                    // and set FLING; otherwise the state returns to idle.
                    doEventUpForHeaderOrFooterView();
                } else {
                    mDragState = DRAG_STATE_IDLE;
                }

                break;
            default:
                // Any other action is consumed unchanged.
                return true;
        }
        return true;
    }

    private void onSecondaryPointerUp(MotionEvent ev) {
        // Extracts the index of the pointer that lifted from the action bits.
        final int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >>
            MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        final int pointerId = ev.getPointerId(pointerIndex);
        if (pointerId == mActivePointerId) {
            // This was our active pointer going up. Choose a new
            // active pointer and adjust accordingly.
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            mLastMotionY = (int) ev.getY(newPointerIndex);
            mActivePointerId = ev.getPointerId(newPointerIndex);
        }
    }

    private void doDragForHeaderOrFooterView(float dy) {
        doDragForHeader(dy);
    }

    private void doDragForHeader(float dy) {
        // Translation is clamped at zero, so the content never moves above its resting place.
        mTranslationY += dy;
        if (mTranslationY < 0) {
            mTranslationY = 0;
        }
        // Past the threshold, downward steps are damped to 30%: with a threshold of 111, 110 + 10
        // = 120, then 120 - 7 = 113.
        if (mTranslationY >= mConditionHeight && dy > 0) {
            mTranslationY -= dy * 0.7f;
        }
        // Raw pixel cap, 800 unless changed; it is not scaled by density.
        if (mTranslationY >= mMaxTranslationHeight) {
            mTranslationY = mMaxTranslationHeight;
        }
        // The header keeps its resting offset plus the same translation, so it moves together with
        // the content.
        mHeadView.setTranslationY((0 - VIEW_SHIFT) * mDensity + mTranslationY);
        mContentView.setTranslationY(mTranslationY);
        doHeaderStateChanged();
    }

    private void doHeaderStateChanged() {
        // Below the threshold the controller shows the drag state; at or past it, the stretching
        // state; at zero nothing changes.
        if ((mTranslationY > 0) && (mTranslationY < mConditionHeight)) {
            // 上动作处理状态
            mAnimationController.processDragState();
        }
        if (mTranslationY >= mConditionHeight) {
            // 下动作处理状态
            mAnimationController.processDragStretchingState();
        }
    }

    private void doDragForFooter(float dy) {
        // Mirrors the header logic for upward pulls: translation stays at or below zero and no
        // lower than -mMaxTranslationHeight, and only the content view moves.
        mTranslationY += dy;
        if (mTranslationY > 0) {
            mTranslationY = 0;
        }
        if (mTranslationY <= mConditionHeight && dy < 0) {
            mTranslationY -= dy * 0.7f;
        }
        if (mTranslationY <= -mMaxTranslationHeight) {
            mTranslationY = -mMaxTranslationHeight;
        }
        mContentView.setTranslationY(mTranslationY);
        doFooterStateChanged();
    }

    private void doFooterStateChanged() {
        if ((mTranslationY < 0) && (mTranslationY > mConditionHeight)) {
            // 上动作处理状态
            mAnimationController.processDragState();
        }
        if (mTranslationY <= mConditionHeight) {
            // 下动作处理状态
            mAnimationController.processDragStretchingState();
        }
    }

    private void doEventUpForHeader() {
        // FLING is set first so touches are consumed while any animation runs; animationEnd clears
        // it.
        mDragState = DRAG_STATE_FLING;
        // Within the slop, and only if the controller allows a reset, the views snap back at once
        // without animation.
        if (Math.abs(mTranslationY) <= mTouchSlop && mAnimationController.canResetState()) {
            // Header或Footer在初始位置且处于初始状态时，直接重置状态
            mTranslationY = 0;
            mHeadView.setTranslationY((0 - VIEW_SHIFT) * mDensity);
            mContentView.setTranslationY(mTranslationY);
            mDragState = DRAG_STATE_IDLE;
        } else if (mTranslationY < mConditionHeight && mTranslationY > 0) {
            mAnimationController.processBackEventUp(mTranslationY, 0.0f);
        } else if (mTranslationY >= mConditionHeight) {
            // Animates to the loading offset; there the header translation is -shift + shift = 0,
            // its unshifted position.
            mAnimationController.processBackLoadingEventUp(mTranslationY, VIEW_SHIFT * mDensity);
        } else {
            mDragState = DRAG_STATE_IDLE;
        }
    }

    private void doEventUpForHeaderOrFooterView() {
        doEventUpForHeader();
    }

    /**
     * stopLoading
     *
     * @param tip      String
     * @param syncFlag int
     */
    void stopLoading(String tip, int syncFlag) {
        // Clearing the flag lets touches drag again.
        mIsLoading = false;
        mAnimationController.stopLoading(tip, syncFlag);
    }

    /**
     * updateSyncTip
     *
     * @param tip      String
     * @param syncFlag int
     */
    void updateSyncTip(String tip, int syncFlag) {
        mAnimationController.updateSyncTip(tip, syncFlag);
    }

    @Override
    public void onScrollBackUpdate(float value) {
        // Driven by the controller on each frame; it keeps mTranslationY in step so a new drag
        // continues from the animated position.
        mTranslationY = value;
        mContentView.setTranslationY(value);
        mHeadView.setTranslationY((0 - VIEW_SHIFT) * mDensity + mTranslationY);
    }

    @Override
    public void onScrollBackToLoadingUpdate(float value) {
        mTranslationY = value;
        mContentView.setTranslationY(value);
        // Same header placement as onScrollBackUpdate, written as value minus the shift.
        mHeadView.setTranslationY(mTranslationY - VIEW_SHIFT * mDensity);
    }

    @Override
    public void animationEnd() {
        // Ends FLING so the handlers process events again.
        mDragState = DRAG_STATE_IDLE;
    }

    @Override
    public void canLoadingData() {
        // The flag is set before notifying, so touches are swallowed while data loads.
        mIsLoading = true;
        if (mListener != null) {
            mListener.canLoadingData();
        }
    }

    /**
     * setLoadDataListener
     *
     * @param listener CanLoadingDataListener
     */
    public void setLoadDataListener(CanLoadingDataListener listener) {
        mListener = listener;
    }

    public void startLoadingAnimation() {
        // Loading is marked only when the controller reports that it restarted the animation.
        if (mAnimationController.reStartLoadingAnimation()) {
            mIsLoading = true;
        }
    }

    public void hideHeaderOrFooter() {
        // Puts both views back to rest immediately and resets the controller, with no animation.
        mIsLoading = false;
        mDragState = DRAG_STATE_IDLE;
        mTranslationY = 0;
        mHeadView.setTranslationY((0 - VIEW_SHIFT) * mDensity);
        mContentView.setTranslationY(mTranslationY);
        mAnimationController.reSetState();
    }

    /**
     * setCanDragToSynchronization
     *
     * @param value boolean
     */
    public void setCanDragToSynchronization(boolean value) {
        mCanDragToSynchronization = value;
    }

    /**
     * CanLoadingDataListener
     *
     */
    public interface CanLoadingDataListener {
        /**
         *  onHeadFooterClicked
         */
        void onHeadFooterClicked();

        /**
         * can loading data
         */
        void canLoadingData();
    }

    @Override
    public void onClick(View view) {
        // A click on the header is forwarded to the listener, if one is set.
        if (mListener != null) {
            mListener.onHeadFooterClicked();
        }
    }

    /**
     * Lets the host report whether the content can still scroll; -1 checks upward and 1 checks
     * downward.
     */
    public void setCanScrollVerticallyCallback(CanScrollVerticallyCallback canScrollVerticallyCallback) {
        this.canScrollVerticallyCallback = canScrollVerticallyCallback;
    }

    public interface CanScrollVerticallyCallback {
        boolean canScrollVertically(int direction);
    }
}
