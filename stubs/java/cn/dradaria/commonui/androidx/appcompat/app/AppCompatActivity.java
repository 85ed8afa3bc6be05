/*
 * Stand-in for the vendor UI library cn.dradaria.commonui (androidx.appcompat.app.
 * AppCompatActivity), written from its callers in this project. It is the androidx
 * AppCompatActivity; its support action bar comes wrapped in this library's ActionBar.
 */
package cn.dradaria.commonui.androidx.appcompat.app;

/**
 * The androidx activity whose getSupportActionBar returns the library's ActionBar type.
 */
public class AppCompatActivity extends androidx.appcompat.app.AppCompatActivity {
    private ActionBar mActionBar;

    /**
     * The support action bar in the library's type, or null when the activity has none.
     */
    @Override
    public ActionBar getSupportActionBar() {
        androidx.appcompat.app.ActionBar actionBar = super.getSupportActionBar();
        if (actionBar == null) {
            return null;
        }
        // A new support action bar (after setSupportActionBar) gets a new wrapper.
        if (mActionBar == null || mActionBar.getWrapped() != actionBar) {
            mActionBar = new ActionBar(actionBar);
        }
        return mActionBar;
    }
}
