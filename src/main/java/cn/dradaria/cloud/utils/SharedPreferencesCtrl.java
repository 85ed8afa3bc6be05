package cn.dradaria.cloud.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small wrapper over one private SharedPreferences file. Writes are applied asynchronously.
 */
public class SharedPreferencesCtrl {

    private final SharedPreferences mPreferences;

    public SharedPreferencesCtrl(Context context, String name) {
        mPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defValue) {
        return mPreferences.getString(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return mPreferences.getBoolean(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return mPreferences.getLong(key, defValue);
    }

    public void put(String key, String value) {
        mPreferences.edit().putString(key, value).apply();
    }

    public void put(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).apply();
    }

    public void put(String key, long value) {
        mPreferences.edit().putLong(key, value).apply();
    }

    public void clear() {
        mPreferences.edit().clear().apply();
    }
}
