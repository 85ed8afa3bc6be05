/*
 * Reports itself as focused at all times, so TextView behaviour gated on isFocused(), such as
 * marquee text scrolling, runs as if the button held focus.
 */
package cn.dradaria.commonui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class NubiaMarqueeButton extends Button {
    public NubiaMarqueeButton(Context context) {
        super(context);
    }

    public NubiaMarqueeButton(Context context,  AttributeSet attrs) {
        super(context, attrs);
    }

    public NubiaMarqueeButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean isFocused() {
        // Ignores real focus; the focus chain itself is untouched.
        return true;
    }
}
