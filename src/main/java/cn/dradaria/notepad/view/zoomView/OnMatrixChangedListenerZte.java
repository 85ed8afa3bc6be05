package cn.dradaria.notepad.view.zoomView;

import android.graphics.RectF;

/**
 * Receives the displayed rectangle, not the matrix itself, on each change.
 */
public interface OnMatrixChangedListenerZte {
    /**
     * Callback for when the Matrix displaying the Drawable has changed. This could be because
     * the View's bounds have changed, or the user has zoomed.
     *
     * @param rect - Rectangle displaying the Drawable's new bounds.
     */
    void onMatrixChanged(RectF rect);
}
