/*
 * Stand-in for cn.dradaria.upgrade.api.NubiaUpdateConfiguration of the vendor upgrade SDK,
 * written from its callers in this project.
 */
package cn.dradaria.upgrade.api;

/**
 * How the upgrade manager downloads and installs.
 */
public class NubiaUpdateConfiguration {
    private final boolean mAllowMobileNetwork;
    private final boolean mShowNotification;
    private final String mAppName;
    private final boolean mSilentInstall;
    private final boolean mSilentDownload;
    private final String mNotificationTitle;

    private NubiaUpdateConfiguration(Builder builder) {
        mAllowMobileNetwork = builder.mAllowMobileNetwork;
        mShowNotification = builder.mShowNotification;
        mAppName = builder.mAppName;
        mSilentInstall = builder.mSilentInstall;
        mSilentDownload = builder.mSilentDownload;
        mNotificationTitle = builder.mNotificationTitle;
    }

    /**
     * Collects the settings.
     */
    public static class Builder {
        private boolean mAllowMobileNetwork;
        private boolean mShowNotification;
        private String mAppName;
        private boolean mSilentInstall;
        private boolean mSilentDownload;
        private String mNotificationTitle;

        public Builder setAllowMobileNetwork(boolean allow) {
            mAllowMobileNetwork = allow;
            return this;
        }

        public Builder setShowNotification(boolean show) {
            mShowNotification = show;
            return this;
        }

        public Builder setAppName(String appName) {
            mAppName = appName;
            return this;
        }

        public Builder setSilentInstall(boolean silent) {
            mSilentInstall = silent;
            return this;
        }

        public Builder setSilentDownload(boolean silent) {
            mSilentDownload = silent;
            return this;
        }

        public Builder setNotificationTitle(String title) {
            mNotificationTitle = title;
            return this;
        }

        public NubiaUpdateConfiguration build() {
            return new NubiaUpdateConfiguration(this);
        }
    }
}
