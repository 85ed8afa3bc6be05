/*
 * Asks a system content provider to grant runtime permissions to this app's package.
 * requestPackagePermission validates its arguments, skips the request on API 31 and later, then
 * delegates to realRequestPackagePermission. That method calls the provider's requestPermission
 * method with the package name and an optional permission list and returns the reply Bundle.
 */
package cn.dradaria.notepad.utils;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

public class PermissionRequestUtil {
	private static final String TAG = "PermissionRequestUtil";

    public static final String KEY_GRANT_COUNT = "grant_count";

    private static final String PROVIDER_URI = "content://cn.dradaria.security.permission.requester";

    private static final String PROVIDER_ARG_PERMISSIONS = "permissions";

    private static final String PROVIDER_ARG_PACKAGE_NAME = "packagename";

    private static final String PROVIDER_METHOD_NAME = "requestPermission";

    public static boolean requestPackagePermission(Context context, String[] permissions) {
        String packagename = context.getPackageName();

        enforceArguments(context, packagename);

        Logs.i(TAG, "Build.VERSION.SDK_INT: " + Build.VERSION.SDK_INT);
        // From API 31 on, the method returns false without contacting the provider, so on those
        // versions every call reports failure.
        if (Build.VERSION.SDK_INT >= 31) {
            return false;
        }

        Bundle result = realRequestPackagePermission(context, packagename, permissions);
        if (result != null) {
            // The -1 default makes a missing key read as failure. For example, grant_count 0 still
            // returns true, while -1 or an absent key logs fail_reason and returns false.
            int grantCount = result.getInt(KEY_GRANT_COUNT, -1);
            Logs.i(TAG, "permission grant_count: " + grantCount);
            if (grantCount >= 0) {
                return true;
            } else {
                Logs.i(TAG, result.getString("fail_reason"));
            }
        }

        return false;
    }

    private static void enforceArguments(Context context, String packagename) {
        if (context == null || TextUtils.isEmpty(packagename)) {
            throw new IllegalArgumentException(
                    "Bad args, please check context : " + context + ", packagename : "
                            + packagename);
        }
    }

    private static Bundle realRequestPackagePermission(
            Context context, String packagename, String[] permissions) {
        ContentProviderClient client = null;
        Bundle result = null;
        try {
            ContentResolver contentResolver = context.getContentResolver();
            // An unstable client reports a crash of the provider's process as an exception here
            // instead of taking this app down with it. A null client means no provider is
            // registered for the URI.
            client = contentResolver.acquireUnstableContentProviderClient(
                    Uri.parse(PROVIDER_URI));
            if (client == null) {
                Logs.w(TAG, "Current system not support this operation.");
                return null;
            }
            Bundle args = new Bundle();
            args.putString(PROVIDER_ARG_PACKAGE_NAME, packagename);
            // For a null or empty array the permissions key is omitted entirely, so the provider
            // receives only the package name.
            if (permissions != null && permissions.length > 0) {
                args.putStringArray(PROVIDER_ARG_PERMISSIONS, permissions);
            }
            try {
                result = client.call(PROVIDER_METHOD_NAME, null, args);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Released in finally so the client is closed after a successful call and after any
            // exception.
            if (client != null) {
                client.close();
            }
        }
        return result;
    }
}
