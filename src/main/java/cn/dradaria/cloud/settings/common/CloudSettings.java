/*
 * Reads and writes boolean switches in Settings.System as 0/1 integers. Permission failures become
 * the caller's default on read and false on write, so callers need no try blocks of their own.
 */
package cn.dradaria.cloud.settings.common;

import android.content.ContentResolver;
import android.provider.Settings;

/**
 * Settings shared between the cloud app and its modules, kept in the system settings table.
 */
public final class CloudSettings {

    private CloudSettings() {
    }

    /**
     * Per-app switches, stored as 0/1 integers.
     */
    public static final class App {

        private App() {
        }

        public static boolean getBoolean(ContentResolver resolver, String name, boolean defValue) {
            try {
                // The default goes in as 1 or 0, so an unset name returns defValue. Any stored
                // non-zero value, such as 2, reads as true.
                return Settings.System.getInt(resolver, name, defValue ? 1 : 0) != 0;
            } catch (SecurityException e) {
                return defValue;
            }
        }

        /**
         * Returns false when the caller may not write system settings.
         */
        public static boolean putBoolean(ContentResolver resolver, String name, boolean value) {
            try {
                return Settings.System.putInt(resolver, name, value ? 1 : 0);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
    }
}
