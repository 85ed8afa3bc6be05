package cn.dradaria.notepad.view.zoomView;

import android.widget.ImageView;

/**
 * A callback to be invoked when the Photo is tapped with a single
 * tap.
 */
public interface OnPhotoTapListenerZte {
    /**
     * Unlike the outside-tap callback, this one also receives tap coordinates.
     */
    void onPhotoTap(ImageView view, float x, float y);
}
