/*
 * Appends a numeric query parameter to a content URI; for example, addLongParam(uri, "limit", 20)
 * adds limit=20, and an existing parameter with that name is kept, not replaced.
 */
package cn.dradaria.cloud.utils;

import android.net.Uri;

/**
 * Helpers for building content URIs.
 */
public class ContentUriUtil {

    /**
     * Returns the uri with the query parameter name=value appended.
     */
    public static Uri addLongParam(Uri uri, String name, long value) {
        return uri.buildUpon().appendQueryParameter(name, String.valueOf(value)).build();
    }
}
