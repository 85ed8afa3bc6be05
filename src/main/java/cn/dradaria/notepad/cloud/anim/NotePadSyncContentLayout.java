/*
 * Hosts the synchronization list and passes every touch event to a NotePadSyncEventHelper built
 * from its child views once inflation finishes. Its public methods forward the load listener,
 * loading results, sync tips and settings to that same helper. Because the helper is created in
 * onFinishInflate, this layout must be inflated from XML with the content list, header, footer and
 * background ids present before any touch or setter reaches it.
 */
package cn.dradaria.notepad.cloud.anim;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.dradaria.notepad.preset.R;
import cn.dradaria.notepad.utils.LocalFeature;
import cn.dradaria.notepad.utils.Logs;
import cn.dradaria.notepad.utils.Util;

public class NotePadSyncContentLayout extends RelativeLayout {
    private static final String TAG = "NotePadSyncContentLayou";
    private NotePadSyncEventHelper mEventHelper;

    public NotePadSyncContentLayout(Context context) {
        this(context, null);
    }

    public NotePadSyncContentLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NotePadSyncContentLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * super runs first so the children are attached before findViewById looks them up; the child
     * with the content list id must be a ListView for the cast.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ListView contentListView = (ListView) findViewById(R.id.content_list_view);
        View footerView = findViewById(R.id.synchronization_footer_content_view);
        View headerView = findViewById(R.id.synchronization_header_content_view);
        View backGroundView = findViewById(R.id.synchronization_background_view);

        mEventHelper = new NotePadSyncEventHelper(getContext(), contentListView,
                headerView, footerView, backGroundView);
    }

    /**
     * Whether this layout takes the gesture away from its children is decided entirely by the
     * helper.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mEventHelper.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mEventHelper.onTouchEvent(event);
    }

    /**
     * set load data listener
     * @param mCanLoadingDataListener listener
     */
    public void setLoadDataListener(NotePadSyncEventHelper.CanLoadingDataListener
                                            mCanLoadingDataListener) {
        mEventHelper.setLoadDataListener(mCanLoadingDataListener);
    }

    /**
     * stop data loading
     * @param number number
     * @param state state
     */
    public void onDataLoadingCompleted(int number, int state) {
        mEventHelper.stopLoading(number, state);
    }

    /**
     * update synchronization tips
     * @param i i
     * @param state state
     */
    public void updateSyncTip(int i, int state) {
        mEventHelper.updateSyncTip(i, state);
    }

    public void startLoadingAnimation() {
        mEventHelper.startLoadingAnimation();
    }

    public void hideHeaderOrFooter() {
        mEventHelper.hideHeaderOrFooter();
    }

    /**
     * is can drag tp synchronization
     * @param canDragToSynchronization can
     */
    public void setCanDragToSynchronization(boolean canDragToSynchronization) {
        // Drag-to-sync is enabled only when the caller asks for it, Util.isShowNetworkAndCloud()
        // returns true and the retail-mode feature flag is off; the flag counts as off when
        // absent, and all three inputs are logged before the check.
        Logs.i(TAG, "setCanDragToSynchronization canDragToSynchronization={}, "
                        + "isShowNetworkAndCloud={}, ZTE_FEATURE_RETAIL_MODE={}",
                canDragToSynchronization, Util.isShowNetworkAndCloud(),
                LocalFeature.getBoolean("ZTE_FEATURE_RETAIL_MODE", false));
        mEventHelper.setCanDragToSynchronization(Util.isShowNetworkAndCloud()
                && canDragToSynchronization
                && !LocalFeature.getBoolean("ZTE_FEATURE_RETAIL_MODE", false));
    }

    /**
     * is stack from bottom
     * @param isStackForBottom stack is or not
     */
    public void setIsStackForBottom(boolean isStackForBottom) {
        mEventHelper.setIsStackFromBottom(getContext(), isStackForBottom);
    }
}
