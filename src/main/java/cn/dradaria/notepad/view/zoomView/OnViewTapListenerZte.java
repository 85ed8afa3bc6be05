package cn.dradaria.notepad.view.zoomView;

import android.view.View;

/**
 * A callback to be invoked when the View is tapped with a single
 * tap.
 */

public interface OnViewTapListenerZte {

    /**
     * Reports taps on the whole view, not just the displayed photo.
     */
    void onViewTap(View view, float x, float y);
}
