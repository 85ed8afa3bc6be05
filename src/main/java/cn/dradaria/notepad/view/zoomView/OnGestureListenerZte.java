/*
 * Package-private callback contract for gesture input: drag deltas, fling start point and
 * velocity, and scaling around a focus point, optionally with a pan.
 */
package cn.dradaria.notepad.view.zoomView;

interface OnGestureListenerZte {

    void onDrag(float dx, float dy);

    void onFling(float startX, float startY, float velocityX,
                 float velocityY);

    void onScale(float scaleFactor, float focusX, float focusY);

    void onScale(float scaleFactor, float focusX, float focusY, float dx, float dy);
}
