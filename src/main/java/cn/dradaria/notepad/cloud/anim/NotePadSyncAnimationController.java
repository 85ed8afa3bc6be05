/*
 * Drives the pull-to-synchronize indicator inside a given background view through a small state
 * machine: idle, normal (dragging short of the threshold), stretching (far enough to release),
 * loading and complete. Drag callbacks move between normal and stretching and flip the arrow.
 * Release calls run a 200 ms scroll-back animation whose per-frame values and end are reported
 * through ScrollBackAnimationListener, so that listener must be set before any release call.
 * Reaching loading swaps the arrow for a stepping spinner and asks the listener to load data.
 * stopLoading or updateSyncTip then enter complete and show the result text picked by a COMPLETE_*
 * code, and canResetState or reSetState bring the indicator back to idle.
 */
package cn.dradaria.notepad.cloud.anim;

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

public class NotePadSyncAnimationController {
    /**
     * Callbacks the owner implements to move its content while a scroll-back animation runs, and
     * to learn when that animation ends or when loading may begin.
     */
    interface ScrollBackAnimationListener {
        /**
         * scroll update
         * @param y y
         */
        void onScrollBackUpdate(float y);

        /**
         * scroll update to loading
         * @param y y
         */
        void onScrollBackToLoadingUpdate(float y);

        /**
         * animation end
         */
        void animationEnd();

        /**
         * can  loading data
         */
        void canLoadingData();
    }

    /**
     * Result codes given to stopLoading and updateSyncTip to pick the status text; any other value
     * leaves the status text as it was.
     */
    public static final int COMPLETE_SUCCESS = 6;
    public static final int COMPLETE_FAIL = 7;
    public static final int COMPLETE_NO_CONNECT = 8;
    public static final int COMPLETE_WAITING = 9;
    /**
     * Internal states held in mState; only the transitions coded in the methods below change it.
     */
    private static final int ON_IDLE_STATE = 1;
    private static final int ON_NORMAL_STATE = 2;
    private static final int ON_STRETCHING_STATE = 3;
    private static final int ON_LOADING_STATE = 4;
    private static final int ON_COMPLETE_STATE = 5;
    private static final String TAG = "NotePadSyncAnimationCon";
    /**
     * Current state; it starts idle, before any drag has happened.
     */
    private int mState = ON_IDLE_STATE;

    private View mArrowView;
    private View mLoadingView;
    private String mDragStr;
    private String mDragIsReadyStr;
    private String mLoadingStr;
    private TextView mShowDragView;
    private TextView mNumberTextView;
    private TextView mStateTextView;
    private View mSynchronizationResult;

    /**
     * True when the list stacks from the bottom, so the indicator is pulled up from below; this
     * flips the arrow's resting rotation and chooses the idle hint text.
     */
    private boolean mIsStackForBottom;
    private String mSuccessStr;
    private String mFailStr;
    private String mNoConnectStr;
    private String mWaitingStr;
    private String mNumStr;
    private ValueAnimator mLoadingAnimator;
    /**
     * Accumulated spinner angle, advanced in 45-degree steps by the loading animator and restarted
     * at 0 on each start.
     */
    private float mLoadingRotation;
    private ScrollBackAnimationListener mBackAnimationListener;

    /**
     * Views are looked up first because resetArrowRotation and initStr write to them, and
     * mIsStackForBottom must be set before both because each of them branches on it.
     */
    NotePadSyncAnimationController(Context context, View backgroundView, boolean isStackFromBottom) {
        initView(backgroundView);
        mIsStackForBottom = isStackFromBottom;
        resetArrowRotation();
        initStr(context);
    }

    /**
     * Looks up the indicator's child views by id and sets the idle layout: arrow and drag hint
     * shown, spinner and result panel hidden.
     */
    private void initView(View backgroundView) {
        mArrowView = backgroundView.findViewById(R.id.synchronization_arrow_view);
        mLoadingView = backgroundView.findViewById(R.id.synchronization_loading_view);
        mShowDragView = (TextView) backgroundView
                .findViewById(R.id.synchronization_show_drag_text_view);
        mNumberTextView = (TextView) backgroundView
                .findViewById(R.id.synchronization_hint_number_text_view);
        mStateTextView = (TextView) backgroundView.findViewById(R.id.synchronization_state_text_view);
        mSynchronizationResult = backgroundView.findViewById(R.id.synchronization_result);

        mArrowView.setVisibility(View.VISIBLE);
        mLoadingView.setVisibility(View.GONE);
        mShowDragView.setVisibility(View.VISIBLE);
        mSynchronizationResult.setVisibility(View.GONE);
    }

    /**
     * Loads every text once; the idle hint depends on the stack direction, so this must run after
     * mIsStackForBottom is set.
     */
    private void initStr(Context context) {
        if (mIsStackForBottom) {
            mDragStr = context.getResources()
                    .getString(R.string.synchronization_is_drag_up_normal_text);
        } else {
            mDragStr = context.getResources().getString(R.string.ds_listview_header_hint_normal);
        }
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
     * Resting arrow angle: 180 degrees when stacked from the bottom, 0 otherwise; the stretching
     * state turns the arrow to the other angle.
     */
    private void resetArrowRotation() {
        if (mIsStackForBottom) {
            mArrowView.setRotation(180);
        } else {
            mArrowView.setRotation(0);
        }
    }

    /**
     * Rotates the arrow between the two given angles over 150 ms at constant speed.
     */
    private void startArrowAnimator(float from, float to) {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mArrowView, "rotation", from, to);
        objectAnimator.setInterpolator(new LinearInterpolator());
        objectAnimator.setDuration(150);
        objectAnimator.start();
    }

    /**
     * Runs forever on a 1000 ms cycle, but its animated value is ignored: on each frame it checks
     * wall time and turns the spinner a fixed 45 degrees only when at least 125 ms have passed,
     * giving about eight discrete steps per second instead of smooth rotation. Any earlier
     * animator is cancelled first so two never drive the spinner together.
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
            // Time of the last step for this animator; it is set when the listener is created, so
            // the first step comes about 125 ms after start.
            private long lastTime = System.currentTimeMillis();

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                long currentTime = System.currentTimeMillis();
                if (currentTime - lastTime >= 125) {
                    lastTime = currentTime;
                    mLoadingRotation = mLoadingRotation + 45;
                    mLoadingView.setRotation(mLoadingRotation);
                }
            }
        });
        mLoadingAnimator.start();
    }

    /**
     * Called while the drag is short of the threshold. Idle simply becomes normal; stretching
     * falls back to normal, turns the arrow back to its resting angle and restores the drag hint.
     * Loading and complete are left untouched.
     */
    void processDragState() {
        if (this.mState == ON_IDLE_STATE) {
            this.mState = ON_NORMAL_STATE;
        } else if (this.mState == ON_STRETCHING_STATE) {
            this.mState = ON_NORMAL_STATE;
            if (mIsStackForBottom) {
                startArrowAnimator(0, 180);
            } else {
                startArrowAnimator(180, 0);
            }
            mShowDragView.setText(mDragStr);
        }
    }

    /**
     * Called when the drag passes the threshold. From complete it first restores the drag layout
     * and sets normal, so the second check in the same call runs too and the state ends as
     * stretching. From normal the arrow turns away from rest (bottom: 180 to 0, top: 0 to 180) and
     * the ready hint shows; idle and loading are unchanged.
     */
    void processDragStretchingState() {
        if (this.mState == ON_COMPLETE_STATE) {
            this.mState = ON_NORMAL_STATE;
            mArrowView.setVisibility(View.VISIBLE);
            mLoadingView.setVisibility(View.GONE);
            mShowDragView.setVisibility(View.VISIBLE);
            mShowDragView.setText(mDragIsReadyStr);
            mSynchronizationResult.setVisibility(View.GONE);
        }
        if (this.mState == ON_NORMAL_STATE) {
            this.mState = ON_STRETCHING_STATE;
            if (mIsStackForBottom) {
                startArrowAnimator(180, 0);
            } else {
                startArrowAnimator(0, 180);
            }
            mShowDragView.setText(mDragIsReadyStr);
        }
    }

    /**
     * reset status
     * @return boolean
     */
    boolean canResetState() {
        // Tells whether a new gesture can start: true when idle, or when complete after restoring
        // the idle views, hint text and arrow angle; false in normal, stretching or loading.
        if (this.mState == ON_IDLE_STATE) {
            return true;
        } else if (this.mState == ON_COMPLETE_STATE) {
            this.mState = ON_IDLE_STATE;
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
     * Release short of the threshold: in normal the content animates from startY to endY and the
     * state returns to idle when it ends; in any other state the listener hears animationEnd at
     * once, without animation.
     */
    void processBackEventUp(float startY, float endY) {
        if (this.mState == ON_NORMAL_STATE) {
            doScrollBackAnimation(startY, endY);
        } else {
            mBackAnimationListener.animationEnd();
        }
    }

    /**
     * Release from stretching or from complete animates to the loading position and then enters
     * loading; other states only report animationEnd. Both calls here pass canLoading as true.
     */
    void processBackLoadingEventUp(float startY, float endY) {
        if (this.mState == ON_STRETCHING_STATE) {
            doScrollBackToLoadingAnimation(startY, endY, true);
        } else if (this.mState == ON_COMPLETE_STATE) {
            doScrollBackToLoadingAnimation(startY, endY, true);
        } else {
            mBackAnimationListener.animationEnd();
        }
    }

    void setBackAnimationListener(ScrollBackAnimationListener mCallback) {
        this.mBackAnimationListener = mCallback;
    }

    /**
     * Decelerating 200 ms animation from startY to endY. Each frame's value goes to
     * onScrollBackUpdate; at the end the state is set to idle and the arrow reset before
     * animationEnd is called, so the listener already sees the reset state.
     */
    private void doScrollBackAnimation(float startY, float endY) {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(startY, endY);
        valueAnimator.setDuration(200);
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float y = (float) animation.getAnimatedValue();
                mBackAnimationListener.onScrollBackUpdate(y);
            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mState = ON_IDLE_STATE;
                resetArrowRotation();
                mBackAnimationListener.animationEnd();
            }
        });
        valueAnimator.start();
    }

    /**
     * Same timing as doScrollBackAnimation but frames go to onScrollBackToLoadingUpdate. With
     * canLoading true, the end enters loading, shows the spinner and loading text, and calls
     * canLoadingData before animationEnd; because the state is already loading by then, a
     * stopLoading made from inside canLoadingData is accepted.
     */
    private void doScrollBackToLoadingAnimation(float startY,
                                                float endY, final boolean canLoading) {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(startY, endY);
        valueAnimator.setDuration(200);
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float y = (float) animation.getAnimatedValue();
                mBackAnimationListener.onScrollBackToLoadingUpdate(y);
            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (canLoading) {
                    mState = ON_LOADING_STATE;
                    mArrowView.setVisibility(View.GONE);
                    mLoadingView.setVisibility(View.VISIBLE);
                    startLoadingAnimator();
                    mShowDragView.setText(mLoadingStr);
                    mBackAnimationListener.canLoadingData();
                }
                mBackAnimationListener.animationEnd();
            }
        });
        valueAnimator.start();
    }

    /**
     * Ignored unless loading. It hides the arrow, spinner and hint and shows the result panel with
     * the number followed by mNumStr. It then enters complete and stops the spinner.
     */
    void stopLoading(int number, int state) {
        if (mState != ON_LOADING_STATE)
            return;
        mArrowView.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.GONE);
        mShowDragView.setVisibility(View.GONE);
        mSynchronizationResult.setVisibility(View.VISIBLE);
        mNumberTextView.setText(number + mNumStr);

        mState = ON_COMPLETE_STATE;

        if (mLoadingAnimator != null) {
            mLoadingAnimator.cancel();
        }
        // An unknown state code keeps whatever status text was shown before.
        switch (state) {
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
     * Unlike stopLoading, forces complete from any state and changes only the status text; it
     * shows or hides no views.
     */
    void updateSyncTip(int number, int state) {
        mState = ON_COMPLETE_STATE;

        if (mLoadingAnimator != null) {
            mLoadingAnimator.cancel();
        }
        switch (state) {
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
     * From complete, returns to loading with the spinner view and loading text shown and reports
     * true; any other state gives false. The spinner animator is not started here.
     */
    boolean reStartLoadingAnimation() {
        if (mState == ON_COMPLETE_STATE) {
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
     * Forces idle from any state, stops the spinner, restores the idle layout and the arrow angle.
     * Unlike canResetState, it does not reset the hint text.
     */
    void reSetState() {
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
