/*
 * Stand-in for the vendor widget library com.talletia.mifavor (widget.SearchViewZTE), written
 * from its callers in this project. It is the platform SearchView; its OnQueryTextListener is
 * the platform one.
 */
package com.talletia.mifavor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SearchView;

/**
 * The platform search view under the vendor name, for use in layouts.
 */
public class SearchViewZTE extends SearchView {
    public SearchViewZTE(Context context) {
        super(context);
    }

    public SearchViewZTE(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
