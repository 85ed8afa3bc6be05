/*
 * Stand-in for the vendor UI library cn.dradaria.commonui (actionbar.app.ActionBar), written from
 * its callers in this project. The library's androidx-based ActionBar
 * (cn.dradaria.commonui.androidx.appcompat.app.ActionBar) implements it and hands the calls on to
 * the support action bar.
 */
package cn.dradaria.commonui.actionbar.app;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * The action bar members the callers use.
 */
public interface ActionBar {
    void setDisplayShowCustomEnabled(boolean showCustom);

    void setDisplayShowTitleEnabled(boolean showTitle);

    void setDisplayHomeAsUpEnabled(boolean showHomeAsUp);

    void setCustomView(View view);

    void setHomeAsUpIndicator(int resId);

    void setBackgroundDrawable(Drawable drawable);
}
