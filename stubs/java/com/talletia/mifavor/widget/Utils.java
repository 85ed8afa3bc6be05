/*
 * Stand-in for the vendor widget library com.talletia.mifavor (widget.Utils), written from its
 * callers in this project.
 */
package com.talletia.mifavor.widget;

import android.content.Context;
import android.util.TypedValue;

/**
 * Unit conversion for the widgets.
 */
public class Utils {
    private Utils() {
    }

    /** Density-independent pixels to pixels, rounded. */
    public static int dpToPx(Context context, int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }
}
