/*
 * Gives a ScrollView an elastic over-scroll. When the content is at its top or bottom and the
 * finger keeps pulling outward, the view is translated by half the drag and the move is consumed
 * instead of scrolling. On lift or cancel, any offset is passed to
 * ReboundCommonParamsUtils.playReboundDuration. Interception waits for the touch slop and records
 * the press. onTouchEvent then reads the shared baseline mLastY, the mIsIntercept flag and the
 * last-edge flags to decide, per move, whether to translate or to defer to normal scrolling.
 * Without a first child captured at inflation, touch falls back to plain ScrollView behaviour.
 */
package cn.dradaria.commonui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

import cn.dradaria.commonui.util.ReboundCommonParamsUtils;

public class NubiaScrollView extends ScrollView {

    private static final boolean DEBUG = false;
    private static final String TAG = "NubiaScrollView";

    private Context mContext;
    /**
     * Offset read at release; only its comparison with zero matters.
     */
    private float reboundDirection = 0;

    private OnReboundEndListener mOnReboundEndListener;
    private boolean mEnableTopRebound = true;
    private boolean mEnableBottomRebound = true;
    private Rect mRect = new Rect();
    private View mContentView;

    /**
     * Press position, used only for the slop test in onInterceptTouchEvent.
     */
    private float mStartY;
    /**
     * Baseline raw Y. It is held fixed during edge moves, so dy is the total pull since it was
     * set. Zero after an animated release means a new baseline is needed.
     */
    private float mLastY;
    private float mLastDY;
    /**
     * 判断下滑趋势
     */
    private boolean isOnTop = false;
    private boolean isOnBottom = false;
    /**
     * 移动超过触摸阈值时拦截事件
     */
    private boolean mIsIntercept = false;
    /**
     * Edge of the last consumed move; reaching an edge while this differs resets the baseline so
     * the pull starts from zero.
     */
    private boolean mLastIsOnBottom = false;
    private boolean mLastIsOnTop = false;
    /**
     * Platform touch slop in pixels; smaller drags from the press stay with child views.
     */
    private int mTouchSlop;

    private OnScrollListener listener;

    public NubiaScrollView(Context context) {
        super(context);
        mContext = context;
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
    }

    public NubiaScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
    }

    public NubiaScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();

    }

    public void setOnScrollListener(OnScrollListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onScrollChanged(final int l, final int t, final int oldl, final int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener != null) {
            listener.onScroll(t);
        }
    }

    @Override
    public void computeScroll() {
        super.computeScroll();

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // First child, whose measured height marks the bottom edge; null if there is none.
        mContentView = getChildAt(0);
    }

    @Override
    protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
        super.onLayout(changed, l, t, r, b);
        if (mContentView == null) {
            return;
        }
        mRect.set(mContentView.getLeft(), mContentView.getTop(), mContentView.getRight(), mContentView.getBottom());
    }

    /**
     * 监听器 上下滚回弹
     *
     * @param listener
     * @return
     */
    public NubiaScrollView setOnReboundEndListener(OnReboundEndListener listener) {
        mOnReboundEndListener = listener;
        return this;
    }

    /**
     * 允许上部滚动回弹
     *
     * @param enable
     * @return
     */
    public NubiaScrollView setEnableTopRebound(boolean enable) {
        mEnableTopRebound = enable;
        return this;
    }

    /**
     * 允许下部回弹
     *
     * @param enable
     * @return
     */
    public NubiaScrollView setEnableBottomRebound(boolean enable) {
        mEnableBottomRebound = enable;
        return this;
    }

    /**
     * 判断是否滚动到顶部
     */
    private boolean isScrollToTop() {
        // Also stores the result in isOnTop.
        if (getScrollY() == 0) {
            isOnTop = true;
        } else {
            isOnTop = false;
        }
        return isOnTop;
    }

    /**
     * 判断是否滚动到底部
     */
    private boolean isScrollToBottom() {
        // For example, content 1500, view 600 and scrollY 900 give 1500 <= 1500, which counts as
        // the bottom. The result is also stored in isOnBottom. Needs mContentView, which
        // onTouchEvent checks before calling.
        if (mContentView.getMeasuredHeight() <= getHeight() + getScrollY()) {
            isOnBottom = true;
        } else {
            isOnBottom = false;
        }
        return isOnBottom;
    }

    public void setFillViewport(boolean fillViewport) {
        // Whatever value is passed, fill viewport is forced on, so short content is stretched to
        // the view's height.
        super.setFillViewport(true);
    }

    /**
     * Returns true only once the finger is more than the slop away from the press, so children
     * still get taps. super runs too, but its result is discarded.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mStartY = ev.getRawY();
                mLastY = ev.getRawY();
                // Reset per press so an old flag cannot cause a baseline reset.
                mIsIntercept = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float moveDistanceY = Math.abs(ev.getRawY() - mStartY);
                if (moveDistanceY > mTouchSlop) {
                    // Kept until the first edge move in onTouchEvent clears it and re-bases there,
                    // so the slop distance is not added to the pull. A 30 px drag with a 24 px
                    // slop would otherwise start with a 15 px shift.
                    mIsIntercept = true;
                } else {
                    mIsIntercept = false;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                mIsIntercept = false;
                break;
            case MotionEvent.ACTION_UP:
                mIsIntercept = false;
                break;
        }
        super.onInterceptTouchEvent(ev);
        return mIsIntercept;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mContentView == null) {
            return super.onTouchEvent(ev);
        }
        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                Log.i(TAG, " [onTouchEvent] [ACTION_DOWN] mLastY : " + mLastY);
                break;
            case MotionEvent.ACTION_MOVE:
                // Mid-content moves scroll normally while the baseline tracks the finger.
                if (!isScrollToTop() && !isScrollToBottom()) {
                    mLastY = ev.getRawY();
                    break;
                }
                // A stale (zero) baseline or a just-intercepted gesture re-bases at the finger,
                // giving dy 0 here.
                if (mLastY == 0 || mIsIntercept) {
                    mLastY = ev.getRawY();
                    mIsIntercept = false;
                }
                float f = ev.getRawY();
                // Downward pulls give positive dy, upward pulls negative.
                float dy = f - mLastY;
                //在允许回弹的情况下进行下滑
                if ((mEnableTopRebound || dy <= 0) && (mEnableBottomRebound || dy >= 0)) {
                    if (isScrollToTop()) {
                        isOnTop = true;
                    } else {
                        isOnTop = false;
                    }
                    if (isScrollToBottom()) {
                        isOnBottom = true;
                    } else {
                        isOnBottom = false;
                    }

                    // Half the pull, so 60 px moves the view 30 px.
                    float translationY = (dy * 0.5f);
                    //同时位于顶部和底部（内容不足一屏）
                    if (isOnTop && isOnBottom) {
                        // Content fitting in the view may be pulled both ways; consuming the move
                        // stops super from scrolling.
                        ReboundCommonParamsUtils.setViewTranslationY(this, translationY);
                        return true;
                    } else if (isOnTop) {
                        // When the top has just been reached, the baseline is moved to the finger
                        // so that earlier scrolling is not turned into a sudden shift. A 300 px
                        // scroll up to the top would otherwise become a 150 px jump.
                        if (mLastIsOnTop != isOnTop) {
                            mLastY = ev.getRawY();
                            dy = f - mLastY;
                            translationY = dy * 0.5f;
                            Log.d(TAG, "onTouchEvent: is onTop reset dy, offset : " + translationY);
                        }
                        mLastIsOnTop = true;
                        mLastIsOnBottom = false;
                        // At the top only downward pulls translate; upward ones reach super and
                        // scroll the content.
                        if (dy >= 0) {
                            ReboundCommonParamsUtils.setViewTranslationY(this, translationY);
                            return true;
                        }
                        //判断滑到底部并且是上拉
                    } else if (isOnBottom) {
                        // First arrival at the bottom re-bases in the same way.
                        if (mLastIsOnBottom != isOnBottom) {
                            mLastY = f;
                            dy = f - mLastY;
                            translationY = dy * 0.5f;
                            Log.d(TAG, "onTouchEvent: is isOnBottom reset dy, offset : " + translationY);
                        }
                        mLastIsOnTop = false;
                        mLastIsOnBottom = true;
                        // At the bottom only upward pulls translate.
                        if (dy <= 0) {
                            ReboundCommonParamsUtils.setViewTranslationY(this, translationY);
                            return true;
                        }
                    } else {
                        float currentTranslationY = getTranslationY();
                        boolean isSwitch = mLastIsOnBottom != isOnBottom || mLastIsOnTop != isOnTop;
                        if (currentTranslationY != 0) {
                            if (isSwitch) {
                                mLastY = f;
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
                            mLastIsOnBottom = false;
                            mLastIsOnTop = false;
                        }
                    }
                }
                break;
            //当屏幕弹起时回归原来位置
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // A nonzero offset is animated back by the helper; zero just resets the
                // translation.
                reboundDirection = getTranslationY();
                mIsIntercept = false;
                if (Math.abs(reboundDirection) == 0) {
                    setTranslationY(0);
                } else {
                    ReboundCommonParamsUtils.playReboundDuration(this, getTranslationY());
                    // Flags the baseline as stale for the next edge move.
                    mLastY = 0;
                }
                break;
        }

        // Lifts and unconsumed moves still go to ScrollView, so flings and normal scrolling keep
        // working.
        return super.onTouchEvent(ev);
    }

    public interface OnReboundEndListener {
        void onReboundTopComplete();

        void onReboundBottomComplete();
    }

    /**
     * Called from onScrollChanged with the current vertical offset.
     */
    public interface OnScrollListener {
        /**
         * your listener will be called when scroll
         *
         * @param scrollY current scrollY
         */
        void onScroll(int scrollY);
    }

}
