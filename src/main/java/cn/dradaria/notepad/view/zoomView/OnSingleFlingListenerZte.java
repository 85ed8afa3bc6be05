package cn.dradaria.notepad.view.zoomView;

import android.view.MotionEvent;

/**
 * Receives both raw motion events, unlike the gesture listener's onFling.
 */
public interface OnSingleFlingListenerZte {

    /**
     * @return true if the event is consumed, else false
     */
    boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                    float velocityY);
}
