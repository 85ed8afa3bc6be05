/*
 * Signs a map of strings by sorting its keys, joining the pairs into one query-like string and
 * hashing that string with MD5.
 */
package cn.dradaria.cloud.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

/**
 * Builds a stable signature of a set of values.
 */
public class DigestSignUtil {

    /**
     * MD5 (lower-case hex) of the "key=value" pairs joined with '&' in key order. Null values are
     * written as empty text.
     */
    public static String genSign(Map<String, String> values) {
        StringBuilder builder = new StringBuilder();
        // A null or empty map signs the empty string.
        if (values != null) {
            // Copying into a TreeMap sorts by key, so the result does not depend on the input
            // map's order; for example, {b=2, a=null} joins to "a=&b=2".
            for (Map.Entry<String, String> entry : new TreeMap<>(values).entrySet()) {
                if (builder.length() > 0) {
                    builder.append('&');
                }
                builder.append(entry.getKey()).append('=');
                if (entry.getValue() != null) {
                    builder.append(entry.getValue());
                }
            }
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(builder.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                // Masking with 0xff turns a negative byte into 0-255, so byte -1 prints as "ff"
                // and byte 10 as "0a".
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Without an MD5 provider, the result is the decimal hashCode of the joined text, not
            // a hex digest.
            return String.valueOf(builder.toString().hashCode());
        }
    }
}
