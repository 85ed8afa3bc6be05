/*
 * Shows an about screen inside the root coordinator layout that the base sink activity provides,
 * with an up-navigation title bar, a version label and two clickable views that each open a web
 * page. onCreate inflates the layout and makes this activity the click listener of both views.
 * onResume rewrites the version text each time the screen comes back to the front. onClick maps
 * the clicked view's id to a URL and starts an ACTION_VIEW intent only when a URL was chosen.
 */
package cn.dradaria.notepad;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import cn.dradaria.notepad.preset.R;
import cn.dradaria.notepad.utils.Logs;

import com.talletia.mifavor.androidx.widget.sink.BaseSinkActivity;

import java.util.concurrent.TimeUnit;

public class AboutActivity extends BaseSinkActivity implements View.OnClickListener {
    private static final String TAG = "AboutActivity";

    private TextView mVersion;
    private View mPolicyLink;
    private View mICPCaseNumber;

    private static final int CLICK_COUNT_MAX = 6;
    private long mClickCount = 0;
    private long mLastClickTime;
    private static final long GENERATOR_LOG_INTERVAL = TimeUnit.MINUTES.toMillis(30);

    private static final String VERSION_V = "v";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logs.i(TAG, "onCreate: ");
        super.onCreate(savedInstanceState);

        // The layout is attached to mRootCoordinatorLy here, before the findViewById calls below,
        // because those calls would return null if the views were not yet inflated.
        getLayoutInflater().inflate(R.layout.activity_about, mRootCoordinatorLy, true);

        initTitleView(getString(R.string.notepad_menu_main_about), null, true, true, true);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The mask argument limits this call to the home-as-up bit, so other display options
            // already set by initTitleView keep their values.
            actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP,
                    ActionBar.DISPLAY_HOME_AS_UP);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        mPolicyLink = findViewById(R.id.access_privacy_policy);
        mVersion = findViewById(R.id.verison);
        mICPCaseNumber = findViewById(R.id.icp_case_number);

        mPolicyLink.setOnClickListener(this);
        mICPCaseNumber.setOnClickListener(this);

    }

    @Override
    public void onResume() {
        super.onResume();
        Logs.i(TAG, "onResume ");
        updateVersionName();
    }

    private void updateVersionName() {
        // The label string is joined to a fixed literal, so the text does not come from the
        // installed package's version info.
        mVersion.setText(getString(R.string.about_version) + "14.07.55.0862.2405291443");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        // android.R.id.home is the up arrow, and it is handled the same way as the back button.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        // Any other item is reported as not handled, and super is not consulted.
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logs.i(TAG, "onDestroy ");
    }

    @Override
    public void onClick(View v) {
        Logs.i(TAG, "onClick FLAVOR_brand={}, v={}", "zte", v);
        String url = null;

        final int id = v.getId();
        if (id == R.id.access_privacy_policy) {
            url = "https://privacy.example/cn/Privacy-Policy/notepad-1/";
        } else if (id == R.id.icp_case_number) {
            url = "https://beian.miit.gov.cn/";
        }
        Logs.i(TAG, "onClick url={}", url);
        // url stays null for any view other than the two wired ones, and isEmpty treats null as
        // empty, so no intent is started for such a view.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
