/*
 * An ImageView subclass offering only the single-context constructor.
 */
package cn.dradaria.notepad;

import android.content.Context;
import android.widget.ImageView;

public class NotePadImageView extends ImageView {
    
    public NotePadImageView(Context context) {
        super(context);

    }

}
