/*
 * Adds no behaviour to PhotoViewZte and offers only the Context constructor, so it cannot be
 * inflated from layout XML.
 */
package cn.dradaria.notepad.imagepreview;

import android.content.Context;

import cn.dradaria.notepad.view.zoomView.PhotoViewZte;

/**
 * Pinch-zoom image view of the file preview: the zoomable image view of the preview screen.
 */
public class TouchImageView extends PhotoViewZte {

    public TouchImageView(Context context) {
        super(context);
    }
}
