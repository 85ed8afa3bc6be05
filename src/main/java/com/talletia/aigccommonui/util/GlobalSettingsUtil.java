/*
 * Reads and writes two stores: system-wide Settings.Global strings, parsed here to boolean or int,
 * and one app-private SharedPreferences file named by SP_NAME. The Global readers turn a missing
 * or empty value into a fixed fallback. Every preference writer commits with apply, so a read
 * right after a write sees the new value while the file is saved in the background.
 */
package com.talletia.aigccommonui.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

/**
 * @desc: Global Settings读取、写入
 */
public class GlobalSettingsUtil {
    /**
     * Preference keys for callers to use with the read and write methods.
     */
    public static final String SP_LANGUAGE_POSITION = "SP_LANGUAGE_POSITION";
    public static final String SP_ISCLOSE_DESCRIBE = "SP_ISCLOSE_DESCRIBE";

    private static final String SP_NAME="AIGCSharedPreferences";

    /**
     * A missing or empty value gives false, and so does any text other than "true" in some letter
     * case.
     */
    public static boolean getBooleanGlobalSetting(Context context, String key) {
        String value = Settings.Global.getString(context.getContentResolver(),  key);
        if (!TextUtils.isEmpty(value)) {
            return Boolean.parseBoolean(value);
        }

        return false;
    }

    /**
     * -1 marks a missing or empty value; non-numeric text makes parseInt throw
     * NumberFormatException, which is not caught.
     */
    public static int getIntGlobalSetting(Context context, String key) {
        String value = Settings.Global.getString(context.getContentResolver(),  key);
        if (TextUtils.isEmpty(value)) {
            return -1;
        } else {
            return Integer.parseInt(value);
        }
    }

    /**
     * Writing Settings.Global requires WRITE_SECURE_SETTINGS; without it the platform throws a
     * SecurityException.
     */
    public static void setGlobalSetting(Context context, String key, String value) {
        Settings.Global.putString(context.getContentResolver(), key, value);
    }

    public static void writeString(Context context,String key,String value){
        SharedPreferences preferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString(key,value);
        // apply writes to disk asynchronously and reports no failure; use commit where the result
        // is needed.
        edit.apply();
    }
    /**
     * defaultValue is returned only when the key is absent; a key stored with another type makes
     * the typed getter throw ClassCastException.
     */
    public static String readString(Context context,String key,String defaultValue){
        SharedPreferences preferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        return preferences.getString(key,defaultValue);
    }
    public static void writeInt(Context context,String key,int value){
        SharedPreferences preferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putInt(key,value);
        edit.apply();
    }
    public static int readInt(Context context,String key,int defaultValue){
        SharedPreferences preferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        return preferences.getInt(key,defaultValue);
    }
    public static void writeBoolean(Context context,String key,boolean value){
        SharedPreferences preferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putBoolean(key,value);
        edit.apply();
    }
    public static boolean readBoolean(Context context,String key,boolean defaultValue){
        SharedPreferences preferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        return preferences.getBoolean(key,defaultValue);
    }
}
