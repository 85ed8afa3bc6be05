/*
 * Computes a fingerprint of an installed package's signing certificate. getRawSignature reads the
 * APK content signers through PackageManager with GET_SIGNING_CERTIFICATES, and getRawSignatureStr
 * hashes the first one's bytes with MD5 and renders them as lowercase hex, returning null on any
 * failure.
 */
package cn.dradaria.notepad.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 获取签名
 *
 */
public class ApplySigningUtils {
    public static String getRawSignatureStr(Context context, String packageName) {
        try {
            // A null or empty signer array throws on [0]; the catch turns that into a null result.
            String signStr = getSignValidString(getRawSignature(context, packageName)[0].toByteArray());
            return signStr;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Signature[] getRawSignature(Context context, String packageName) {
        if ((packageName == null) || (packageName.length() == 0)) {
            return null;
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName,
                    PackageManager.GET_SIGNING_CERTIFICATES);
            if (info != null) {
                return info.signingInfo.getApkContentsSigners();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String getSignValidString(byte[] bytes)
            throws NoSuchAlgorithmException{
        MessageDigest digest = MessageDigest.getInstance("MD5");
        digest.update(bytes);
        return toHexString(digest.digest());
    }

    private static String toHexString(byte[] bytes) {
        if (bytes == null)
            return null;
        StringBuilder builder = new StringBuilder(2 * bytes.length);
        for (int i = 0; ; i++) {
            if (i >= bytes.length)
                return builder.toString();
            // Masking with 0xFF turns a negative byte such as -1 into 255, giving "ff"; a single
            // digit like "a" is padded to "0a", so 16 MD5 bytes always give 32 characters.
            String str = Integer.toString(0xFF & bytes[i], 16);
            if (str.length() == 1)
                str = "0" + str;
            builder.append(str);
        }
    }
}
