/*
 * Turns vertical drags on a RecyclerView into a pull-to-sync gesture: when the list sits at its
 * top edge (or its bottom edge in bottom-stacked mode) and the finger passes a slop, the list, a
 * background view and a header (or footer) move together by a damped offset. onInterceptTouchEvent
 * and onTouchEvent share the pointer tracking, the accumulated shift and the drag state; the first
 * decides when to claim the gesture and the second moves the views. On release the offset goes to
 * NotePadSyncAnimationController, which animates it back and reports each frame through
 * ScrollBackAnimationListener so the views stay in step. When the controller reports that data can
 * load, a loading flag blocks dragging until stopLoading or hideHeaderOrFooter clears it.
 */
package cn.dradaria.notepad.cloud.anim;

import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import cn.dradaria.notepad.utils.Logs;

@Deprecated
public class NotePadSyncEventHelperByRecycle implements NotePadSyncAnimationController.ScrollBackAnimationListener,
        View.OnClickListener {
    private static final String TAG = "NoteBookEventHelper";
    /**
     * Distance in dp, multiplied by density to get pixels: the header is parked this far above its
     * place, the footer this far below, and the same distance is the release threshold; at density
     * 3 it is 138 px.
     */
    private static final int VIEW_SHIFT = 46;

    /**
     * DRAGGING is set once the slop is passed; FLING runs from release until the controller calls
     * animationEnd.
     */
    private static final int DRAG_STATE_IDLE = 1;
    private static final int DRAG_STATE_DRAGGING = 2;
    private static final int DRAG_STATE_FLING = 3;
    private static final int INVALID_POINTER_ID = -1;
    /**
     * Y of the active pointer at the last processed move, used to compute per-event deltas.
     */
    private float mLastMotionY;
    /**
     * Signed sum of deltas since ACTION_DOWN or since the drag started; positive means the finger
     * moved down.
     */
    private float mTotalShift;
    private RecyclerView mRecycleView;
    private View mHeadView;
    private View mFooterView;
    private View mBackGroundView;
    private NotePadSyncAnimationController mAnimationController;
    private float mDensity;
    /**
     * Offset applied to the list and background: kept at zero or above in top mode and at zero or
     * below in bottom mode, capped at mMaxTranslationHeight.
     */
    private float mTranslationY;
    private float mTouchSlop;
    private boolean mIsStackFromTop;
    private boolean mIsBeingDragged;
    /**
     * Signed release threshold: +VIEW_SHIFT*density in top mode and negative in bottom mode.
     */
    private float mConditionHeight;
    private int mDragState = DRAG_STATE_IDLE;
    private int mActivePointerId = INVALID_POINTER_ID;
    private boolean mIsLoading;
    /**
     * Cap in raw pixels, not scaled by density.
     */
    private float mMaxTranslationHeight = 800;
    private CanLoadingDataListener mListener;
    /**
     * When false, a drag cannot start from rest, but a view that is already offset can still be
     * moved.
     */
    private boolean mCanDragToSynchronization = true;


    /**
     * Starts in top mode; clicks on either the header or the footer reach onClick.
     */
    public NotePadSyncEventHelperByRecycle(Context context, RecyclerView listView, View headView, View footerView, View backGroundView) {
        mDensity = context.getResources().getDisplayMetrics().density;
        mTouchSlop = 6 * mDensity;
        mRecycleView = listView;
        mHeadView = headView;
        mFooterView = footerView;
        mBackGroundView = backGroundView;
        mIsStackFromTop = true;
        mAnimationController = new NotePadSyncAnimationController(context, mHeadView, false);
        mAnimationController.setBackAnimationListener(this);
        processViewVisible();
        mHeadView.setOnClickListener(this);
        mFooterView.setOnClickListener(this);
    }

    /**
     * Shows only the view for the current mode, parks it just off-screen and gives the threshold
     * the sign for that direction.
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
     * Builds a new controller around the footer (with its flag true) in bottom mode, or around the
     * header in top mode, and registers this listener on that new instance.
     */
    void setIsStackFromBottom(Context context, boolean stackFromBottom) {
        mIsStackFromTop = !stackFromBottom;
        if (mIsStackFromTop) {
            mAnimationController = new NotePadSyncAnimationController(context, mHeadView, false);
        } else {
            mAnimationController = new NotePadSyncAnimationController(context, mFooterView, true);
        }
        mAnimationController.setBackAnimationListener(this);
        processViewVisible();
    }

    /**
     * Starts a drag when the views are at rest, the list is at the matching edge and the total
     * shift has passed the slop in the direction that pulls the header or footer into view, or
     * when isPCondition allows it; the shift is reset so later sums count from the drag start.
     */
    private void processTouchSlop() {
        if (mIsStackFromTop) {
            if ((mTranslationY == 0 && isListViewReachTopEdge() && mTotalShift > mTouchSlop) || isPCondition()) {
                mTotalShift = 0;
                mIsBeingDragged = true;
                mDragState = DRAG_STATE_DRAGGING;
            }
        } else {
            if ((mTranslationY == 0 && isListViewReachBottomEdge() && mTotalShift < -mTouchSlop) || isPCondition()) {
                mIsBeingDragged = true;
                mTotalShift = 0;
                mDragState = DRAG_STATE_DRAGGING;
            }
        }
    }

    /**
     * True only when the views are already offset; the movement needed depends on the device. With
     * density 3 the slop is 18 px: models NX616J or SDK below O need over 18 px, models NX629J and
     * NX563J, or any SDK above O, need over 3 px, and any other model on SDK O needs no movement.
     */
    private boolean isPCondition() {
        if ("NX616J".equals(Build.MODEL)||Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return mTranslationY != 0 && (Math.abs(mTotalShift) > mTouchSlop);
        }
        if ("NX629J".equals(Build.MODEL) || "NX563J".equals(Build.MODEL)) {
            return mTranslationY != 0 && Math.abs(mTotalShift) > (mTouchSlop / 6);
        } else {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
                return mTranslationY != 0 && Math.abs(mTotalShift) > (mTouchSlop / 6);
            } else {
                return mTranslationY != 0;
            }
        }
    }

    /**
     * Returns true to take the gesture away from the list once a drag has started, or while a
     * release animation is running.
     */
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        if ((action == MotionEvent.ACTION_MOVE) && (mIsBeingDragged)) { // avoid getting pointer index
            return true;
        }

        // During FLING every event is claimed, so the list cannot scroll while the offset
        // animates.
        if (mDragState == DRAG_STATE_FLING) {
            return true;
        }

        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_MOVE:
                if (mActivePointerId != INVALID_POINTER_ID) {
                    final int pointerIndex = ev.findPointerIndex(mActivePointerId);
                    if (pointerIndex == -1) {
                        Logs.w(TAG, "Invalid pointerId=" + mActivePointerId + " in onInterceptTouchEvent");
                    } else {
                        // The delta is added to the total; processTouchSlop may set
                        // mIsBeingDragged, which becomes the return value.
                        float moreMargin = ev.getY(pointerIndex) - mLastMotionY;
                        mTotalShift = mTotalShift + moreMargin;
                        processTouchSlop();
                        mLastMotionY = ev.getY(pointerIndex);
                    }
                }
                break;
            case MotionEvent.ACTION_DOWN:
                mTotalShift = 0;
                mIsBeingDragged = false;
                mLastMotionY = ev.getY();
                // The first pointer becomes the tracked one.
                mActivePointerId = ev.getPointerId(0);

                break;
            // The gesture ends without a drag, so all tracking is cleared.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsBeingDragged = false;
                mActivePointerId = INVALID_POINTER_ID;
                mDragState = DRAG_STATE_IDLE;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                onSecondaryPointerUp(ev);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Transfer tracking to the new pointer
                final int index = ev.getActionIndex();
                mLastMotionY = ev.getY(index);
                mActivePointerId = ev.getPointerId(index);
                break;
        }
        return mIsBeingDragged;
    }

    /**
     * Consumes every event. While loading, or when sync dragging is off and the views are at rest,
     * events are dropped; at rest the state goes back to idle and the controller's canResetState
     * is called, with its result ignored.
     */
    public boolean onTouchEvent(MotionEvent event) {
        if (mIsLoading || (!mCanDragToSynchronization && mTranslationY==0) ) {
            if (mTranslationY == 0) {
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
            case MotionEvent.ACTION_MOVE:
                // Moves during the release animation are ignored.
                if (mDragState == DRAG_STATE_FLING) {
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
                final float moreDelta = event.getY(pointerIndex) - mLastMotionY;
                mTotalShift = mTotalShift + moreDelta;
                // The slop is checked only until the drag starts; after that each delta moves the
                // views.
                if (!mIsBeingDragged) {
                    processTouchSlop();
                }
                if (mIsBeingDragged) {
                    doDragForHeaderOrFooterView(moreDelta);
                    mLastMotionY = event.getY(pointerIndex);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mActivePointerId = INVALID_POINTER_ID;
                // Only a real drag hands off to release handling; otherwise the state just returns
                // to idle.
                if (mIsBeingDragged) {
                    mIsBeingDragged = false;
                    doEventUpForHeaderOrFooterView();
                } else {
                    mDragState = DRAG_STATE_IDLE;
                }
                break;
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
     * If the lifted pointer was the tracked one, tracking moves to the other of the first two
     * pointers so the delta stays continuous.
     */
    private void onSecondaryPointerUp(MotionEvent ev) {
        final int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        final int pointerId = ev.getPointerId(pointerIndex);
        if (pointerId == mActivePointerId) {
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            mLastMotionY = (int) ev.getY(newPointerIndex);
            mActivePointerId = ev.getPointerId(newPointerIndex);
        }
    }

    private boolean isListViewReachTopEdge() {
        // canScrollVertically(-1) is false when the list cannot scroll further up, so it is at its
        // top.
        return !mRecycleView.canScrollVertically(-1);
    }

    private boolean isListViewReachBottomEdge() {
        return !mRecycleView.canScrollVertically(1);
    }

    private void doDragForHeaderOrFooterView(float moreDelta) {
        if (mIsStackFromTop) {
            doDragForHeader(moreDelta);
        } else {
            doDragForFooter(moreDelta);
        }
    }

    /**
     * Downward moves that end at or past the threshold keep only 30% of their delta. At density 3
     * (threshold 138): 130 + 20 = 150, which is at least 138, so 150 - 14 = 136. Upward moves
     * apply in full, and the result is clamped to 0..800. The header offset -138 + mTranslationY
     * puts it fully in view when the list offset equals the threshold.
     */
    private void doDragForHeader(float moreDelta) {
        mTranslationY += moreDelta;
        if (mTranslationY < 0) {
            mTranslationY = 0;
        }
        if (mTranslationY >= mConditionHeight && moreDelta > 0) {
            mTranslationY = mTranslationY - moreDelta * 0.7f;
        }
        if (mTranslationY >= mMaxTranslationHeight) {
            mTranslationY = mMaxTranslationHeight;
        }
        mHeadView.setTranslationY(-VIEW_SHIFT * mDensity + mTranslationY);
        mRecycleView.setTranslationY(mTranslationY);
        mBackGroundView.setTranslationY(mTranslationY);
        doHeaderStateChanged();
    }

    /**
     * Below the threshold the controller shows its drag state; at or past it, its stretching
     * state.
     */
    private void doHeaderStateChanged() {
        if (mTranslationY > 0 && mTranslationY < mConditionHeight) {
            mAnimationController.processDragState();
        }
        if (mTranslationY >= mConditionHeight) {
            mAnimationController.processDragStretchingState();
        }
    }

    /**
     * Mirror of doDragForHeader with the signs flipped: clamped to -800..0, and upward moves past
     * the negative threshold are damped to 30%.
     */
    private void doDragForFooter(float moreDelta) {
        mTranslationY += moreDelta;
        if (mTranslationY > 0) {
            mTranslationY = 0;
        }
        if (mTranslationY <= mConditionHeight && moreDelta < 0) {
            mTranslationY = mTranslationY - moreDelta * 0.7f;
        }
        if (mTranslationY <= -mMaxTranslationHeight) {
            mTranslationY = -mMaxTranslationHeight;
        }
        mFooterView.setTranslationY(VIEW_SHIFT * mDensity + mTranslationY);
        mRecycleView.setTranslationY(mTranslationY);
        mBackGroundView.setTranslationY(mTranslationY);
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

    /**
     * FLING is set first and stays until the controller calls animationEnd. An offset within the
     * slop snaps to rest at once if the controller allows a reset. Below the threshold the offset
     * animates back to 0; at or past it, to VIEW_SHIFT*density, where the header is fully shown.
     * The last branch covers an offset of zero whose reset was refused.
     */
    private void doEventUpForHeader() {
        mDragState = DRAG_STATE_FLING;
        if (Math.abs(mTranslationY) <= mTouchSlop && mAnimationController.canResetState()) {
            mTranslationY = 0;
            mHeadView.setTranslationY(-VIEW_SHIFT * mDensity);
            mRecycleView.setTranslationY(mTranslationY);
            mBackGroundView.setTranslationY(mTranslationY);
            mDragState = DRAG_STATE_IDLE;
        } else {
            if (mTranslationY < mConditionHeight && mTranslationY > 0) {
                mAnimationController.processBackEventUp(mTranslationY, 0);
            } else if (mTranslationY >= mConditionHeight) {
                mAnimationController.processBackLoadingEventUp(mTranslationY, VIEW_SHIFT * mDensity);
            } else {
                mDragState = DRAG_STATE_IDLE;
            }
        }
    }

    /**
     * Mirror of doEventUpForHeader for the footer, with negative offsets and a negative loading
     * position.
     */
    private void doEventUpForFooter() {
        mDragState = DRAG_STATE_FLING;
        if (Math.abs(mTranslationY) <= mTouchSlop && mAnimationController.canResetState()) {
            mTranslationY = 0;
            mFooterView.setTranslationY(VIEW_SHIFT * mDensity);
            mRecycleView.setTranslationY(mTranslationY);
            mBackGroundView.setTranslationY(mTranslationY);
            mDragState = DRAG_STATE_IDLE;
        } else {
            if (mTranslationY > mConditionHeight && mTranslationY < 0) {
                mAnimationController.processBackEventUp(mTranslationY, 0);
            } else if (mTranslationY <= mConditionHeight) {
                mAnimationController.processBackLoadingEventUp(mTranslationY, -VIEW_SHIFT * mDensity);
            } else {
                mDragState = DRAG_STATE_IDLE;
            }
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
     * In bottom mode the list is scrolled to item current: if it is on screen, smoothScrollBy its
     * top aligns it with the list's top edge; for example, with first visible 10 and current 12 it
     * uses child 2. Otherwise smoothScrollToPosition brings it into view.
     */
    void stopLoading(int current, int max) {
        mIsLoading = false;
        mAnimationController.stopLoading(current, max);
        if (!mIsStackFromTop) {
            int mFirstVisibleItemPosition = mRecycleView.getChildLayoutPosition(mRecycleView.getChildAt(0));
            int mLastVisibleItemPosition = mRecycleView.getChildLayoutPosition(mRecycleView.getChildAt(mRecycleView.getChildCount() - 1));
            if (current >= mFirstVisibleItemPosition && current <= mLastVisibleItemPosition) {
                int top = mRecycleView.getChildAt(current - mFirstVisibleItemPosition).getTop();
                mRecycleView.smoothScrollBy(0, top);
            } else {
                mRecycleView.smoothScrollToPosition(current);
            }
        }
    }

    void updateSyncTip(int current, int max) {
        mAnimationController.updateSyncTip(current, max);
    }

    @Override
    public void onScrollBackUpdate(float value) {
        mTranslationY = value;
        mRecycleView.setTranslationY(value);
        mBackGroundView.setTranslationY(mTranslationY);
        if (mIsStackFromTop) {
            mHeadView.setTranslationY(-VIEW_SHIFT * mDensity + mTranslationY);
        } else {
            mFooterView.setTranslationY(VIEW_SHIFT * mDensity + mTranslationY);
        }
    }

    @Override
    public void onScrollBackToLoadingUpdate(float value) {
        mTranslationY = value;
        mRecycleView.setTranslationY(mTranslationY);
        mBackGroundView.setTranslationY(mTranslationY);
        if (mIsStackFromTop) {
            mHeadView.setTranslationY(mTranslationY - VIEW_SHIFT * mDensity);
        } else {
            mFooterView.setTranslationY(mTranslationY + VIEW_SHIFT * mDensity);
        }
    }

    @Override
    public void animationEnd() {
        mDragState = DRAG_STATE_IDLE;
    }

    @Override
    public void canLoadingData() {
        mIsLoading = true;
        if (mListener != null) {
            mListener.canLoadingData();
        }
    }

    public void setLoadDataListener(CanLoadingDataListener listener) {
        mListener = listener;
    }

    /**
     * The loading flag is set only if the controller reports that it restarted the animation.
     */
    public void startLoadingAnimation() {
        if (mAnimationController.reStartLoadingAnimation()) {
            mIsLoading = true;
        }
    }

    /**
     * Resets both the header and the footer to their parked positions whatever the mode, clears
     * loading and the offset, and resets the controller.
     */
    public void hideHeaderOrFooter() {
        mIsLoading = false;
        mDragState = DRAG_STATE_IDLE;
        mTranslationY = 0;
        mHeadView.setTranslationY(-VIEW_SHIFT * mDensity);
        mFooterView.setTranslationY(VIEW_SHIFT * mDensity);
        mRecycleView.setTranslationY(mTranslationY);
        mBackGroundView.setTranslationY(mTranslationY);
        mAnimationController.reSetState();
    }

    public void setCanDragToSynchronization(boolean canDragToSynchronization) {
        mCanDragToSynchronization = canDragToSynchronization;
    }

    @Override
    public void onClick(View v) {
        if (mListener != null) {
            mListener.onHeadFooterClicked();
        }
    }

    /**
     * canLoadingData fires when the controller reports that loading can start; onHeadFooterClicked
     * fires on a click on either view.
     */
    public interface CanLoadingDataListener {
        void canLoadingData();

        void onHeadFooterClicked();
    }
}
