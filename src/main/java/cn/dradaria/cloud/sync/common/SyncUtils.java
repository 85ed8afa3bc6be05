/*
 * Builds the attachment cache directory path on external storage for a device id and a transfer
 * direction, ending in an upload or download folder under that device's attachments directory.
 */
package cn.dradaria.cloud.sync.common;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

public class SyncUtils {
    public static final int UPLOAD = 1;
    public static final int DOWNLOAD = 2;

    public static String getAttachmentCachePath(String deviceId, int mode){
        String cachePath = null;
        // A null or empty device id is replaced by a fixed folder name, so the path always has a
        // device segment.
        String id = TextUtils.isEmpty(deviceId) ? "canNotNull" : deviceId;
        // Any mode other than UPLOAD or DOWNLOAD leaves cachePath null, and that null is returned.
        switch (mode) {
            case UPLOAD:
                cachePath = Environment.getExternalStorageDirectory().getAbsolutePath() +
                        File.separator + "com.talletia.cloud/attachments" + File.separator +id + File.separator +"upload";
                break;
            case DOWNLOAD:
                cachePath = Environment.getExternalStorageDirectory().getAbsolutePath() +
                        File.separator + "com.talletia.cloud/attachments" + File.separator + id + File.separator +"download";
                break;
        }
        return cachePath;
    }
}
