/*
 * A pull-down header that grows from zero height as the list is dragged, switching among normal,
 * stretch, ready, synchronizing and synchronized displays. The owner drives it by calling
 * setVisiableHeight with the drag distance, comparing it with getStretchHeight and getReadyHeight,
 * and calling updateState. Each state change shows or hides the arrow, hint, spinner, count and
 * result views. It also starts the arrow flip, the 200 ms fade-in, or the frame-driven spinner.
 * updateSynchronizedState fills in the count and result text shown in the synchronized state, and
 * reSetState collapses the header and returns it to normal.
 */
package cn.dradaria.notepad.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dradaria.notepad.preset.R;

/**
 * 预置记事显示页下拉同步功能下的自定义HeaderView
 * <br>包括下拉箭头，下拉提示文字，同步进度提示view
 */
public class DownSynchronizeListViewHeader extends LinearLayout{

    private ImageView mArrowImageView;
    private TextView mHintTextView;
    private LinearLayout mContainer;
    private TextView mNumberTextView;
    private TextView mStateTextView;
    private ImageView mLoadingImageView;
    
    /**
     * Both thresholds start as dp values and are replaced by pixel values in initView, so reading
     * them earlier gives dp, not px.
     */
    private int mStretchHeight = 60;
    private int mReadyHeight = 120;
    
    private String mNormalString;
    private String mStretchString;
    private String mSynchronizingString;
    private String mNumberString;
    private String mSuccessString;
    private String mFaileString;
    private String mNoStartString;
    
    private float mAngle = 0;
    private float mLoadingAngle = 0;
    private float mAlpha = 1.0f;
    
    private ValueAnimator mArrowAnimator;
    private ValueAnimator mLoadingAnimator;
    private ValueAnimator mAlphaAnimator;
    
    
    private STATE mState = STATE.state_normal;
    /**
     * Previous state, kept so the arrow flips only on a normal-to-stretch or stretch-to-normal
     * change.
     */
    private STATE mOldState = STATE.state_normal;
    
    private SYNCHRONIZED_STATE mSynchronizedState = SYNCHRONIZED_STATE.state_no_start;
    
    /**
     * Drives the spinner by stepping its rotation from a self-reposting frame callback.
     */
    private LoadControl mControl;
    
    /**
     * 
     * 状态值
     * 
     * 普通，。。。，完成同步后
     */
    public enum STATE {
        state_normal,
        state_stretch,
        state_stretch_ready,
        state_synchronizing,
        state_synchronized
    }
    
    /**
     * 
     * 同步状态值
     * 
     * 同步成功，同步失败，没有开始
     */
    public enum SYNCHRONIZED_STATE {
        state_success,
        state_faile,
        state_no_start
    }
    
    public DownSynchronizeListViewHeader(Context context){
        super(context);
        initView(context);
    }
    
    public DownSynchronizeListViewHeader(Context context, AttributeSet attrs){
        super(context, attrs);
        initView(context);
    }
    
    /**
     * 初始化
     * @param context
     */
    private void initView(Context context){
        mControl = new LoadControl();
        // The container starts at height 0, so the header is hidden until setVisiableHeight is
        // called.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
        mContainer = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.dslistview_header, null);
        addView(mContainer, params);
        // Bottom gravity keeps the inflated content pinned to the bottom edge as the height grows
        // from the top.
        setGravity(Gravity.BOTTOM);
        
        // These lookups search this layout's children, so they work only after the container has
        // been added above.
        mArrowImageView = (ImageView) findViewById(R.id.ds_listview_header_arrow);
        mHintTextView = (TextView) findViewById(R.id.ds_listview_header_hint_textview);
        mNumberTextView = (TextView) findViewById(R.id.ds_listview_header_number_textview);
        mStateTextView = (TextView) findViewById(R.id.ds_listview_header_state_textview);
        mLoadingImageView = (ImageView) findViewById(R.id.ds_listview_header_loading);
        
        mNormalString = context.getResources().getString(R.string.ds_listview_header_hint_normal);
        mStretchString = context.getResources().getString(R.string.ds_listview_header_hint_ready);
        mSynchronizingString = context.getResources().getString(R.string.ds_listview_header_hint_synchronizing);
        mNumberString = context.getResources().getString(R.string.ds_listview_header_number);
        mSuccessString = context.getResources().getString(R.string.ds_listview_header_synchronized_success);
        mFaileString = context.getResources().getString(R.string.ds_listview_header_synchronized_faile);
        mNoStartString = context.getResources().getString(R.string.ds_listview_header_synchronized_no_start);
        
        // Example: 60 dp at density 2.0 gives (int)(60*2.0+0.5) = 120 px.
        mStretchHeight = dpToPixel(context, mStretchHeight);
        mReadyHeight = dpToPixel(context, mReadyHeight);
    }
    
    /**
     * 根据不同状态值更新ui
     * @param state
     */
    public void updateState(STATE state){
        // Repeated calls with the same state are ignored, so handlers and animations run only on a
        // real change.
        if(state == mState){
            return;
        }
        mOldState = mState;
        mState = state;
        switch (mState) {
        case state_normal:
            handleStateNormal();
            break;
            
        case state_stretch:
            handleStateStretch();
            break;
            
        case state_stretch_ready:
            handleStateReady();
            break;
            
        case state_synchronizing:
            handleStateSynchronizing();
            break;
            
        case state_synchronized:
            handleStateSynchronized();
            break;

        default:
            break;
        }
    }
    
    /**
     * 处理普通状态
     */
    private void handleStateNormal(){
        mHintTextView.setVisibility(View.VISIBLE);
        mArrowImageView.setVisibility(View.VISIBLE);
        mLoadingImageView.setVisibility(View.INVISIBLE);
        mNumberTextView.setVisibility(View.INVISIBLE);
        mStateTextView.setVisibility(View.INVISIBLE);
        mHintTextView.setText(mNormalString);
        // Flips the arrow back from 180 to 0 degrees only when coming down from stretch, not when
        // entering normal from other states.
        if(mOldState==STATE.state_stretch){
            startArrowAnimation();
        }
        
    }
    
    /**
     * 处理下拉状态
     */
    private void handleStateStretch(){
        mHintTextView.setVisibility(View.VISIBLE);
        mArrowImageView.setVisibility(View.VISIBLE);
        mLoadingImageView.setVisibility(View.INVISIBLE);
        mNumberTextView.setVisibility(View.INVISIBLE);
        mStateTextView.setVisibility(View.INVISIBLE);
        mHintTextView.setText(mStretchString);
        // Turns the arrow from 0 to 180 degrees only when coming up from normal.
        if(mOldState==STATE.state_normal){
            startArrowAnimation();
        }
    }
    
    /**
     * 处理准备状态
     */
    private void handleStateReady(){
        mHintTextView.setVisibility(View.VISIBLE);
        mArrowImageView.setVisibility(View.VISIBLE);
        mLoadingImageView.setVisibility(View.INVISIBLE);
        mNumberTextView.setVisibility(View.INVISIBLE);
        mStateTextView.setVisibility(View.INVISIBLE);
    }
    
    /**
     * 处理正在同步状态
     */
    private void handleStateSynchronizing(){
        // The spinner restarts and fades in together with the hint text switch.
        startLoadingAnimation();
        startAlphaAnimation();
        mHintTextView.setVisibility(View.VISIBLE);
        mArrowImageView.setVisibility(View.INVISIBLE);
        mLoadingImageView.setVisibility(View.VISIBLE);
        mNumberTextView.setVisibility(View.INVISIBLE);
        mStateTextView.setVisibility(View.INVISIBLE);
        mHintTextView.setText(mSynchronizingString);
    }
    
    /**
     * 处理结束同步状态
     */
    private void handleStateSynchronized(){
        // The count and result views fade in; their text comes from updateSynchronizedState, which
        // the owner should call before or around this change.
        startAlphaAnimation();
        mArrowImageView.setVisibility(View.INVISIBLE);
        mLoadingImageView.setVisibility(View.INVISIBLE);
        mHintTextView.setVisibility(View.INVISIBLE);
        mNumberTextView.setVisibility(View.VISIBLE);
        mStateTextView.setVisibility(View.VISIBLE);
        
    }
    
    /**
     * 设置header的高度
     * @param height
     */
    public void setVisiableHeight(int height){
        LayoutParams params = (LayoutParams) mContainer.getLayoutParams();
        // Negative drag distances are clamped to 0 rather than passed on as a layout height.
        params.height = height<0?0:height;
        mContainer.setLayoutParams(params);
    }
    
    /**
     * 根据同步状态更新ui
     * @param number 同步条数
     * @param state 同步的状态值
     */
    public void updateSynchronizedState(int number, SYNCHRONIZED_STATE state){
        // The count is prefixed to the suffix string, e.g. 3 becomes "3" followed by the resource
        // text.
        String numberText = number + mNumberString;
        mNumberTextView.setText(numberText);
        mSynchronizedState = state;
        switch (mSynchronizedState) {
        case state_no_start:
            mStateTextView.setText(mNoStartString);
            break;
            
        case state_success:
            mStateTextView.setText(mSuccessString);
            break;
            
        case state_faile:
            mStateTextView.setText(mFaileString);

        default:
            break;
        }
    }
    
    /**
     * Sets the result text straight from a string resource, bypassing the enum mapping in
     * updateSynchronizedState.
     */
    public void updateSyncState(int resId) {
        mStateTextView.setText(resId);
    }
    
    /**
     * 开始加载动画
     */
    public void startLoadingAnimation(){
        // Stopping first discards any running callback, so the next start creates a new one with a
        // fresh timer.
        stoptLoadingAnimation();
        
        mControl.startLoading();
    }
    
    /**
     * 结束加载动画
     */
    public void stoptLoadingAnimation(){
        mControl.stopLoading();
    }
    

    /**
     * 开始淡入动画
     */
    public void startAlphaAnimation(){
        // Cancelling any earlier fade avoids two animators writing alpha at once.
        stopAlphaAnimation();
        
        mAlphaAnimator=ValueAnimator.ofFloat(0, 1.0f);
        mAlphaAnimator.setInterpolator(new LinearInterpolator());
        mAlphaAnimator.setDuration(200);
        mAlphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mAlpha = (Float) animation.getAnimatedValue();
                mLoadingImageView.setAlpha(mAlpha);
                mNumberTextView.setAlpha(mAlpha);
                mStateTextView.setAlpha(mAlpha);
                invalidate();
            }
        });
        mAlphaAnimator.addListener(new AnimatorListenerAdapter() {
            
            @Override
            public void onAnimationEnd(Animator animation) {
                // Animator calls onAnimationEnd after a cancel too, so an interrupted fade still
                // leaves the views fully opaque.
                mAlpha=1.0f;
                mLoadingImageView.setAlpha(mAlpha);
                mNumberTextView.setAlpha(mAlpha);
                mStateTextView.setAlpha(mAlpha);
            }
        });
        mAlphaAnimator.start();
    }
    
    /**
     * 结束淡入动画
     */
    public void stopAlphaAnimation(){
        if(mAlphaAnimator!=null){
            mAlphaAnimator.cancel();
        }
    }
    
    /**
     * 开始箭头动画
     */
    public void startArrowAnimation(){
        stopArrowAnimation();
        // The animated value is a fraction of a half turn: normal runs 1 to 0 (180 to 0 degrees),
        // stretch runs 0 to 1 (0 to 180 degrees).
        if(mState==STATE.state_normal){
            mArrowAnimator=ValueAnimator.ofFloat(1.0f, 0.0f);
        }else if(mState==STATE.state_stretch){
            mArrowAnimator=ValueAnimator.ofFloat(0.0f, 1.0f);
        }
        mArrowAnimator.setInterpolator(new LinearInterpolator());
        mArrowAnimator.setDuration(150);
        mArrowAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Example: a value of 0.5 midway through gives a 90 degree rotation.
                mAngle = (Float)animation.getAnimatedValue() * 180;
                mArrowImageView.setRotation(mAngle);
                invalidate();
            }
        });
        mArrowAnimator.start();
    }
    
    /**
     * 结束箭头动画
     */
    public void stopArrowAnimation(){
        if(mArrowAnimator!=null){
            mArrowAnimator.cancel();
        }
    }
    
    /**
     * 获取现在的header高度
     * @return
     */
    public int getVisiableHeight(){
        return mContainer.getLayoutParams().height;
    }
    
    /**
     * 获取当前状态值
     * @return
     */
    public STATE getCurrentState(){
        return mState;
    }
    
    /**
     * 获取到达下拉，但不出同步状态的header高度
     * @return
     */
    public int getStretchHeight(){
        return mStretchHeight;
    }
    
    /**
     * 获取到达同步准备的header高度
     * @return
     */
    public int getReadyHeight(){
        return mReadyHeight;
    }
    
    /**
     * 重新设置状态
     */
    public void reSetState(){
        // Sets mState directly rather than through updateState, so the reset runs even when the
        // state is already normal.
        mAngle = 0;
        mArrowImageView.setRotation(0);
        LayoutParams params = (LayoutParams) mContainer.getLayoutParams();
        params.height = 0;
        mContainer.setLayoutParams(params);
        
        mState = STATE.state_normal;
        handleStateNormal();
        invalidate();
    }
    
    /**
     * dp到px转换
     * @param context
     * @param dps
     * @return
     */
    private int dpToPixel(Context context, float dps){
        int pixel;
        float density = context.getResources().getDisplayMetrics().density;
        pixel = (int)(dps * density + 0.5);
        return pixel;
    }

    /**
     * 加载图标每次旋转45度
     */
    public void setHandAngle() {
        // Steps in 45 degree increments, so the angle hits exactly 360 after eight calls and wraps
        // to 0.
        mLoadingAngle+=45;
        if(mLoadingAngle==360){
            mLoadingAngle=0;
        }
        mLoadingImageView.setRotation(mLoadingAngle);
        invalidate();
    }
    
    private class LoadControl{
        
        private Runnable mTimeRunnable=null;
         
        /**
         * Guards startLoading so repeated starts do not post a second callback chain.
         */
        private boolean mIsRun=false;
        
        public LoadControl(){
        }
        
        /**
         * Removing the pending callback breaks the repost chain in run, which stops the spinner.
         */
        private void clearTimeRunnable() {
            if (mTimeRunnable != null) {
                removeCallbacks(mTimeRunnable);
                mTimeRunnable = null;
            }
        }
        
        private void newTimeRunnable(){
            if(mTimeRunnable==null){
                mTimeRunnable=new Runnable() {
                    
                    private long currTime;
                    // Set when the runnable is created, so the first 45 degree step waits at least
                    // 125 ms after each start.
                    private long lastTime=System.currentTimeMillis();
                    @Override
                    public void run() {
                        currTime=System.currentTimeMillis();
                        // Runs every frame but rotates only once more than 125 ms has passed,
                        // giving about eight steps, or one full turn, per second whatever the
                        // frame rate.
                        if(currTime-lastTime>125){
                            setHandAngle();
                            lastTime = currTime;
                        }
                        // Reposts itself for the next frame; only clearTimeRunnable ends the loop.
                        postOnAnimation(this);
                    }
                };
                postOnAnimation(mTimeRunnable);
            }
        }
        
        public void startLoading(){
            if(!mIsRun){
                mIsRun=true;
                newTimeRunnable();
            }
        }
        
        public void stopLoading(){
            // Clearing the flag before removing the callback lets the next startLoading build a
            // new runnable.
            mIsRun=false;
            clearTimeRunnable();
        }
    }
    
}
