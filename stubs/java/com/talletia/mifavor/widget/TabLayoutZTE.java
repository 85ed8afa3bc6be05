/*
 * Stand-in for the vendor widget library com.talletia.mifavor (widget.TabLayoutZTE), written
 * from its callers in this project. It is material's TabLayout; tabs made from a pager adapter
 * that implements IconTabInterface also get that adapter's icons.
 */
package com.talletia.mifavor.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

/**
 * Material's tab layout that shows the pager adapter's tab icons.
 */
public class TabLayoutZTE extends TabLayout {
    private ViewPager mViewPager;

    /**
     * Implemented by a pager adapter that has an icon for each page.
     */
    public interface IconTabInterface {
        /** Drawable resource of the tab icon at the position, 0 for none. */
        int getPageIconRes(int position);
    }

    public TabLayoutZTE(Context context) {
        super(context);
    }

    public TabLayoutZTE(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setupWithViewPager(ViewPager viewPager, boolean autoRefresh) {
        // Kept before the tabs are made, so addTab can ask the adapter for the icons.
        mViewPager = viewPager;
        super.setupWithViewPager(viewPager, autoRefresh);
    }

    @Override
    public void addTab(Tab tab, int position, boolean setSelected) {
        PagerAdapter adapter = mViewPager != null ? mViewPager.getAdapter() : null;
        if (adapter instanceof IconTabInterface && position < adapter.getCount()) {
            int iconRes = ((IconTabInterface) adapter).getPageIconRes(position);
            if (iconRes != 0) {
                tab.setIcon(iconRes);
            }
        }
        super.addTab(tab, position, setSelected);
    }
}
