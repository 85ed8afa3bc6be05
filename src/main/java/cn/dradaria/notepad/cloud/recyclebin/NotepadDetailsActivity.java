/*
 * Hosts a recycle-bin details screen whose content comes entirely from a navigation graph. On
 * create it registers itself with SysApplication and sets the title. It removes itself again on
 * destroy. initView inflates the layout and gives the graph the intent extras as arguments. The
 * toolbar home button is handled as a back press.
 */
package cn.dradaria.notepad.cloud.recyclebin;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import cn.dradaria.notepad.BaseActivity;
import cn.dradaria.notepad.SysApplication;
import cn.dradaria.notepad.preset.R;
import cn.dradaria.notepad.utils.Logs;

/**
 * activity_notepad_details, according to the corresponding parameters displaying difference DetailsFragment.
 */
public class NotepadDetailsActivity extends BaseActivity {
    private static final String TAG = "NotepadDetailsActivity";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logs.i(TAG, "onCreate: ");
        SysApplication.getInstance().addActivity(this);
        String activityTitle = getResources().getString(R.string.recycle_details);
        initTitleView(activityTitle, "", true, true, false);
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_notepad_details);
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentById(R.id.fragmentContainerView);
        // The cast assumes the container holds a NavHostFragment; any other fragment type throws
        // ClassCastException, and a missing fragment fails with NullPointerException.
        NavController navController = ((NavHostFragment) fragment).getNavController();
        // Setting the graph opens its start destination, and the intent extras become that
        // destination's arguments, so what the screen shows depends on what the caller put in the
        // intent.
        navController.setGraph(R.navigation.nv_recycle_details, getIntent().getExtras());
    }
    @Override
    protected void onDestroy() {
        Logs.i(TAG, "onDestroy: ");
        super.onDestroy();
        // Pairs with addActivity in onCreate, so the application-level list drops this activity
        // once it is destroyed.
        SysApplication.getInstance().removeActivity(this);
    }


    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        Logs.i(TAG, "onOptionsItemSelected: id={}", item.getItemId());
        switch (item.getItemId()) {
            // The toolbar up arrow behaves like back, and returning true marks the item as
            // consumed so the superclass never sees it.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
