/*
 * Hosts the pull-to-sync header and the scrolling content in a ConstraintLayout and hands all
 * touch handling to an NPRefreshEventHelper created after inflation. The helper gets the header
 * found by id and the content view found by the tag "refresh_content". The public methods forward
 * loading, result, scroll-check and drag-permission calls to it.
 */
package cn.dradaria.notepad.widget.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import cn.dradaria.notepad.preset.R;
import cn.dradaria.notepad.utils.LocalFeature;
import cn.dradaria.notepad.utils.Logs;
import cn.dradaria.notepad.utils.Util;

public class NPRefreshContentLayout extends ConstraintLayout {
    private static final String TAG = "NPRefreshContentLayout";

    //触摸事件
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

    /**
     * Does nothing before onFinishInflate has created the helper; the other forwarding methods
     * have no such guard and need the helper to exist.
     */
    public void setCanScrollVerticallyCallback(NPRefreshEventHelper.CanScrollVerticallyCallback callback) {
        if (mEventHelper != null) {
            mEventHelper.setCanScrollVerticallyCallback(callback);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        View headContent = findViewById(R.id.notepad_fragment_synchronization_header_content_view);
        View refreshContent = findViewWithTag("refresh_content");
        // Built here because the header and content children are only findable once inflation is
        // finished.
        mEventHelper = new NPRefreshEventHelper(getContext(), headContent, refreshContent);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Interception and touch handling are both decided entirely by the helper.
        return mEventHelper.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mEventHelper.onTouchEvent(ev);
    }

    public void setLoadDataListener(NPRefreshEventHelper.CanLoadingDataListener loadDataListener) {
        mEventHelper.setLoadDataListener(loadDataListener);
    }

    /**
     * Passes the count text and a result code, such as
     * NPRefreshAnimationController.COMPLETE_SUCCESS, to the helper's stopLoading.
     */
    public void onDataLoadingCompleted(String num, int result) {
        mEventHelper.stopLoading(num, result);
    }
    public void updateSyncTip(String num, int result) {
        mEventHelper.updateSyncTip(num, result);
    }
    public void startLoadingAnimation() {
        mEventHelper.startLoadingAnimation();
    }

    /**
     * 逻辑处理加载动画结束
     */
    public void hideHeaderOrFooter() {
        mEventHelper.hideHeaderOrFooter();
    }

    public void setCanDragToSynchronization(boolean canDragToSynchronization) {
        Logs.i(TAG, "setCanDragToSynchronization canDragToSynchronization={},"
                + " isShowNetworkAndCloud={}, ZTE_FEATURE_RETAIL_MODE={}",
                canDragToSynchronization, Util.isShowNetworkAndCloud(),
                LocalFeature.getBoolean("ZTE_FEATURE_RETAIL_MODE", false));
        // Dragging to sync is enabled only when Util.isShowNetworkAndCloud() is true, the caller
        // allows it, and the retail-mode feature flag is off; an unset flag counts as false.
        mEventHelper.setCanDragToSynchronization(Util.isShowNetworkAndCloud() && canDragToSynchronization
                && !LocalFeature.getBoolean("ZTE_FEATURE_RETAIL_MODE", false));
    }
}
