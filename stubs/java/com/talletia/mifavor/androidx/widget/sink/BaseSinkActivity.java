/*
 * Stand-in for the vendor widget library com.talletia.mifavor (androidx.widget.sink.
 * BaseSinkActivity), written from its callers in this project. It is an androidx AppCompatActivity
 * whose window holds a CoordinatorLayout with an AppBarLayout: a title bar (an androidx Toolbar
 * serving as the support action bar, the primary title and the subtitle) that scrolls away with
 * the content. Subclasses inflate their content into mRootCoordinatorLy.
 */
package com.talletia.mifavor.androidx.widget.sink;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

/**
 * Activity base with a scrolling title bar over a coordinator root.
 */
public class BaseSinkActivity extends AppCompatActivity {
    /** The content root; children without a gravity of their own are laid out below the app bar. */
    protected CoordinatorLayout mRootCoordinatorLy;
    /** The app bar; its first child is the title bar. */
    protected AppBarLayout mAppBarLy;
    /** The large title in the title bar. */
    protected TextView mPrimaryTitle;
    private TextView mSubTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The toolbar below is the action bar, whatever the theme says about a window one.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);

        mRootCoordinatorLy = new CoordinatorLayout(this) {
            @Override
            public void onViewAdded(View child) {
                super.onViewAdded(child);
                ViewGroup.LayoutParams lp = child.getLayoutParams();
                if (child != mAppBarLy && lp instanceof CoordinatorLayout.LayoutParams) {
                    CoordinatorLayout.LayoutParams clp = (CoordinatorLayout.LayoutParams) lp;
                    if (clp.getBehavior() == null && clp.gravity == Gravity.NO_GRAVITY) {
                        clp.setBehavior(new AppBarLayout.ScrollingViewBehavior());
                    }
                }
            }
        };
        mRootCoordinatorLy.setFitsSystemWindows(true);

        mAppBarLy = new AppBarLayout(this);
        LinearLayout titleBar = new LinearLayout(this);
        titleBar.setOrientation(LinearLayout.VERTICAL);
        Toolbar toolbar = new Toolbar(this);
        int barHeight = resolveActionBarSize();
        titleBar.addView(toolbar, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, barHeight));
        mPrimaryTitle = new TextView(this);
        mPrimaryTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
        mSubTitle = new TextView(this);
        mSubTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mSubTitle.setVisibility(View.GONE);
        int padding = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                getResources().getDisplayMetrics()));
        mPrimaryTitle.setPadding(padding, 0, padding, 0);
        mSubTitle.setPadding(padding, 0, padding, padding / 2);
        titleBar.addView(mPrimaryTitle, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        titleBar.addView(mSubTitle, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The toolbar stays when the title bar scrolls up.
        titleBar.setMinimumHeight(barHeight);
        AppBarLayout.LayoutParams titleBarParams = new AppBarLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleBarParams.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL
                | AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED);
        mAppBarLy.addView(titleBar, titleBarParams);
        mRootCoordinatorLy.addView(mAppBarLy, new CoordinatorLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        super.setContentView(mRootCoordinatorLy);

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The primary title shows the title; the toolbar's own would repeat it.
            actionBar.setDisplayShowTitleEnabled(false);
        }
    }

    /**
     * Sets the title bar.
     *
     * @param title the primary title
     * @param subtitle the line under it, hidden when empty
     * @param showBack whether the toolbar shows the up button
     * @param showTitle whether the primary title is shown
     * @param expanded whether the app bar starts expanded (true) or scrolled up (false)
     */
    public void initTitleView(String title, String subtitle, boolean showBack, boolean showTitle,
            boolean expanded) {
        updateTitleText(title, subtitle);
        mPrimaryTitle.setVisibility(showTitle ? View.VISIBLE : View.GONE);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(showBack);
        }
        mAppBarLy.setExpanded(expanded, false);
    }

    /** Same as {@link #initTitleView}, for a title bar already set up. */
    public void updateTitleView(String title, String subtitle, boolean showBack, boolean showTitle,
            boolean expanded) {
        initTitleView(title, subtitle, showBack, showTitle, expanded);
    }

    /** Changes the primary title and the subtitle (hidden when empty). */
    public void updateTitleText(String title, String subtitle) {
        mPrimaryTitle.setText(title);
        mSubTitle.setText(subtitle);
        mSubTitle.setVisibility(TextUtils.isEmpty(subtitle) ? View.GONE : View.VISIBLE);
    }

    private int resolveActionBarSize() {
        TypedValue value = new TypedValue();
        if (getTheme().resolveAttribute(androidx.appcompat.R.attr.actionBarSize, value, true)) {
            return TypedValue.complexToDimensionPixelSize(value.data, getResources().getDisplayMetrics());
        }
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56,
                getResources().getDisplayMetrics()));
    }
}
