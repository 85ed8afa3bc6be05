/*
 * Stand-in for cn.dradaria.upgrade.model.VersionData of the vendor upgrade SDK, written from its
 * callers in this project.
 */
package cn.dradaria.upgrade.model;

/**
 * A version offered by the upgrade server.
 */
public class VersionData {
    private final String mVersion;
    private final boolean mForce;

    public VersionData(String version, boolean force) {
        mVersion = version;
        mForce = force;
    }

    public String getVersion() {
        return mVersion;
    }

    /** Whether the user must take this version. */
    public boolean isForce() {
        return mForce;
    }
}
