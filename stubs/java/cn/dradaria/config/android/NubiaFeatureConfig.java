/*
 * Stand-in for cn.dradaria.config.android.NubiaFeatureConfig of the vendor feature configuration
 * library, written from its callers in this project. The system's feature files are not part of
 * this system, so every lookup gives the caller's default.
 */
package cn.dradaria.config.android;

/**
 * Reads values from the system's feature configuration files.
 */
public class NubiaFeatureConfig {
    private NubiaFeatureConfig() {
    }

    /** The value of key in the named feature file, or defaultValue when there is none. */
    public static String getSubValue(String featureFile, String key, String defaultValue) {
        return defaultValue;
    }
}
