/*
 * Stand-in for the vendor widget library com.talletia.mifavor (widget.ProgressBarZTE), written
 * from its callers in this project. It is the platform ProgressBar.
 */
package com.talletia.mifavor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The platform progress bar under the vendor name, for use in layouts.
 */
public class ProgressBarZTE extends ProgressBar {
    public ProgressBarZTE(Context context) {
        super(context);
    }

    public ProgressBarZTE(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
