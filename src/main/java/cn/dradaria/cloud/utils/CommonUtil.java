/*
 * Reports whether the device model name contains a fixed model code.
 */
package cn.dradaria.cloud.utils;

import android.os.Build;

public class CommonUtil {

    public static boolean isZteRom() {
        return Build.MODEL.contains("NX667");
    }
}
