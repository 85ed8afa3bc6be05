/*
 * Normalizes cloud drive path strings to the form stored in the file table.
 */
package cn.dradaria.cloud.storage.common.utils;

/**
 * Helpers for cloud drive paths.
 */
public class FileUtil {

    /**
     * Returns the path in the form the file table stores: starting with '/', without a trailing
     * '/' (except the root itself). Null stays null.
     */
    public static String genPath(String path) {
        if (path == null) {
            return null;
        }
        // Surrounding whitespace is dropped first, so "  docs/a/ " becomes "docs/a/", then
        // "/docs/a/", then "/docs/a".
        String result = path.trim();
        if (!result.startsWith("/")) {
            result = "/" + result;
        }
        // The length check keeps the root: "///" shrinks to "/", and an empty or blank input ends
        // as "/".
        while (result.length() > 1 && result.endsWith("/")) {
            result = result.substring(0, result.length() - 1);
        }
        return result;
    }
}
