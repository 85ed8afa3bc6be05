package cn.dradaria.notepad.view.zoomView;

/**
 * Same signature as OnGestureListenerZte.onDrag, but public for outside listeners.
 */
public interface OnViewDragListenerZte {
    /**
     * Callback for when the Photo is dragged by a (primary pointer
     * if multi-touch)
     *
     * @param dx The change of the coordinates in the x-direction
     * @param dy The change of the coordinates in the y-direction
     */
    void onDrag(float dx, float dy);
}
