/*
 * Stand-in for the vendor widget library com.talletia.mifavor (widget.TextViewZTE), written from
 * its callers in this project. It is the platform TextView.
 */
package com.talletia.mifavor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The platform text view under the vendor name, for use in layouts.
 */
public class TextViewZTE extends TextView {
    public TextViewZTE(Context context) {
        super(context);
    }

    public TextViewZTE(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
