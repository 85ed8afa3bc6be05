/*
 * Turns vertical touch drags on a content view into a pull-down refresh gesture. A host view
 * forwards its intercept and touch events here, and a drag starts once the content can no longer
 * scroll up and the finger has passed a slop distance. While dragging, the content view and a
 * header view are shifted down together. The offset and drag state live in fields that the
 * animation controller also updates through listener callbacks while it animates the views back.
 * On release, a tiny pull snaps back, a partial pull animates to zero, and a pull past the header
 * height animates toward the loading position. While loading, touches are swallowed until
 * stopLoading or hideHeaderOrFooter clears the flag.
 */
package cn.dradaria.notepad.widget.refresh;

import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;

import cn.dradaria.notepad.utils.Logs;

/**
 * @Description Refresh event manager, handle the logic of drag
 */
public class NPRefreshEventHelper implements NPRefreshAnimationController.ScrollBackAnimationListener, View.OnClickListener {
    /**
     * Pixel distance the header must be pulled to reach the loading threshold; it equals the
     * header's hidden offset and is set in processViewVisible.
     */
    private float mConditionHeight;
    private static final String TAG = "NoteBookEventHelper";
    private static final int DRAG_STATE_IDLE = 1;
    private static final int DRAG_STATE_DRAGGING = 2;
    private static final int DRAG_STATE_FLING = 3;
    /**
     * Goes from IDLE to DRAGGING in processTouchSlop and to FLING on release. It returns to IDLE
     * when the animation ends, when a release needs no animation, on UP without a drag, or in
     * hideHeaderOrFooter.
     */
    private int mDragState = DRAG_STATE_IDLE;
    /**
     * Current downward offset of the content view in pixels; the header sits at this value minus
     * its hidden offset.
     */
    private float mTranslationY;
    private float mDensity;
    private boolean mIsBeingDragged;
    private static final int INVALID_POINTER_ID = -1;
    private int mActivePointerId = INVALID_POINTER_ID;
    /**
     * Upper clamp on mTranslationY in raw pixels, not scaled by density.
     */
    private float mMaxTranslationHeight = 100F * 8;
    /**
     * Signed finger movement summed since ACTION_DOWN; compared against mTouchSlop to decide when
     * a drag begins.
     */
    private float mTotalShift;
    private float mTouchSlop;
    private float mLastMotionY;
    private boolean mIsLoading;
    /**
     * When false, both touch handlers return false at once and the gesture stays with the content.
     */
    private boolean mCanDragToSynchronization = true;
    private CanLoadingDataListener mListener;
    private View mHeadView;
    private NPRefreshAnimationController mAnimationController;
    private View mContentView;
    private CanScrollVerticallyCallback canScrollVerticallyCallback;

    public interface CanLoadingDataListener {
        void canLoadingData();

        void onHeadFooterClicked();
    }

    /**
     * Header height in dp; multiplied by density it is both the header's hidden offset and the
     * loading threshold, e.g. 186 px at density 3.
     */
    private static final int VIEW_SHIFT = 62;

    public NPRefreshEventHelper(Context context, View headView, View contentView) {
        mDensity = context.getResources().getDisplayMetrics().density;
        // Slop is 6 dp, so 18 px at density 3.
        mTouchSlop = 6 * mDensity;
        mContentView = contentView;
        mHeadView = headView;
        mAnimationController = new NPRefreshAnimationController(context, mHeadView, false);
        mAnimationController.setBackAnimationListener(this);
        // Parks the header just above the content, hidden by exactly its own height.
        processViewVisible();
        mHeadView.setOnClickListener(this);
    }

    private void processViewVisible() {
        mHeadView.setVisibility(View.VISIBLE);
        mHeadView.setTranslationY(-VIEW_SHIFT * mDensity);
        mConditionHeight = VIEW_SHIFT * mDensity;
    }

    private void processTouchSlop() {

        // A drag may only begin when the content cannot scroll further up; otherwise the movement
        // belongs to the list.
        if (isListViewReachTopEdge()) {
            // From rest, the pull must exceed the slop downward because mTotalShift is signed,
            // e.g. 20 px down at density 3 passes 18.
            if (mTranslationY == 0 && mTotalShift > mTouchSlop) {
                mTotalShift = 0;
                mIsBeingDragged = true;
                mDragState = DRAG_STATE_DRAGGING;
                return;
            }
            // When the views are already shifted, e.g. caught mid-animation, isPCondition decides
            // instead, and in either direction.
            if (isPCondition()) {
                mTotalShift = 0;
                mIsBeingDragged = true;
                mDragState = DRAG_STATE_DRAGGING;
                return;
            }
        }
    }

    /**
     * With no callback set, the content counts as always at its top edge, so any pull qualifies.
     */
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
     * Only true while mTranslationY is nonzero. For the first listed model or SDK below 26 the
     * full slop is required; for the next two models or SDK above 26 one sixth of it (1 dp); for
     * any other model on SDK 26, any movement counts.
     */
    private boolean isPCondition() {
        if ("NX616J".equals(Build.MODEL) || Build.VERSION.SDK_INT < 26) {
            if (mTranslationY != 0 && Math.abs(mTotalShift) > mTouchSlop) {
                return true;
            }
        } else if ("NX629J".equals(Build.MODEL) || "NX563J".equals(Build.MODEL)) {
            if (mTranslationY != 0 && Math.abs(mTotalShift) > (mTouchSlop/6)) {
                return true;
            }
        } else if (Build.VERSION.SDK_INT > 26) {
            if (mTranslationY != 0 && Math.abs(mTotalShift) > (mTouchSlop/6)) {
                return true;
            }
        } else {
            if (mTranslationY != 0) {
                return true;
            }
        }
        return false;
    }

    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        if (!mCanDragToSynchronization) {
            return false;
        }
        // By operator precedence, a fling state intercepts every action, not only moves, so the
        // content gets no touches while the header animates.
        if ((action == MotionEvent.ACTION_MOVE) && (mIsBeingDragged) || DRAG_STATE_FLING == mDragState) {
            return true;
        }
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                mTotalShift = 0;
                mIsBeingDragged = false;
                // Baseline for yDiff; it follows the active pointer so switching fingers does not
                // cause a jump.
                mLastMotionY = ev.getY();
                mActivePointerId = ev.getPointerId(0);
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN: {
                final int index = ev.getActionIndex();
                mLastMotionY = ev.getY(index);
                mActivePointerId = ev.getPointerId(index);
                break;

            }
            case MotionEvent.ACTION_POINTER_UP: {
                onSecondaryPointerUp(ev);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (mActivePointerId == INVALID_POINTER_ID) {
                    break;
                }
                final int pointerIndex = ev.findPointerIndex(mActivePointerId);
                if (pointerIndex == -1) {
                    Logs.w(TAG, "Invalid pointerId=" + mActivePointerId + " in onInterceptTouchEvent");
                    break;
                }
                float y = ev.getY(pointerIndex);
                float yDiff = y - mLastMotionY;
                // Movement is summed here too, so a drag can be recognised and intercepted before
                // onTouchEvent sees the gesture.
                mTotalShift += yDiff;
                processTouchSlop();
                mLastMotionY = ev.getY(pointerIndex);
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                mIsBeingDragged = false;
                mActivePointerId = INVALID_POINTER_ID;
                mDragState = DRAG_STATE_IDLE;
                break;
        }
        // Returning true makes the host send the rest of the gesture to onTouchEvent.
        return mIsBeingDragged;
    }

    public boolean onTouchEvent(MotionEvent event) {

        if (!mCanDragToSynchronization) {
            return false;
        }
        // While loading, every event is consumed so the content cannot be dragged; once the offset
        // is back at zero the state becomes idle and the controller's canResetState is called.
        if (mIsLoading || (!mCanDragToSynchronization && mTranslationY == 0) ){
            if (mTranslationY == 0. ) {
                mDragState = DRAG_STATE_IDLE;
                mAnimationController.canResetState();
            }
            return true;
        }

        final int action = event.getActionMasked();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mTotalShift = 0;
                mIsBeingDragged = false;
                mLastMotionY = event.getY();
                mActivePointerId = event.getPointerId(0);
                break;
            case MotionEvent.ACTION_POINTER_DOWN: {
                final int index = event.getActionIndex();
                mActivePointerId = event.getPointerId(index);
                mLastMotionY = event.getY(index);
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                onSecondaryPointerUp(event);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // Moves during the release animation are swallowed so they cannot fight it.
                if (DRAG_STATE_FLING == mDragState) {
                    return true;
                }
                if (mActivePointerId == INVALID_POINTER_ID) {
                    return true;
                }
                final int pointerIndex = event.findPointerIndex(mActivePointerId);
                if (pointerIndex == -1) {
                    Logs.w(TAG, "Invalid pointerId=" + mActivePointerId + " in onTouchEvent");
                    return true;
                }
                float y = event.getY(pointerIndex);
                float yDiff = y - mLastMotionY;
                mTotalShift += yDiff;
                if (!mIsBeingDragged) {
                    processTouchSlop();
                }
                // mLastMotionY is advanced here only once a drag is active.
                if (mIsBeingDragged) {
                    doDragForHeaderOrFooterView(yDiff);
                    mLastMotionY = event.getY(pointerIndex);
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mActivePointerId = INVALID_POINTER_ID;
                // Only a real drag runs the release logic; a tap or plain scroll just returns to
                // idle.
                if (mIsBeingDragged) {
                    mIsBeingDragged = false;
                    doEventUpForHeaderOrFooterView();
                } else {
                    mDragState = DRAG_STATE_IDLE;
                }
                break;
        }
        return true;
    }

    private void onSecondaryPointerUp(MotionEvent ev) {
        // Reads the index of the pointer going up from the action bits.
        final int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK)
                >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        final int pointerId = ev.getPointerId(pointerIndex);
        if (pointerId == mActivePointerId) {
            // If the lifted finger was the tracked one, tracking moves to the other of indices 0
            // and 1, using its current y as the new baseline.
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            mLastMotionY = (int) ev.getY(newPointerIndex);
            mActivePointerId = ev.getPointerId(newPointerIndex);
        }
    }

    private void doDragForHeaderOrFooterView(float yDiff) {

        doDragForHeader(yDiff);

    }

    private void doDragForHeader(float yDiff) {

        // Offset is clamped at zero so the header never goes above hidden, then damped past the
        // threshold. At 186 px, a 10 px move gives 196, then 196 − 7 = 189, so only 30% of the
        // finger travel applies. Finally it is capped at mMaxTranslationHeight.
        mTranslationY += yDiff;
        if (mTranslationY < 0) {
            mTranslationY = 0;
        }
        if (mTranslationY >= mConditionHeight && yDiff > 0) {
            mTranslationY = mTranslationY - 0.7f * yDiff;
        }
        if (mTranslationY >= mMaxTranslationHeight) {
            mTranslationY = mMaxTranslationHeight;
        }
        // The header is shifted up by its own height so its bottom edge meets the content's top.
        mHeadView.setTranslationY(mTranslationY + (-VIEW_SHIFT * mDensity));
        mContentView.setTranslationY(mTranslationY);
        doHeaderStateChanged();
    }

    /**
     * Below the threshold the controller shows the pulling state, at or past it the stretching
     * state; at exactly zero neither is called.
     */
    private void doHeaderStateChanged() {
        if (mTranslationY > 0 && mTranslationY < mConditionHeight) {
            mAnimationController.processDragState();
        }

        if (mTranslationY >= mConditionHeight) {
            mAnimationController.processDragStretchingState();
        }
    }

    @SuppressWarnings("unused")
    private void doDragForFooter(float yDiff) {
        mTranslationY += yDiff;
        if (mTranslationY > 0) {
            mTranslationY = 0;
        }
        if (mTranslationY <= mConditionHeight && yDiff < 0) {
            mTranslationY = mTranslationY - 0.7f * yDiff;
        }
        if (mTranslationY <= -mMaxTranslationHeight) {
            mTranslationY = -mMaxTranslationHeight;
        }
        mContentView.setTranslationY(mTranslationY);
        doFooterStateChanged();
    }

    private void doFooterStateChanged() {
        if (mTranslationY < 0 && mTranslationY > mConditionHeight) {
            mAnimationController.processDragState();
        }
        if (mTranslationY <= mConditionHeight) {
            mAnimationController.processDragStretchingState();
        }
    }

    private void doEventUpForHeader() {
        // Set first so touches are swallowed until the chosen branch finishes.
        mDragState = DRAG_STATE_FLING;
        // A pull within the slop (18 px at density 3) snaps back with no animation. Short-circuit
        // evaluation means canResetState is only asked in that case, and a false answer falls
        // through to the branches below.
        if (Math.abs(mTranslationY) <= mTouchSlop && mAnimationController.canResetState()) {
            mTranslationY = 0;
            mHeadView.setTranslationY(-VIEW_SHIFT * mDensity);
            mContentView.setTranslationY(mTranslationY);
            mDragState = DRAG_STATE_IDLE;
            return;
        }
        // A partial pull animates back to 0; a pull at or past the threshold animates toward the
        // header height, where the header's own offset becomes zero.
        if (mTranslationY < mConditionHeight && mTranslationY > 0) {
            mAnimationController.processBackEventUp(mTranslationY, 0f);
        } else if (mTranslationY >= mConditionHeight) {
            mAnimationController.processBackLoadingEventUp(mTranslationY, VIEW_SHIFT * mDensity);
        } else {
            // Nothing is shifted, so no animation runs and the state goes straight back to idle.
            mDragState = DRAG_STATE_IDLE;
        }

    }

    private void doEventUpForHeaderOrFooterView() {
        doEventUpForHeader();

    }

    void stopLoading(String message, int type) {
        // Clearing the flag lets onTouchEvent handle drags again; the controller shows the
        // message.
        mIsLoading = false;
        mAnimationController.stopLoading(message, type);
    }

    void updateSyncTip(String message, int type) {
        mAnimationController.updateSyncTip(message, type);
    }

    @Override
    public void onScrollBackUpdate(float translationY) {
        // Called on back-animation frames; keeping mTranslationY in step lets a new drag resume
        // from the animated position.
        mTranslationY = translationY;
        mContentView.setTranslationY(translationY);
        mHeadView.setTranslationY(mTranslationY + (-VIEW_SHIFT * mDensity));
    }

    @Override
    public void onScrollBackToLoadingUpdate(float translationY) {

        mTranslationY = translationY;
        mContentView.setTranslationY(mTranslationY);
        mHeadView.setTranslationY(mTranslationY - (VIEW_SHIFT * mDensity));
    }

    @Override
    public void animationEnd() {
        // Ends the fling state so touches reach the content again.
        mDragState = DRAG_STATE_IDLE;
    }

    @Override
    public void canLoadingData() {
        // Blocks drags until stopLoading or hideHeaderOrFooter, then notifies the listener.
        mIsLoading = true;
        if (mListener != null) {
            mListener.canLoadingData();
        }
    }

    public void setLoadDataListener(CanLoadingDataListener listener) {
        mListener = listener;
    }

    public void startLoadingAnimation() {
        // The loading flag is set only if the controller reports that it restarted the animation.
        if (mAnimationController.reStartLoadingAnimation()) {
            mIsLoading = true;
        }
    }

    public void hideHeaderOrFooter() {
        // Resets offset, state and flags at once, with no animation.
        mIsLoading = false;
        mDragState = DRAG_STATE_IDLE;
        mTranslationY = 0;
        mHeadView.setTranslationY(-VIEW_SHIFT * mDensity);
        mContentView.setTranslationY(mTranslationY);
        mAnimationController.reSetState();
    }

    public void setCanDragToSynchronization(boolean can) {
        mCanDragToSynchronization = can;
    }

    @Override
    public void onClick(View v) {
        if (mListener != null) {
            mListener.onHeadFooterClicked();
        }
    }

    public void setCanScrollVerticallyCallback(CanScrollVerticallyCallback canScrollVerticallyCallback) {
        this.canScrollVerticallyCallback = canScrollVerticallyCallback;
    }

    public interface CanScrollVerticallyCallback {
        boolean canScrollVertically(int direction);
    }
}
