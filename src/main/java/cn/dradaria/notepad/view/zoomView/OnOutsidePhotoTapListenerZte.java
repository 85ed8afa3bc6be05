package cn.dradaria.notepad.view.zoomView;

import android.widget.ImageView;

/**
 * A callback to be invoked when the ImageView is
 * tapped with a single tap outside the setDisplayRect, i.e. in the empty space around it.
 *
 */
public interface OnOutsidePhotoTapListenerZte {
    /**
     * Receives only the view, since the tap lies outside the image.
     */
    void onOutsidePhotoTap(ImageView imageView);
}
