/*
 * Answers whether notepad features are on: cloud sync, usage statistics, CTS mode and APK update.
 * Each toggle resolves through isFeatureEnabled, which reads a key from one shared feature section
 * of the device feature config with a per-feature default and treats only the exact string "true"
 * as on. Cloud sync and statistics first check the flavour and a system flag cached at class load.
 * isInterVersion reads a system property instead.
 */
package cn.dradaria.notepad.utils;

import android.os.SystemProperties;
import android.text.TextUtils;

import cn.dradaria.config.android.NubiaFeatureConfig;

public class NubiaFeatureUtils {

    public static final String APP_CHANNEL_CHINA = "china";
    public static final String APP_CHANNEL_BLUE = "blue";
    private static final String APP_CHANNEL_INTER = "over";

    private static final String NUBIA_FEATURE_NOTEPAD_CLOUDSYNC = "notepad_cloudsync";
    private static final String NUBIA_FEATURE_NOTEPAD_DATASTATISTIC = "notepad_statistics";
    private static final String NUBIA_FEATURE_NOTEPAD_WIDGET = "notepad_widget";
    private static final String NUBIA_FEATURE_NOTEPAD_CTS = "notepad_cts";
    private static final String NUBIA_FEATURE_NOTEPAD_APKUPDATE = "notepad_apkupdate";

    private static final String NUBIA_FEATURE_NOTEPAD_XML = "nubia_notepad_feature";

    private static final String NUBIA_FEATURE_ENABLED = "true";
    private static final String NUBIA_FEATURE_DISABLED = "false";

    private static final String TAG = "NubiaFeatureUtils";

    public static Boolean isZteSystem;

    static {
        isZteSystem = isZteSystem();
        Logs.i(TAG, "static isZteSystem={}", isZteSystem);
    }

    private static boolean isZteSystem() {
        return true;
    }

    public static Boolean getIsZteSystem() {
        return isZteSystem;
    }

    public static boolean isCloudSyncEnabled() {
        if (!isChinaFlavor()) {
            return false;
        }
        if (getIsZteSystem()) {
            return true;
        }
        return isFeatureEnabled(NUBIA_FEATURE_NOTEPAD_CLOUDSYNC, NUBIA_FEATURE_ENABLED);
    }

    public static boolean isDataStatisticsEnabled() {
        if (!isChinaFlavor()) {
            return false;
        }
        if (getIsZteSystem()) {
            return true;
        }
        return isFeatureEnabled(NUBIA_FEATURE_NOTEPAD_DATASTATISTIC, NUBIA_FEATURE_ENABLED);
    }

    public static boolean isCtsEnabled() {
        // Unlike the other toggles, this one defaults to "false", so CTS mode stays off when the
        // config has no entry for its key.
        return isFeatureEnabled(NUBIA_FEATURE_NOTEPAD_CTS, NUBIA_FEATURE_DISABLED);
    }

    public static boolean isApkUpdateEnabled() {
        return isFeatureEnabled(NUBIA_FEATURE_NOTEPAD_APKUPDATE, NUBIA_FEATURE_ENABLED);
    }

    /**
     * Starting from an empty string means that if the config lookup throws, the empty value falls
     * into the isEmpty branch and the feature reads as off, whatever default was passed in.
     */
    private static boolean isFeatureEnabled(String featureKey, String defaultValue) {
        String enabled = "";
        try {
            enabled = NubiaFeatureConfig.getSubValue(NUBIA_FEATURE_NOTEPAD_XML, featureKey,
                    defaultValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(enabled)) {
            return false;
        } else if (NUBIA_FEATURE_ENABLED.equals(enabled)) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isInterVersion() {
        // Any value containing the character 1 anywhere counts, so both "1" and "10" return true;
        // an absent property yields the empty default and returns false.
        String nubia_internal_version_flag = SystemProperties.get(
                "sys.nubia_internal_version_flag", "");
        return !TextUtils.isEmpty(nubia_internal_version_flag)
                && nubia_internal_version_flag.contains("1");
    }

    public static boolean isChinaFlavor() {
        return true;
    }

}
