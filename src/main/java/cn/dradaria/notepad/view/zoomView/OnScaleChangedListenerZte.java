/*
 * Callback receiving each scale change with its factor and focus point.
 */
package cn.dradaria.notepad.view.zoomView;

public interface OnScaleChangedListenerZte {
    void onScaleChange(float scaleFactor, float focusX, float focusY);
}
