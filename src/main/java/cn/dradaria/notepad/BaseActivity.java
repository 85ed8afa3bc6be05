/*
 * Abstract base activity that sets up the app bar before subclasses build their content. onCreate
 * runs the base sink setup, then initActionBar, then the subclass's initView, so initView can rely
 * on mActionBar and the hidden custom bar view already existing. setContentView is overridden to
 * inflate the layout into the base's root coordinator layout rather than replacing the window
 * content.
 */
package cn.dradaria.notepad;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;

import cn.dradaria.notepad.preset.R;
import cn.dradaria.notepad.utils.Logs;

import com.google.android.material.appbar.AppBarLayout;
import com.talletia.mifavor.androidx.widget.sink.BaseSinkActivity;

public abstract class BaseActivity extends BaseSinkActivity {
    private static final String TAG = "BaseActivity";

    public ActionBar mActionBar;
    private View mCustomActionBarView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActionBar();
        initView();
    }

    private void initActionBar() {
        mActionBar = getSupportActionBar();
        if (mActionBar == null) {
            // Any subclass whose window has no support action bar fails here, during onCreate.
            throw new IllegalArgumentException("no ActionBar");
        }
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setDisplayShowCustomEnabled(true);
        setActionBarCustomView();

        // The first child of mAppBarLy must be the toolbar layout with AppBarLayout params;
        // setting scroll flags to 0 stops it from collapsing or scrolling away.
        final View toolbarViewLayout = mAppBarLy.getChildAt(0);
        AppBarLayout.LayoutParams toolbarLayoutParams =
                (AppBarLayout.LayoutParams) toolbarViewLayout.getLayoutParams();
        toolbarLayoutParams.setScrollFlags(0);
        toolbarViewLayout.setLayoutParams(toolbarLayoutParams);

        ViewGroup.LayoutParams appBarLayoutParams = mAppBarLy.getLayoutParams();
        // The app bar height is forced to the fixed app bar dimension.
        appBarLayoutParams.height = getResources()
                .getDimensionPixelSize(R.dimen.mfvc_appbar_height);
        mAppBarLy.setLayoutParams(appBarLayoutParams);
    }

    private void setActionBarCustomView() {
        // The view is inflated with a null parent, so its size comes from the explicit params
        // passed to setCustomView.
        mCustomActionBarView = LayoutInflater.from(this).inflate(R.layout.action_bar_custom_main, null);
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT);
        mActionBar.setCustomView(mCustomActionBarView, params);
        // The custom view is installed but hidden, and it stays hidden until something sets it
        // visible through mActionBar.getCustomView().
        mActionBar.getCustomView().setVisibility(View.GONE);
    }

    @Override
    public void setContentView(int layoutResID) {
        // If the root is missing, the requested layout is dropped and only a warning is logged.
        if (mRootCoordinatorLy == null) {
            Logs.w(TAG, "initView: mRootCoordinatorLy is null");
            return;
        }
        LayoutInflater layoutInflater = getLayoutInflater();
        layoutInflater.inflate(layoutResID, mRootCoordinatorLy, true);
    }

    public abstract void initView();
}
