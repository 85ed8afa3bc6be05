package cn.dradaria.cloud.utils;

import android.content.pm.ComponentInfo;
import android.content.pm.ResolveInfo;

/**
 * Helpers for ResolveInfo.
 */
public class ResolveInfoUtil {

    /**
     * Returns whichever of the activity, service or provider info is set, or null.
     */
    public static ComponentInfo getComponentInfo(ResolveInfo info) {
        if (info == null) {
            return null;
        }
        if (info.activityInfo != null) {
            return info.activityInfo;
        }
        if (info.serviceInfo != null) {
            return info.serviceInfo;
        }
        return info.providerInfo;
    }
}
