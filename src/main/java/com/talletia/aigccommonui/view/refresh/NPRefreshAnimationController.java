/*
 * Drives the pull-to-refresh header through five states: idle, normal, stretching, loading and
 * complete. Drag calls switch between normal and stretching. The release calls then pick one of
 * two 200 ms decelerating height animations. One springs back and returns to idle. The other
 * settles at the loading height, enters loading and calls canLoadingData. stopLoading and
 * updateSyncTip move the header to complete, and canResetState or reSetState bring it back to
 * idle. The release methods call mBackAnimationListener without a null check, so
 * setBackAnimationListener must run before any release event.
 */
package com.talletia.aigccommonui.view.refresh;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import com.talletia.aigccommonui.R;

/**
 * Description: 下拉刷新动画控制
 */
public class NPRefreshAnimationController {
    private static final String TAG = "NPRefreshAnimationController";

    /**
     * The public result codes 6 to 9 sit above the private state codes 1 to 5, so a result code
     * can never be confused with a state.
     */
    public static final int COMPLETE_SUCCESS = 6;

    public static final int COMPLETE_FAIL = 7;

    public static final int COMPLETE_NO_CONNECT = 8;

    public static final int COMPLETE_WAITING = 9;

    private static final int ON_COMPLETE_STATE = 5;

    private static final int ON_LOADING_STATE = 4;

    private static final int ON_STRETCHING_STATE = 3;

    private static final int ON_NORMAL_STATE = 2;

    private static final int ON_IDLE_STATE = 1;

    /**
     * Holds the current state. Every transition is made by the methods below, and no other code
     * writes this field.
     */
    private int mState = ON_IDLE_STATE;

    private String mDragStr;

    private String mDragIsReadyStr;

    private String mLoadingStr;

    private String mSuccessStr;

    private String mFailStr;

    private String mNoConnectStr;

    private String mWaitingStr;

    private String mNumStr;

    private ValueAnimator mLoadingAnimator;

    private TextView loadTextView;

    private float mLoadingRotation;

    private ScrollBackAnimationListener mBackAnimationListener;

    NPRefreshAnimationController(Context context, View headerView, boolean showCount) {
        // initView must run before initStr, because initStr writes into the TextView that initView
        // looks up.
        initView(headerView);
        resetArrowRotation();
        initStr(context);
    }

    private void initView(View headerView) {
        loadTextView = headerView.findViewById(android.R.id.message);
    }

    private void initStr(Context context) {
        loadTextView.setText(context.getString(R.string.loading));
    }

    /**
     * 处理拖拽状态
     */
    void processDragState() {
        // A drag only changes idle or stretching. Idle becomes normal, and stretching drops back
        // to normal with the arrow turning from 180 to 0. Loading and complete are left unchanged.
        if (mState == ON_IDLE_STATE) { //如果状态是已初始化
            mState = ON_NORMAL_STATE; //变为默认状态
        } else if (mState == ON_STRETCHING_STATE) { //如果之前已经是拉伸状态
            mState = ON_NORMAL_STATE; //变为默认状态
            startArrowAnimator(180, 0);
        }
    }

    /**
     * 用户手指至屏幕，准备开始拖拽阶段，
     */
    void processDragStretchingState() {
        // A finished refresh is first lowered to normal, so the same call then falls through to
        // the stretching branch. A new pull after completion therefore goes straight to
        // stretching.
        if (mState == ON_COMPLETE_STATE) { //ON_COMPLETE_STATE：数据加载已完成
            mState = ON_NORMAL_STATE;
        }
        if (mState == ON_NORMAL_STATE) {
            mState = ON_STRETCHING_STATE; //ON_STRETCHING_STATE：拉伸状态
            startArrowAnimator(0, 180);
        }
    }

    /**
     * Returns true only in idle or complete. Complete is also reset to idle here as a side effect.
     * Normal, stretching and loading return false.
     */
    boolean canResetState() {
        if (mState == ON_IDLE_STATE) {
            return true;
        } else if (mState == ON_COMPLETE_STATE) {
            mState = ON_IDLE_STATE;
            resetArrowRotation();
            return true;
        }

        return false;
    }

    /**
     * 处理不拖拽到加载状态时的松手动画
     * @param start 开始高度
     * @param end 结束高度
     */
    void processBackEventUp(float start, float end) {
        // Only the normal state gets the spring-back animation. In any other state the listener is
        // told the release is finished at once, and the height does not move.
        if (mState == ON_NORMAL_STATE) {
            doScrollBackAnimation(start, end);
        } else {
            mBackAnimationListener.animationEnd();
        }
    }

    /**
     * 处理拖拽到加载状态时的松手动画
     * @param start 开始高度
     * @param end 结束高度
     */
    void processBackLoadingEventUp(float start, float end) {
        // Both stretching and complete animate to the loading height and then enter loading. A
        // release after completion therefore starts a new refresh.
        if (mState == ON_STRETCHING_STATE) { //拉拽状态
            doScrollBackToLoadingAnimation(start, end, true); //动画到正在加载状态
        } else if (mState == ON_COMPLETE_STATE) {
            doScrollBackToLoadingAnimation(start, end, true); //动画到正在加载状态
        } else {
            mBackAnimationListener.animationEnd();
        }
    }

    /**
     * 配置松手动画监听
     * @param listener 动画监听器
     */
    void setBackAnimationListener(ScrollBackAnimationListener listener) {
        mBackAnimationListener = listener;
    }

    /**
     * 下拉后松手回弹动画，不拖拽到加载中
     * @param start 开始高度值
     * @param end 结束高度值
     */
    private void doScrollBackAnimation(float start, float end) {
        // Animates, for example, from 300 to 0 over 200 ms with deceleration. Each frame's height
        // is passed to onScrollBackUpdate.
        ValueAnimator animator = ValueAnimator.ofFloat(start, end);
        animator.setDuration(200);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float height = (float) animation.getAnimatedValue();
                mBackAnimationListener.onScrollBackUpdate(height);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The state is set to idle before animationEnd, so the listener already sees idle
                // when it is notified.
                mState = ON_IDLE_STATE;
                resetArrowRotation();
                mBackAnimationListener.animationEnd();
            }
        });
        animator.start();
    }

    /**
     * 下拉后松手回弹动画，拖拽到加载中
     * @param start 开始高度值
     * @param end 结束高度值
     */
    private void doScrollBackToLoadingAnimation(float start, float end, final boolean canLoading) {
        ValueAnimator animator = ValueAnimator.ofFloat(start, end);
        animator.setDuration(200);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float height = (float) animation.getAnimatedValue();
                mBackAnimationListener.onScrollBackToLoadingUpdate(height);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Both callers pass true. The state becomes loading before canLoadingData runs, so
                // a stopLoading call made inside that callback is not ignored.
                if (canLoading) {
                    mState = ON_LOADING_STATE;
                    mBackAnimationListener.canLoadingData();
                }
                mBackAnimationListener.animationEnd();
            }
        });
        animator.start();
    }

    /**
     * 当加载数据完成时，停止动画播放
     *
     * @param tip 刷新结果文案
     * @param state 刷新结果
     */
    void stopLoading(String tip, int state) {
        // A completion report is only accepted while loading. A second report, or one arriving
        // after a reset, is dropped.
        if (mState != ON_LOADING_STATE) {
            return;
        }
        mState = ON_COMPLETE_STATE;
        if (mLoadingAnimator != null) {
            mLoadingAnimator.cancel();
        }
    }

    /**
     * 将状态置为已完成并停止加载动画
     * @param tip 提示文案
     * @param state 状态
     */
    void updateSyncTip(String tip, int state) {
        // Unlike stopLoading, this forces the complete state from any state.
        mState = ON_COMPLETE_STATE;
        if (mLoadingAnimator != null) {
            mLoadingAnimator.cancel();
        }
    }

    /**
     * 开始加载动画
     */
    private void startLoadingAnimator() {
        if (mLoadingAnimator != null) {
            mLoadingAnimator.cancel();
        }
        mLoadingRotation = 0;
        mLoadingAnimator = ValueAnimator.ofFloat(0, 1);
        mLoadingAnimator.setDuration(1000);
        mLoadingAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mLoadingAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            private long lastTime = System.currentTimeMillis();

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                long currentTime = System.currentTimeMillis();
                // Rotation steps by 45 degrees at most once every 125 ms of wall-clock time,
                // whatever the frame rate. One 1000 ms cycle gives about 8 steps, roughly one full
                // turn.
                if (currentTime - lastTime >= 125) {
                    lastTime = currentTime;
                    mLoadingRotation += 45;
                }
            }
        });
        mLoadingAnimator.start();
    }

    /**
     * 重置状态并停止加载动画
     */
    void reSetState() {
        // Returns to idle from any state and cancels the loading animator if one exists.
        mState = ON_IDLE_STATE;
        if (mLoadingAnimator != null) {
            mLoadingAnimator.cancel();
        }
        resetArrowRotation();
    }

    /**
     * Receives frame heights from the two release animations and their end events. canLoadingData
     * is called only when the loading animation ends.
     */
    interface ScrollBackAnimationListener {

        /**
         * 下拉后松手回弹动画中数据更新
         * @param height 高度
         */
        void onScrollBackUpdate(float height);

        /**
         * 下拉后松手回弹动画中活动更新
         * @param height 高度
         */
        void onScrollBackToLoadingUpdate(float height);

        void canLoadingData();

        void animationEnd();
    }

    // 启动ARROW 动画
    private void startArrowAnimator(float start, float end){
        //TODO 替换为具体动画
    }

    private void resetArrowRotation() {
        //TODO 替换为具体动画
    }

    boolean reStartLoadingAnimation() {
        // Moves only from complete back to loading and reports whether the state changed. No
        // animator is started here.
        if (mState == ON_COMPLETE_STATE) {
            mState = ON_LOADING_STATE;
            return true;
        }
        return false;
    }
}
