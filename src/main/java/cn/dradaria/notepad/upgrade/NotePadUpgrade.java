/*
 * Checks for and applies a newer build of the app through an upgrade manager library. upgrade()
 * first requires the installed package's signing-certificate MD5 to equal APP_MD5_SIGN and then
 * passes the gates in checkNeedUpdate. Only after both does it configure the manager and ask it
 * for a version, with this object as listener. onGetNewVersion keeps the VersionData in
 * mVersionData and opens a dialog whose buttons read it. Accepting registers this object for
 * download callbacks and starts the download, and onDownloadComplete installs the file, while the
 * time stored under NOTEPAD_UPGRADE_TIME throttles repeat checks.
 */
package cn.dradaria.notepad.upgrade;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Toast;

import cn.dradaria.commonui.androidx.appcompat.app.AlertDialogCenter;
import cn.dradaria.notepad.preset.R;
import cn.dradaria.notepad.utils.ApplySigningUtils;
import cn.dradaria.notepad.utils.CtaPermissionUtils;
import cn.dradaria.notepad.utils.Logs;
import cn.dradaria.notepad.utils.NubiaFeatureUtils;
import cn.dradaria.upgrade.api.NubiaUpdateConfiguration;
import cn.dradaria.upgrade.api.NubiaUpgradeManager;
import cn.dradaria.upgrade.http.IDownLoadListener;
import cn.dradaria.upgrade.http.IGetVersionListener;
import cn.dradaria.upgrade.model.VersionData;

public class NotePadUpgrade implements IGetVersionListener, IDownLoadListener {

    private static final String TAG = "NotePadUpgrade";
    private NubiaUpgradeManager mUpgradeManager;
    private NubiaUpdateConfiguration mUpgradeConfiguration;
    private AlertDialogCenter mAlertDialog;
    private VersionData mVersionData;
    private Context mContext;
    /**
     * Three hours in milliseconds: 3 * 3600 * 1000 = 10,800,000.
     */
    private final long NOTEPAD_UPGRADE_INTERVAL = 3 * 3600 * 1000L;

    /**
     * Preference key in the default SharedPreferences holding the last time, in currentTimeMillis
     * units, that a non-forced update was declined or finished downloading.
     */
    private final String NOTEPAD_UPGRADE_TIME = "notepad_upgrade_time";

    private final String NOTEPAD_APP_KEY = "YOUR_APP_KEY";
    private final String NOTEPAD_SECRET_KEY = "YOUR_SECRET_KEY";
    //NotePad app md5 sign code
    private final String APP_MD5_SIGN = "eb178df4852f1a13125f48e95e6d38f1";

    public NotePadUpgrade(Context context) {
        mContext = context;
    }

    /**
     * notepad upgrade
     */
    public void upgrade() {
        Logs.i(TAG, "upgrade BuildConfig.FLAVOR_brand={}", "zte");
        // getRawSignatureStr returns a lowercase hex MD5 of the first signing certificate, or null
        // on any failure; null never equals the constant, so a failed lookup also stops here.
        if (!(APP_MD5_SIGN.equals(ApplySigningUtils.getRawSignatureStr(mContext, mContext.getPackageName())))) {
            Logs.w(TAG, "sign error");
            return;
        }

        if (!checkNeedUpdate()) {
            Logs.i(TAG, "upgrade not need Update!!!");
            return;
        }

        notePadUpgradeConfig();
    }

    /**
     * Note Pad check the need update or not
     *
     * @return whether the need update or not
     */
    private boolean checkNeedUpdate() {
        // While shouldShowCtaDialog reports true, no version request is made.
        if (CtaPermissionUtils.shouldShowCtaDialog(mContext)) {
            Logs.i(TAG, "checkNeedUpdate shouldShowCtaDialog is falas");
            return false;
        }
        if (!NubiaFeatureUtils.isApkUpdateEnabled()) {
            Logs.i(TAG, "checkNeedUpdate ApkUpdateEnabled is falas");
            return false;
        }

        final SharedPreferences sharedPreference = PreferenceManager
                .getDefaultSharedPreferences(mContext);
        // A missing key yields -1, so currTime - (-1) far exceeds the interval and the first check
        // passes. If the stored time is 10,000,000 and now is 17,200,000, the gap of 7,200,000 is
        // below 10,800,000 and the check is skipped; a clock set back before the stored time gives
        // a negative gap and also skips.
        long preTime = sharedPreference.getLong(NOTEPAD_UPGRADE_TIME, -1L);
        long currTime = System.currentTimeMillis();
        if (currTime - preTime < NOTEPAD_UPGRADE_INTERVAL) {
            Logs.i(TAG, "checkNeedUpdate time short");
            return false;
        }

        return true;
    }
    /**
     * notepad upgrade initialization
     */
    private void notePadUpgradeConfig() {
        Logs.i(TAG, "upgrade: notePadUpgradeConfig");
        // The manager is obtained with the app and secret keys and given its configuration before
        // getVersion is called with this object as listener.
        mUpgradeManager = NubiaUpgradeManager.getInstance(mContext, NOTEPAD_APP_KEY, NOTEPAD_SECRET_KEY);
        mUpgradeManager.debug(false);
        mUpgradeConfiguration = new NubiaUpdateConfiguration.Builder()
                .setAllowMobileNetwork(true)
                .setShowNotification(true)
                .setAppName(mContext.getString(R.string.notepad_app_name))
                .setShowNotification(true)
                .setSilentInstall(false)
                .setSilentDownload(false)
                .setNotificationTitle(mContext.getString(R.string.notepad_version_upgrade_notification_title))
                .build();
        mUpgradeManager.setConfiguration(mUpgradeConfiguration);

        // Results arrive through this object's IGetVersionListener methods: onGetNewVersion,
        // onGetNoVersion or onError.
        mUpgradeManager.getVersion(mContext, this);
    }

    /**
     * Neither this nor onError stores a time, so the next upgrade() call may ask again without
     * waiting for the interval.
     */
    @Override
    public void onGetNoVersion() {
        // no need upgrade version
    }

    @Override
    public void onError(int errorCode) {
        // error code
    }

    /**
     * show upgrade dialog
     */
    private void showUpgradeDialog() {
        // Dismisses a dialog still open from an earlier result so only one prompt is visible.
        if(mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
        }
        AlertDialogCenter.Builder builder = new AlertDialogCenter.Builder(mContext);
        builder.setMessage(mContext.getString(R.string.notepad_upgrade_title_message));
        builder.setNegativeButton(mContext.getString(R.string.notepad_alert_dialog_cancel),
                new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Declining a forced version ends the app's own process rather than storing a
                // time.
                if(mVersionData.isForce()){
                    Logs.i(TAG, "onClick: killProcess");
                    android.os.Process.killProcess(android.os.Process.myPid());
                }else {
                    final SharedPreferences sharedPreference = PreferenceManager
                            .getDefaultSharedPreferences(mContext);
                    Logs.i(TAG, "onClick: time={}", System.currentTimeMillis());
                    // Declining a non-forced version records now, which suppresses checks for the
                    // next three hours.
                    sharedPreference.edit().putLong(NOTEPAD_UPGRADE_TIME,System.currentTimeMillis()).apply();
                }
            }
        });
        builder.setPositiveButton(mContext.getString(R.string.notepad_update_now),
                new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Logs.i(TAG,"onClick {}",mContext.getString(R.string.notepad_version_upgrade_notification_title));
                Toast.makeText(mContext,
                        mContext.getString(R.string.notepad_version_upgrade_notification_title),
                        Toast.LENGTH_LONG).show();
                // The listener is added before startDownload so completion reaches
                // onDownloadComplete, which removes it again.
                mUpgradeManager.addDownLoadListener(NotePadUpgrade.this);
                mUpgradeManager.startDownload(mContext,mVersionData);
            }
        });
        mAlertDialog = builder.create();
        mAlertDialog.show();
    }

    @Override
    public void onGetNewVersion(VersionData versionData) {
        // mVersionData is set before the dialog exists because both button handlers and
        // onDownloadComplete read it.
        Logs.i(TAG,"onGetNewVersion version={}",versionData.getVersion());
        mVersionData = versionData;
        showUpgradeDialog();
    }

    @Override
    public void onStartDownload() {
        // download started
    }

    @Override
    public void onDownloadProgress(int progress) {
        // load progress
    }

    @Override
    public void onDownloadPause() {
        // suspend download
    }

    @Override
    public void onResumeDownload() {
        // resume download
    }

    @Override
    public void onDownloadComplete(String filePath) {
        // Without stored version data nothing is installed or recorded.
        if (mVersionData == null) {
            return;
        }
        // Installs only when the manager reports the APK for this version is present.
        if (mUpgradeManager.isApkExist(mVersionData)) {
            mUpgradeManager.install(mContext, mVersionData);
        }

        mUpgradeManager.removeDownloadListener(this);
        // Only non-forced versions record the time; a forced one leaves the throttle as it was.
        if(!mVersionData.isForce()){
            PreferenceManager.getDefaultSharedPreferences(mContext).edit()
                    .putLong(NOTEPAD_UPGRADE_TIME,System.currentTimeMillis())
                    .apply();
        }
    }

    @Override
    public void onDownloadError(int errorCode) {
        // error
    }
}
