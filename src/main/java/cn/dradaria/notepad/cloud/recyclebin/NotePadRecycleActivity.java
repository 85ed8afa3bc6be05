/*
 * Hosts the recycle navigation graph and passes multi-select and action-menu state between the
 * action bar and the current fragment. On Android R and later it first sends the user to the
 * all-files access settings when that access is missing, and sets the graph only once that screen
 * returns; otherwise it sets the graph right away. resolveSupport caches the primary fragment's
 * ISupport interfaces in onStart and after the delayed setup. The select-all button, back handling
 * and multi-mode changes all go through those cached interfaces, and fragments drive the title,
 * menu and select-all icon through the MultiOptionView callbacks.
 */
package cn.dradaria.notepad.cloud.recyclebin;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import cn.dradaria.notepad.ActionMenuImpl;
import cn.dradaria.notepad.ActionMenuItem;
import cn.dradaria.notepad.BaseActivity;
import cn.dradaria.notepad.ISupport;
import cn.dradaria.notepad.IViewSupport;
import cn.dradaria.notepad.SysApplication;
import cn.dradaria.notepad.preset.R;
import cn.dradaria.notepad.utils.Logs;

import com.nostra13.universalimageloader.core.ImageLoader;

public class NotePadRecycleActivity extends BaseActivity implements IViewSupport.MultiOptionView {
    private static final String TAG = "NotePadRecycleActivity";
    private ImageView mSelectAllBtn;
    private boolean mIsSelectedAll = false;
    private ActionMenuImpl mActionMenu;
    private boolean mIsMultiMode = false;
    /**
     * Request code for the all-files access settings screen, matched in onActivityResult.
     */
    public final static int EXTERNAL_STORAGE_MANAGER = 1;
    private NavController navController;
    private NavHostFragment navHostFragment;
    private ISupport.MultipleSelect mSupportMultipleSelect;
    private ISupport.ActionMenu mSupportActionMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logs.i(TAG, "onCreate: ");
        SysApplication.getInstance().addActivity(this);
        initTitleView(getResources().getString(R.string.recycle_notepad), "", true, true, false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Logs.i(TAG, "  onRequestPermissionsResult Environment.isExternalStorageManager() = " + Environment.isExternalStorageManager());
            if (!Environment.isExternalStorageManager()) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, EXTERNAL_STORAGE_MANAGER);
            } else {
                initFragment();
            }
        } else {
            initFragment();
        }
    }

    @Override
    public void initView() {
        setContentView(R.layout.notepad_recycle_new);
        mSelectAllBtn = mActionBar.getCustomView().findViewById(R.id.cb_all_selected);
        // Toggles the local flag and passes it on. This does nothing until resolveSupport has found
        // a fragment that implements ActionMenu.
        mSelectAllBtn.setOnClickListener(v -> {
            if (mSupportActionMenu != null) {
                mIsSelectedAll = !mIsSelectedAll;
                mSupportActionMenu.onSelectAllItem(mIsSelectedAll);
            }
        });
    }

    private void initFragment() {
        // When the host fragment is missing, navController stays null and the back button falls
        // through to the default behaviour.
        navHostFragment = (NavHostFragment) (getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment));
        if (navHostFragment != null) {
            navController = navHostFragment.getNavController();
            // The activity's intent extras become the arguments of the graph's start destination.
            navController.setGraph(R.navigation.nv_recycle, getIntent().getExtras());
        } else {
            Logs.w(TAG, "initFragment navHostFragment is null!!!");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logs.i(TAG, "onActivityResult requestCode={}, resultCode={}, data={}", requestCode, resultCode, data);
        switch (requestCode) {
            // The graph is set whatever the result code, so the screen loads even when access was
            // not granted. onStart has already run, so the fragment's interfaces are resolved here.
            case EXTERNAL_STORAGE_MANAGER:
                initFragment();
                if (navHostFragment != null) {
                    // Runs pending fragment transactions now, so the start destination is attached
                    // before resolveSupport looks up the primary fragment.
                    navHostFragment.getChildFragmentManager().executePendingTransactions();
                    resolveSupport();
                }
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        resolveSupport();
    }

    private void resolveSupport() {
        if (navHostFragment != null) {
            // Each interface is resolved on its own and cleared when the current fragment does not
            // implement it.
            final Fragment fragment = navHostFragment.getChildFragmentManager().getPrimaryNavigationFragment();
            if (fragment != null && fragment instanceof ISupport.MultipleSelect) {
                mSupportMultipleSelect = (ISupport.MultipleSelect) fragment;
            } else {
                mSupportMultipleSelect = null;
            }
            if (fragment instanceof ISupport.ActionMenu) {
                mSupportActionMenu = (ISupport.ActionMenu) fragment;
            } else {
                mSupportActionMenu = null;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Clears both the memory and disk caches of the shared ImageLoader whenever this screen is
        // destroyed.
        super.onDestroy();
        Logs.i(TAG, "onDestroy: ");
        SysApplication.getInstance().removeActivity(this);
        ImageLoader.getInstance().clearMemoryCache();
        ImageLoader.getInstance().clearDiskCache();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        Logs.i(TAG, "onBackPressed: ");
        // Back first leaves multi mode, then tries to navigate up the graph. The default behaviour
        // runs only when there is no controller or nothing is left to pop.
        if (mIsMultiMode) {
            doCancelMultipleMode();
        } else if (navController == null || !navController.navigateUp()) {
            super.onBackPressed();
        }
    }

    /**
     * Also syncs mIsSelectedAll, so the next tap on the button toggles from the state shown. All
     * selected shows done_all_off; otherwise it shows done_all.
     */
    public void updateSelectAllBtnStatus(boolean allSelected) {
        mIsSelectedAll = allSelected;
        if (mIsSelectedAll) {
            mSelectAllBtn.setImageResource(com.talletia.extres.R.drawable.done_all_off);
        } else {
            mSelectAllBtn.setImageResource(com.android.ZteWidget.R.drawable.done_all);
        }
    }

    @Override
    public void doOpenActionMenu(ISupport.ActionMenu menu) {
        mActionBar.getCustomView().setVisibility(View.VISIBLE);
        updateSelectAllBtnStatus(false);
        updateTitleView(getString(R.string.notepad_select_n, 0), "", true, true, false);
        mActionMenu = new ActionMenuImpl(this);
        mActionMenu.openActionMenu(menu.getActionMenuRes(), mRootCoordinatorLy, menu::onActionMenuItemClick);
        mActionMenu.setActionMenusEnable(false);
    }

    @Override
    public void doUpdateActionMenu(ActionMenuItem... update) {
        if (mActionMenu != null) {
            mActionMenu.updateActionMenu(update);
        }
    }

    @Override
    public void doCancelActionMenu() {
        if (mActionMenu != null) {
            mActionMenu.closeActionMenu();
        }
        mActionBar.getCustomView().setVisibility(View.GONE);
        updateTitleView(getResources().getString(R.string.recycle_notepad), "", true, true, false);
    }

    @Override
    public void doStartMultipleMode(ISupport.ActionMenu menu) {
        doOpenActionMenu(menu);
        updateMultiMode(true);
    }

    /**
     * mIsMultiMode takes the fragment's answer from onMultiMode. Without a MultipleSelect fragment
     * nothing changes, and a back press will not leave multi mode.
     */
    private void updateMultiMode(boolean isMultiMode) {
        if (mSupportMultipleSelect != null) {
            if (isMultiMode) {
                mIsMultiMode = mSupportMultipleSelect.onMultiMode();
            } else {
                mSupportMultipleSelect.onCancelMultiMode();
                mIsMultiMode = false;
            }
        }
    }

    @Override
    public void doCancelMultipleMode() {
        updateMultiMode(false);
        doCancelActionMenu();
    }

    @Override
    public void handleSelected(int total, int selected) {
        // Ignored outside multi mode. With total 5 and selected 5 the button shows all selected;
        // selected 0 disables the menu; total 0 never counts as all selected.
        if (mIsMultiMode) {
            updateTitleView(getString(R.string.notepad_select_n, selected), "", true, true, false);
            mActionMenu.setActionMenusEnable(selected > 0);
            updateSelectAllBtnStatus(total > 0 && selected >= total);
        }
    }
}
