/*
 * Drives the pull-to-sync header through five states: idle, normal, stretching, loading and
 * complete. The owner reports drag progress with processDragState and processDragStretchingState,
 * which turn the arrow between 0 and 180 degrees and swap the hint text. On release,
 * processBackEventUp or processBackLoadingEventUp animate the header offset and pass each value to
 * the ScrollBackAnimationListener. Reaching the loading position swaps in a stepping spinner and
 * asks the listener to load; stopLoading or updateSyncTip then move to complete and show a result
 * text picked by a COMPLETE_ code. setBackAnimationListener must be called before any release,
 * since the release paths call the listener without a null check.
 */
package cn.dradaria.notepad.widget.refresh;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import cn.dradaria.notepad.preset.R;

public class NPRefreshAnimationController {
    private static final String TAG = "NPRefreshAnimationController";


    /**
     * State values are plain ints compared with ==; idle is reached after a scroll-back ends,
     * through canResetState from complete, or through reSetState.
     */
    private static final int ON_IDLE_STATE = 1;

    private static final int ON_NORMAL_STATE = 2;

    private static final int ON_STRETCHING_STATE = 3;

    private static final int ON_LOADING_STATE = 4;

    private static final int ON_COMPLETE_STATE = 5;

    //当前状态
    private int mState = ON_IDLE_STATE;

    //arrow view等img
    private View mArrowView;
    /**
     * Spinner view, shown only while loading and rotated in 45-degree steps by
     * startLoadingAnimator.
     */
    private View mLoadingView;
    //文字提示
    private TextView mShowDragView;
    /**
     * The number and state texts are filled by stopLoading and updateSyncTip and become visible
     * with mSynchronizationResult.
     */
    private TextView mNumberTextView;
    private TextView mStateTextView;

    /**
     * Hint and result texts are read from resources once in initStr, so state changes only call
     * setText.
     */
    private String mDragStr;
    private String mDragIsReadyStr;
    private String mLoadingStr;
    private String mSuccessStr;
    private String mFailStr;
    private String mNoConnectStr;
    private String mNumStr;
    private String mWaitingStr;

    private View mSynchronizationResult;

    /**
     * Accumulated spinner angle, reset to 0 at each start and increased by 45 per step without
     * wrapping.
     */
    private float mLoadingRotation = 0;

    /**
     * Result codes for stopLoading and updateSyncTip; they differ from the private state values 1
     * to 5, and any other code leaves the state text unchanged.
     */
    public static final int COMPLETE_SUCCESS = 6;
    public static final int COMPLETE_FAIL = 7;
    public static final int COMPLETE_NO_CONNECT = 8;
    public static final int COMPLETE_WAITING = 9;

    /**
     * animationEnd is called whenever a release has been handled, at once if no animation runs;
     * canLoadingData is called once, when loading begins.
     */
    interface ScrollBackAnimationListener {
        void onScrollBackUpdate(float value);

        void onScrollBackToLoadingUpdate(float value);

        void animationEnd();

        void canLoadingData();
    }

    private ScrollBackAnimationListener mBackAnimationListener;

    private ValueAnimator mLoadingAnimator;

    /**
     * initView must run first, because resetArrowRotation and initStr use the views it looks up.
     */
    NPRefreshAnimationController(Context context, View headView, boolean isShowContent) {
        initView(headView);
        resetArrowRotation();
        initStr(context);
    }

    /**
     * Looks up the header children by id and sets the resting layout: arrow and drag hint visible,
     * spinner and result hidden.
     */
    private void initView(View view) {
        mArrowView = view.findViewById(R.id.synchronization_arrow_view);
        mLoadingView = view.findViewById(R.id.synchronization_loading_view);
        mShowDragView = view.findViewById(R.id.synchronization_show_drag_text_view);
        mNumberTextView = view.findViewById(R.id.synchronization_hint_number_text_view);
        mStateTextView = view.findViewById(R.id.synchronization_state_text_view);
        mSynchronizationResult = view.findViewById(R.id.synchronization_result);
        mArrowView.setVisibility(View.VISIBLE);
        mLoadingView.setVisibility(View.GONE);
        mShowDragView.setVisibility(View.VISIBLE);
        mSynchronizationResult.setVisibility(View.GONE);
    }

    private void initStr(Context context) {
        mDragStr = context.getResources().getString(R.string.ds_listview_header_hint_normal);
        mDragIsReadyStr = context.getResources().getString(R.string.ds_listview_header_hint_ready);
        mLoadingStr = context.getResources().getString(R.string.ds_listview_header_hint_synchronizing);
        mSuccessStr = context.getResources().getString(R.string.ds_listview_header_synchronized_success);
        mFailStr = context.getResources().getString(R.string.ds_listview_header_synchronized_faile);
        mNoConnectStr = context.getResources().getString(R.string.ds_listview_header_synchronized_no_start);
        mNumStr = context.getResources().getString(R.string.ds_listview_header_number);
        mWaitingStr = context.getResources().getString(R.string.ds_listview_header_synchronized_wait);
        mShowDragView.setText(mDragStr);
    }

    /**
     * 重置箭头动画
     */
    private void resetArrowRotation() {
        mArrowView.setRotation(0);
    }

    /**
     * 箭头动画
     *
     * @param startAngle 起始角度
     * @param endAngle   结束角度
     */
    private void startArrowAnimator(float startAngle, float endAngle) {
        // Animates the view's rotation property linearly over 150 ms; drag changes use 0 to 180
        // and 180 to 0.
        ObjectAnimator anim = ObjectAnimator.ofFloat(mArrowView, "rotation", startAngle, endAngle);
        anim.setInterpolator(new LinearInterpolator());
        anim.setDuration(150);
        anim.start();
    }

    /**
     * 开启loading 动画
     */
    private void startLoadingAnimator() {
        // Cancelling the previous animator keeps two infinite animators from rotating the same
        // view.
        if (mLoadingAnimator != null) {
            mLoadingAnimator.cancel();
        }
        mLoadingRotation = 0;
        // The animated value is never read; the endless 0 to 1 animator only serves as a per-frame
        // tick.
        mLoadingAnimator = ValueAnimator.ofFloat(0, 1);
        mLoadingAnimator.setDuration(1000);
        mLoadingAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mLoadingAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            // Set when the listener is created, so the first step comes about 125 ms after start.
            private long lastTime = System.currentTimeMillis();

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                long currentTime = System.currentTimeMillis();
                // Rotates in discrete steps no more often than every 125 ms: 8 steps of 45 degrees
                // make a full turn in about 1000 ms.
                if (currentTime - lastTime >= 125) {
                    lastTime = currentTime;
                    mLoadingRotation += 45;
                    mLoadingView.setRotation(mLoadingRotation);
                }
            }
        });
        mLoadingAnimator.start();
    }

    /**
     * 处理拖动动画
     */
    void processDragState() {
        // From idle, the first drag only enters normal. From stretching, the arrow turns back from
        // 180 to 0 and the hint reverts to the drag text. Other states are left alone.
        if (mState == ON_IDLE_STATE) {
            mState = ON_NORMAL_STATE;
        } else if (mState == ON_STRETCHING_STATE) {
            mState = ON_NORMAL_STATE;
            startArrowAnimator(180, 0);
            mShowDragView.setText(mDragStr);
        }
    }

    /**
     * 处理上拉动画
     */
    void processDragStretchingState() {
        // A new pull while the result shows first restores the drag layout and drops to normal, so
        // the next check also passes and the same call moves on to stretching.
        if (mState == ON_COMPLETE_STATE) {
            mState = ON_NORMAL_STATE;
            mArrowView.setVisibility(View.VISIBLE);
            mLoadingView.setVisibility(View.GONE);
            mShowDragView.setVisibility(View.VISIBLE);
            mShowDragView.setText(mDragIsReadyStr);
            mSynchronizationResult.setVisibility(View.GONE);
        }
        if (mState == ON_NORMAL_STATE) {
            mState = ON_STRETCHING_STATE;
            startArrowAnimator(0, 180);
            mShowDragView.setText(mDragIsReadyStr);
        }
    }

    /**
     * True when the header is idle, or was complete and has been reset here to idle with the
     * initial layout and text; normal, stretching and loading return false with no change.
     */
    boolean canResetState() {
        if (mState == ON_IDLE_STATE) {
            return true;
        }
        if (mState == ON_COMPLETE_STATE) {
            mState = ON_IDLE_STATE;
            mArrowView.setVisibility(View.VISIBLE);
            mLoadingView.setVisibility(View.GONE);
            mShowDragView.setVisibility(View.VISIBLE);
            mShowDragView.setText(mDragStr);
            mSynchronizationResult.setVisibility(View.GONE);
            resetArrowRotation();
            return true;
        }
        return false;
    }

    /**
     * Only from normal is the header animated from currentDistanceY back to normalDistanceY; in
     * any other state the listener is told at once that the release is done.
     */
    void processBackEventUp(float currentDistanceY, float normalDistanceY) {
        if (mState == ON_NORMAL_STATE) {
            doScrollBackAnimation(currentDistanceY, normalDistanceY);
        } else {
            mBackAnimationListener.animationEnd();
        }
    }

    /**
     * Stretching and complete both animate toward loadingDistanceY and then start loading; idle,
     * normal and loading only report the end.
     */
    void processBackLoadingEventUp(float currentDistanceY, float loadingDistanceY) {
        if (mState == ON_STRETCHING_STATE) {
            doScrollBackToLoadingAnimation(currentDistanceY, loadingDistanceY, true);
        } else if (mState == ON_COMPLETE_STATE) {
            doScrollBackToLoadingAnimation(currentDistanceY, loadingDistanceY, true);
        } else {
            mBackAnimationListener.animationEnd();
        }
    }

    void setBackAnimationListener(ScrollBackAnimationListener listener) {
        mBackAnimationListener = listener;
    }

    private void doScrollBackAnimation(float from, float to) {
        ValueAnimator scrollBack = ValueAnimator.ofFloat(from, to);
        scrollBack.setDuration(200);
        scrollBack.setInterpolator(new DecelerateInterpolator());
        scrollBack.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The value runs from from to to over 200 ms with deceleration; the listener
                // applies it as the header offset.
                float anim = (float) animation.getAnimatedValue();
                mBackAnimationListener.onScrollBackUpdate(anim);
            }
        });
        scrollBack.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // State becomes idle only when the animation ends, so drag calls during the 200 ms
                // still find normal.
                mState = ON_IDLE_STATE;
                resetArrowRotation();
                mBackAnimationListener.animationEnd();
            }
        });
        scrollBack.start();
    }

    /**
     * With canLoading false, the animation would only report its end and leave the state as it
     * was.
     */
    private void doScrollBackToLoadingAnimation(float from, float to, final boolean canLoading) {
        ValueAnimator scrollBack = ValueAnimator.ofFloat(from, to);
        scrollBack.setDuration(200);
        scrollBack.setInterpolator(new DecelerateInterpolator());
        scrollBack.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float anim = (float) animation.getAnimatedValue();
                mBackAnimationListener.onScrollBackToLoadingUpdate(anim);
            }
        });
        scrollBack.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Loading starts only after the header has settled: the spinner replaces the
                // arrow, the hint shows the loading text, and canLoadingData is called before
                // animationEnd.
                if (canLoading) {
                    //arrow view等img
                    mState = ON_LOADING_STATE;
                    mArrowView.setVisibility(View.GONE);
                    mLoadingView.setVisibility(View.VISIBLE);
                    mShowDragView.setText(mLoadingStr);
                    startLoadingAnimator();
                    mBackAnimationListener.canLoadingData();
                }
                mBackAnimationListener.animationEnd();
            }
        });

        scrollBack.start();
    }


    void stopLoading(String num, int resultCode) {
        // Ignored unless loading, so a result that arrives after a reset, or when no loading was
        // started, changes nothing.
        if (mState != ON_LOADING_STATE) {
            return;
        }
        //arrow view等img
        mArrowView.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.GONE);
        mShowDragView.setVisibility(View.GONE);
        mSynchronizationResult.setVisibility(View.VISIBLE);
        mNumberTextView.setText(num);
        // Complete lets the next pull, or canResetState, restore the drag layout.
        mState = ON_COMPLETE_STATE;
        if (mLoadingAnimator != null) {
            mLoadingAnimator.cancel();
        }

        // For example, COMPLETE_FAIL (7) selects mFailStr; an unknown code keeps the previous
        // state text.
        switch (resultCode) {
            case COMPLETE_SUCCESS:
                mStateTextView.setText(mSuccessStr);
                break;
            case COMPLETE_FAIL:
                mStateTextView.setText(mFailStr);
                break;
            case COMPLETE_NO_CONNECT:
                mStateTextView.setText(mNoConnectStr);
                break;
            case COMPLETE_WAITING:
                mStateTextView.setText(mWaitingStr);
                break;
            default:
                break;
        }
    }

    /**
     * Forces complete from any state, but only stops the spinner animator and sets the state text;
     * visibility and the number text stay as they were.
     */
    void updateSyncTip(String num, int resultCode) {
        mState = ON_COMPLETE_STATE;
        if (mLoadingAnimator != null) {
            mLoadingAnimator.cancel();
        }

        switch (resultCode) {
            case COMPLETE_SUCCESS:
                mStateTextView.setText(mSuccessStr);
                break;
            case COMPLETE_FAIL:
                mStateTextView.setText(mFailStr);
                break;
            case COMPLETE_NO_CONNECT:
                mStateTextView.setText(mNoConnectStr);
                break;
            case COMPLETE_WAITING:
                mStateTextView.setText(mWaitingStr);
                break;
            default:
                break;
        }
    }


    /**
     * 加载数据结束后重新开始
     */
    boolean reStartLoadingAnimation() {
        // Only from complete: the loading layout comes back and the spinner view is shown, but
        // startLoadingAnimator is not called here and the listener is not told to load.
        if (mState == ON_COMPLETE_STATE) {
            //arrow view等img
            mState = ON_LOADING_STATE;
            mArrowView.setVisibility(View.GONE);
            mLoadingView.setVisibility(View.VISIBLE);
            mShowDragView.setVisibility(View.VISIBLE);
            mSynchronizationResult.setVisibility(View.GONE);
            mShowDragView.setText(mLoadingStr);
            return true;
        }
        return false;
    }

    /**
     * 重置为初始状态
     */
    void reSetState() {
        // Forces idle from any state, stops the spinner and restores the initial layout; unlike
        // canResetState it does not rewrite the hint text.
        mState = ON_IDLE_STATE;
        if (mLoadingAnimator != null) {
            mLoadingAnimator.cancel();
        }
        mArrowView.setVisibility(View.VISIBLE);
        mLoadingView.setVisibility(View.GONE);
        mShowDragView.setVisibility(View.VISIBLE);
        mSynchronizationResult.setVisibility(View.GONE);
        resetArrowRotation();
    }
}
