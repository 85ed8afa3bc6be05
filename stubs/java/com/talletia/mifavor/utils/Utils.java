/*
 * Stand-in for the vendor widget library com.talletia.mifavor (utils.Utils), written from its
 * callers in this project.
 */
package com.talletia.mifavor.utils;

import android.content.Context;
import android.util.TypedValue;

/**
 * Unit conversion.
 */
public class Utils {
    private Utils() {
    }

    /** Density-independent pixels to pixels, rounded. */
    public static int dp2px(Context context, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }
}
