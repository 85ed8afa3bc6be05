/*
 * Sees the list's touch stream before the rows do, and once a drag starts it takes the rest of the
 * gesture. onInterceptTouchEvent decides when to start and returns true from then on, so later
 * moves arrive in onTouchEvent, which updates the range and the auto-scroll. The owner must call
 * setActionMode whenever action mode changes, since that is the only switch that allows drags.
 * ACTION_DOWN resets the per-gesture flags. finishDrag, reached on lift, cancel or leaving action
 * mode, stops scrolling and reports the end.
 */
package cn.dradaria.notepad.view.dragselect;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Drag-to-select on a RecyclerView while the list is in action mode. A drag starts by itself in
 * two ways: when action mode is switched on while a finger is down (a long press on a row), or,
 * in action mode, when a finger on a row first moves sideways. Vertical moves that come first
 * scroll the list as usual. While dragging, the rows between the start row and the row under the
 * finger are reported to the select listener, and the list scrolls when the finger is near its
 * top or bottom edge.
 */
public class DragSelectTouchListener implements RecyclerView.OnItemTouchListener {
    /**
     * Receives the rows a drag covers.
     */
    public interface OnDragSelectListener {
        /**
         * @param start           row the drag starts on
         * @param alreadySelected true when the start row was just handled by a long press
         * @return false to refuse a drag from this row
         */
        boolean onSelectionStarted(int start, boolean alreadySelected);

        /**
         * Rows from start to end (inclusive) entered (isSelected true) or left the dragged range.
         */
        void onSelectChange(int start, int end, boolean isSelected);

        void onSelectionFinished(int end);
    }

    private static final int HOTSPOT_DP = 56;
    private static final int MAX_SCROLL_DP_PER_FRAME = 16;

    private OnDragSelectListener mSelectListener;
    private RecyclerView mRecyclerView;
    private boolean mActionMode;
    /**
     * True between a down and its up or cancel. It lets setActionMode tell whether a long press is
     * still held.
     */
    private boolean mPointerDown;
    /**
     * Set once the direction of the gesture has been judged, so a gesture that first moved
     * vertically never starts a drag later.
     */
    private boolean mGestureDecided;
    private boolean mLongPressStart;
    private boolean mIsActive;
    private int mDownPosition = RecyclerView.NO_POSITION;
    private float mDownX;
    private float mDownY;
    private float mLastX;
    private float mLastY;
    /**
     * mStart is the row the drag began on. mRangeStart..mRangeEnd is the inclusive range last
     * reported, and it always contains mStart.
     */
    private int mStart;
    private int mRangeStart;
    private int mRangeEnd;
    /**
     * Pixels per frame for auto-scroll, negative for upward; 0 means no scrolling.
     */
    private int mScrollSpeed;

    private final Runnable mScrollRunnable = new Runnable() {
        @Override
        public void run() {
            // The chain stops once the drag ends or the finger leaves the hot spots.
            // updateAutoScroll posts it again when scrolling resumes.
            if (mRecyclerView == null || !mIsActive || mScrollSpeed == 0) {
                return;
            }
            mRecyclerView.scrollBy(0, mScrollSpeed);
            // Rows slide under a still finger while the list scrolls, so the range is recomputed
            // from the last finger position on each frame.
            updateRange(mLastX, mLastY);
            mRecyclerView.postOnAnimation(this);
        }
    };

    public DragSelectTouchListener withSelectListener(OnDragSelectListener selectListener) {
        mSelectListener = selectListener;
        return this;
    }

    /**
     * Drag selection only works in action mode. Switching it on while a finger is down starts a
     * drag from the pressed row at the next move; switching it off ends any drag.
     */
    public void setActionMode(boolean actionMode) {
        // Only the change from off to on, with a finger still down on a row, arms a long-press
        // drag. Calling again with true does nothing more.
        boolean wasActionMode = mActionMode;
        mActionMode = actionMode;
        if (!actionMode) {
            finishDrag();
            mLongPressStart = false;
        } else if (!wasActionMode && mPointerDown && mDownPosition != RecyclerView.NO_POSITION) {
            mLongPressStart = true;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        mRecyclerView = rv;
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mPointerDown = true;
                mGestureDecided = false;
                mLongPressStart = false;
                mDownX = e.getX();
                mDownY = e.getY();
                // This is NO_POSITION when the press lands between rows or outside the items; no
                // drag can then start in this gesture.
                mDownPosition = getPosition(rv, mDownX, mDownY);
                return false;
            case MotionEvent.ACTION_MOVE:
                // Outside action mode nothing is intercepted. Once a drag is active, returning
                // true keeps sending the remaining moves to onTouchEvent.
                if (!mActionMode || mIsActive) {
                    return mIsActive;
                }
                if (mLongPressStart) {
                    mLongPressStart = false;
                    return startDrag(mDownPosition, true, e);
                }
                if (mGestureDecided || mDownPosition == RecyclerView.NO_POSITION) {
                    return false;
                }
                float dx = Math.abs(e.getX() - mDownX);
                float dy = Math.abs(e.getY() - mDownY);
                int slop = ViewConfiguration.get(rv.getContext()).getScaledTouchSlop();
                // With a touch slop of 16 px, a move of dx 20, dy 10 starts a drag. A move of dx
                // 10, dy 20 marks the gesture as vertical and leaves it to scrolling.
                if (dx > slop && dx > dy) {
                    mGestureDecided = true;
                    return startDrag(mDownPosition, false, e);
                } else if (dy > slop) {
                    mGestureDecided = true;
                }
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mPointerDown = false;
                mLongPressStart = false;
                finishDrag();
                return false;
            // Other actions, such as a second finger going down, are kept by the list only while a
            // drag is active.
            default:
                return mIsActive;
        }
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        if (!mIsActive) {
            return;
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                mLastX = e.getX();
                mLastY = e.getY();
                updateAutoScroll(rv, mLastY);
                updateRange(mLastX, mLastY);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mPointerDown = false;
                finishDrag();
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    private boolean startDrag(int position, boolean alreadySelected, MotionEvent e) {
        if (position == RecyclerView.NO_POSITION || mSelectListener == null
                || !mSelectListener.onSelectionStarted(position, alreadySelected)) {
            return false;
        }
        mIsActive = true;
        mStart = position;
        mRangeStart = position;
        // The range begins as just the start row, which onSelectionStarted has already handled, so
        // no change is reported for that row.
        mRangeEnd = position;
        mLastX = e.getX();
        mLastY = e.getY();
        // Children stop receiving this gesture, so no click fires when the finger lifts, and the
        // parents (a pager, for example) leave the gesture to the list.
        if (mRecyclerView.getParent() != null) {
            mRecyclerView.getParent().requestDisallowInterceptTouchEvent(true);
        }
        return true;
    }

    private void finishDrag() {
        mScrollSpeed = 0;
        if (mRecyclerView != null) {
            mRecyclerView.removeCallbacks(mScrollRunnable);
        }
        // This guard means the end is reported once, however many of up, cancel and
        // setActionMode(false) reach here.
        if (mIsActive) {
            mIsActive = false;
            if (mSelectListener != null) {
                // Reports the end of the range farthest from the start row. Start 5 dragged to row
                // 2 gives range 2..5 and reports 2; dragged to row 8 it reports 8.
                mSelectListener.onSelectionFinished(mRangeStart == mStart ? mRangeEnd : mRangeStart);
            }
        }
    }

    /**
     * Moves the dragged range to [start row, row under the finger] and reports the rows that
     * entered and left it.
     */
    private void updateRange(float x, float y) {
        if (mRecyclerView == null || mSelectListener == null) {
            return;
        }
        int position = getPosition(mRecyclerView, x, y);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        // Example: with start 5 and range 5..8, the finger moves to row 3. The new range is 3..5,
        // so rows 3..4 are reported as entered and rows 6..8 as left, entries before exits.
        int newStart = Math.min(mStart, position);
        int newEnd = Math.max(mStart, position);
        if (newStart == mRangeStart && newEnd == mRangeEnd) {
            return;
        }
        // Rows that entered the range.
        if (newStart < mRangeStart) {
            mSelectListener.onSelectChange(newStart, mRangeStart - 1, true);
        }
        if (newEnd > mRangeEnd) {
            mSelectListener.onSelectChange(mRangeEnd + 1, newEnd, true);
        }
        // Rows that left the range.
        if (newStart > mRangeStart) {
            mSelectListener.onSelectChange(mRangeStart, newStart - 1, false);
        }
        if (newEnd < mRangeEnd) {
            mSelectListener.onSelectChange(newEnd + 1, mRangeEnd, false);
        }
        mRangeStart = newStart;
        mRangeEnd = newEnd;
    }

    /**
     * Scrolls while the finger is in the top or bottom hot spot, faster nearer the edge.
     */
    private void updateAutoScroll(RecyclerView rv, float y) {
        float density = rv.getResources().getDisplayMetrics().density;
        float hotspot = HOTSPOT_DP * density;
        // With density 2, the hot spot is 112 px and the top speed is 32 px per frame.
        int maxSpeed = Math.max(1, (int) (MAX_SCROLL_DP_PER_FRAME * density));
        int speed = 0;
        if (y < hotspot) {
            // Speed grows linearly toward the edge and is at least 1 inside the hot spot. y = 56
            // gives -(32 * 56 / 112) = -16, and y = 0 gives -32.
            speed = -Math.max(1, (int) (maxSpeed * (hotspot - y) / hotspot));
        } else if (y > rv.getHeight() - hotspot) {
            speed = Math.max(1, (int) (maxSpeed * (y - (rv.getHeight() - hotspot)) / hotspot));
        }
        speed = Math.max(-maxSpeed, Math.min(maxSpeed, speed));
        boolean wasScrolling = mScrollSpeed != 0;
        mScrollSpeed = speed;
        // The runnable is posted only when the speed changes from 0 to moving, so at most one
        // chain of frames runs. Later moves only change the speed it reads.
        if (speed != 0 && !wasScrolling) {
            rv.postOnAnimation(mScrollRunnable);
        } else if (speed == 0) {
            rv.removeCallbacks(mScrollRunnable);
        }
    }

    private static int getPosition(RecyclerView rv, float x, float y) {
        View child = rv.findChildViewUnder(x, y);
        if (child == null) {
            return RecyclerView.NO_POSITION;
        }
        // Returns NO_POSITION when no row is under the point, or when the adapter position falls
        // outside 0..itemCount-1.
        int position = rv.getChildAdapterPosition(child);
        RecyclerView.Adapter<?> adapter = rv.getAdapter();
        if (adapter == null || position < 0 || position >= adapter.getItemCount()) {
            return RecyclerView.NO_POSITION;
        }
        return position;
    }
}
