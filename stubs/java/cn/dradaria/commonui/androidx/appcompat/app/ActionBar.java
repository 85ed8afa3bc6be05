/*
 * Stand-in for the vendor UI library cn.dradaria.commonui (androidx.appcompat.app.ActionBar),
 * written from its callers in this project. It wraps the activity's androidx support action bar
 * and hands every call on to it.
 */
package cn.dradaria.commonui.androidx.appcompat.app;

import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SpinnerAdapter;

/**
 * The androidx support action bar in the library's type.
 */
public class ActionBar extends androidx.appcompat.app.ActionBar
        implements cn.dradaria.commonui.actionbar.app.ActionBar {
    private final androidx.appcompat.app.ActionBar mActionBar;

    ActionBar(androidx.appcompat.app.ActionBar actionBar) {
        mActionBar = actionBar;
    }

    /** The support action bar this one hands on to. */
    androidx.appcompat.app.ActionBar getWrapped() {
        return mActionBar;
    }

    @Override
    public void setCustomView(View view) {
        mActionBar.setCustomView(view);
    }

    @Override
    public void setCustomView(View view, LayoutParams layoutParams) {
        mActionBar.setCustomView(view, layoutParams);
    }

    @Override
    public void setCustomView(int resId) {
        mActionBar.setCustomView(resId);
    }

    @Override
    public void setIcon(int resId) {
        mActionBar.setIcon(resId);
    }

    @Override
    public void setIcon(Drawable drawable) {
        mActionBar.setIcon(drawable);
    }

    @Override
    public void setLogo(int resId) {
        mActionBar.setLogo(resId);
    }

    @Override
    public void setLogo(Drawable drawable) {
        mActionBar.setLogo(drawable);
    }

    @Override
    public void setListNavigationCallbacks(SpinnerAdapter adapter, OnNavigationListener callback) {
        mActionBar.setListNavigationCallbacks(adapter, callback);
    }

    @Override
    public void setSelectedNavigationItem(int position) {
        mActionBar.setSelectedNavigationItem(position);
    }

    @Override
    public int getSelectedNavigationIndex() {
        return mActionBar.getSelectedNavigationIndex();
    }

    @Override
    public int getNavigationItemCount() {
        return mActionBar.getNavigationItemCount();
    }

    @Override
    public void setTitle(CharSequence text) {
        mActionBar.setTitle(text);
    }

    @Override
    public void setTitle(int resId) {
        mActionBar.setTitle(resId);
    }

    @Override
    public void setSubtitle(CharSequence text) {
        mActionBar.setSubtitle(text);
    }

    @Override
    public void setSubtitle(int resId) {
        mActionBar.setSubtitle(resId);
    }

    @Override
    public void setDisplayOptions(int options) {
        mActionBar.setDisplayOptions(options);
    }

    @Override
    public void setDisplayOptions(int options, int mask) {
        mActionBar.setDisplayOptions(options, mask);
    }

    @Override
    public void setDisplayUseLogoEnabled(boolean enabled) {
        mActionBar.setDisplayUseLogoEnabled(enabled);
    }

    @Override
    public void setDisplayShowHomeEnabled(boolean enabled) {
        mActionBar.setDisplayShowHomeEnabled(enabled);
    }

    @Override
    public void setDisplayHomeAsUpEnabled(boolean enabled) {
        mActionBar.setDisplayHomeAsUpEnabled(enabled);
    }

    @Override
    public void setDisplayShowTitleEnabled(boolean enabled) {
        mActionBar.setDisplayShowTitleEnabled(enabled);
    }

    @Override
    public void setDisplayShowCustomEnabled(boolean enabled) {
        mActionBar.setDisplayShowCustomEnabled(enabled);
    }

    @Override
    public void setBackgroundDrawable(Drawable drawable) {
        mActionBar.setBackgroundDrawable(drawable);
    }

    @Override
    public View getCustomView() {
        return mActionBar.getCustomView();
    }

    @Override
    public CharSequence getTitle() {
        return mActionBar.getTitle();
    }

    @Override
    public CharSequence getSubtitle() {
        return mActionBar.getSubtitle();
    }

    @Override
    public int getNavigationMode() {
        return mActionBar.getNavigationMode();
    }

    @Override
    public void setNavigationMode(int mode) {
        mActionBar.setNavigationMode(mode);
    }

    @Override
    public int getDisplayOptions() {
        return mActionBar.getDisplayOptions();
    }

    @Override
    public Tab newTab() {
        return mActionBar.newTab();
    }

    @Override
    public void addTab(Tab tab) {
        mActionBar.addTab(tab);
    }

    @Override
    public void addTab(Tab tab, boolean setSelected) {
        mActionBar.addTab(tab, setSelected);
    }

    @Override
    public void addTab(Tab tab, int position) {
        mActionBar.addTab(tab, position);
    }

    @Override
    public void addTab(Tab tab, int position, boolean setSelected) {
        mActionBar.addTab(tab, position, setSelected);
    }

    @Override
    public void removeTab(Tab tab) {
        mActionBar.removeTab(tab);
    }

    @Override
    public void removeTabAt(int position) {
        mActionBar.removeTabAt(position);
    }

    @Override
    public void removeAllTabs() {
        mActionBar.removeAllTabs();
    }

    @Override
    public void selectTab(Tab tab) {
        mActionBar.selectTab(tab);
    }

    @Override
    public Tab getSelectedTab() {
        return mActionBar.getSelectedTab();
    }

    @Override
    public Tab getTabAt(int position) {
        return mActionBar.getTabAt(position);
    }

    @Override
    public int getTabCount() {
        return mActionBar.getTabCount();
    }

    @Override
    public int getHeight() {
        return mActionBar.getHeight();
    }

    @Override
    public void show() {
        mActionBar.show();
    }

    @Override
    public void hide() {
        mActionBar.hide();
    }

    @Override
    public boolean isShowing() {
        return mActionBar.isShowing();
    }

    @Override
    public void addOnMenuVisibilityListener(OnMenuVisibilityListener listener) {
        mActionBar.addOnMenuVisibilityListener(listener);
    }

    @Override
    public void removeOnMenuVisibilityListener(OnMenuVisibilityListener listener) {
        mActionBar.removeOnMenuVisibilityListener(listener);
    }

    // The activity's own menu handling asks the action bar through these three.
    @Override
    public boolean openOptionsMenu() {
        return mActionBar.openOptionsMenu();
    }

    @Override
    public boolean closeOptionsMenu() {
        return mActionBar.closeOptionsMenu();
    }

    @Override
    public boolean onMenuKeyEvent(KeyEvent event) {
        return mActionBar.onMenuKeyEvent(event);
    }

    @Override
    public void setHomeAsUpIndicator(int resId) {
        mActionBar.setHomeAsUpIndicator(resId);
    }
}
