/*
 * RecyclerView-based variant of NotePadSyncContentLayout, marked deprecated. Its public methods
 * forward to a NotePadSyncEventHelperByRecycle in the same way the ListView variant forwards to
 * its helper. It does not override touch interception or handling, so touches follow normal
 * RelativeLayout dispatch.
 */
package cn.dradaria.notepad.cloud.anim;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import cn.dradaria.notepad.preset.R;
import cn.dradaria.notepad.utils.Logs;

@Deprecated
public class NotePadSyncContentLayoutByRecycle extends RelativeLayout {
    private static final String TAG = "NotePadSyncContentLayou";

    private NotePadSyncEventHelperByRecycle mEventHelper;


    public NotePadSyncContentLayoutByRecycle(Context context) {
        this(context, null);
    }

    public NotePadSyncContentLayoutByRecycle(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NotePadSyncContentLayoutByRecycle(Context context, 
                                             AttributeSet attrs, 
                                             int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        RecyclerView contentListView = (RecyclerView) 
                findViewById(R.id.notepad_fragment_recycleview);
        findViewById(R.id.notepad_fragment_synchronization_header_content_view);
        findViewById(R.id.notepad_fragment_synchronization_background_view);
    }

    public void setLoadDataListener(
            NotePadSyncEventHelperByRecycle.CanLoadingDataListener mCanLoadingDataListener) {
        mEventHelper.setLoadDataListener(mCanLoadingDataListener);
    }

    public void onDataLoadingCompleted(int number, int state) {
        mEventHelper.stopLoading(number, state);
    }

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
     * Unlike the ListView variant, the flag is logged and passed on unchanged; no cloud-visibility
     * or retail-mode check is applied here, so callers must do any such gating themselves.
     */
    public void setCanDragToSynchronization(boolean canDragToSynchronization) {
        Logs.i(TAG, "setCanDragToSynchronization =" + canDragToSynchronization);
        mEventHelper.setCanDragToSynchronization(canDragToSynchronization);
    }

    /**
     * Stack direction is forwarded together with the context, as in the ListView variant.
     */
    public void setIsStackForBottom(boolean isStackForBottom) {
        mEventHelper.setIsStackFromBottom(getContext(), isStackForBottom);
    }
}
