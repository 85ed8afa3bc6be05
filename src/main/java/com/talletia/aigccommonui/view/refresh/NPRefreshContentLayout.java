/*
 * A ConstraintLayout that hands all touch interception and touch handling to an
 * NPRefreshEventHelper and forwards every public refresh call to it. The helper is built in
 * onFinishInflate from the header child and the content child, which are found by id. Only
 * setCanScrollVerticallyCallback checks the helper for null. Every other method uses it directly,
 * so those methods must be called after inflation has finished.
 */
package com.talletia.aigccommonui.view.refresh;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.talletia.aigccommonui.R;

public class NPRefreshContentLayout extends ConstraintLayout {

    private static final String TAG = "NPRefreshContentLayout";

    /**
     * Null until onFinishInflate runs. After that it keeps the header view and content view it was
     * built with.
     */
    private NPRefreshEventHelper mEventHelper;

    public NPRefreshContentLayout(Context context) {
        this(context, null);
    }

    public NPRefreshContentLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NPRefreshContentLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCanScrollVerticallyCallback(NPRefreshEventHelper.CanScrollVerticallyCallback callback) {
        // A callback passed in before inflation has finished is dropped without notice, because
        // the helper does not exist yet.
        if (mEventHelper != null) {
            mEventHelper.setCanScrollVerticallyCallback(callback);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Both children must exist in the inflated layout under these ids. The helper receives
        // whatever findViewById returns for each one.
        View mHeaderView = this.findViewById(R.id.aigc_synchronization_header_content_view);
        View mContentView = this.findViewById(R.id.aigc_dialog_rv_content);
        mEventHelper = new NPRefreshEventHelper(this.getContext(), mHeaderView, mContentView);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The helper's return value decides whether this layout takes the gesture away from its
        // children, for example once a downward pull starts.
        return mEventHelper.onInterceptTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning the helper's result tells the framework whether this layout consumed the
        // event, so later events in the same gesture keep arriving here.
        return mEventHelper.onTouchEvent(ev);
    }

    /**
     * 设置加载数据监听
     * @param canLoadingDataListener 软件内加载数据监听回调
     */
    public void setLoadDataListener(NPRefreshEventHelper.CanLoadingDataListener canLoadingDataListener) {
        mEventHelper.setLoadDataListener(canLoadingDataListener);
    }

    /**
     * 在软件内加载数据完成后回调
     * @param tip 提示文案
     * @param statusCode 状态码
     */
    public void onDataLoadingCompleted(String tip, int statusCode){
        // Forwards the result text and status code unchanged, so the helper decides how each one
        // is handled.
        mEventHelper.stopLoading(tip, statusCode);
    }

    /**
     * 更新同步提示
     * @param tip 提示文案
     * @param statusCode 状态码
     */
    public void updateSyncTip(String tip, int statusCode){
        mEventHelper.updateSyncTip(tip, statusCode);
    }


    public void startLoadingAnimation(){
        mEventHelper.startLoadingAnimation();
    }

    public void hideHeaderOrFooter(){
        mEventHelper.hideHeaderOrFooter();
    }

    /**
     * 设置是否可以下拉刷新
     * @param canDrag 是否可以下拉刷新
     */
    public void setCanDragToSynchronization(boolean canDrag) {
        mEventHelper.setCanDragToSynchronization(canDrag);
    }

}
