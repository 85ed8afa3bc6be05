/*
 * Each getter looks up its Method in S_METHODS, resolves it by reflection on first use and caches
 * it, then calls it as a static method with the key and default. The result is used only when it
 * has the expected boxed type. Because the cache is a ConcurrentHashMap, two threads may both
 * resolve the same method on first use, but both store an equivalent Method, and later lookups do
 * no reflection search.
 */
package cn.dradaria.notepad.utils;

import java.lang.reflect.Method;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Reads com.talletia.feature.Feature through reflection. Every getter returns defValue when the class
 * or method is missing, the call throws, or the result has another type.
 */
public class LocalFeature {


    private static final String TAG = "LocalFeature";

    private static final String CLASS_FEATURE = "com.talletia.feature.Feature";
    private static final String METHOD_GET = "get";
    private static final String METHOD_GET_INT = "getInt";
    private static final String METHOD_GET_BOOL = "getBoolean";

    /**
     * One entry per getter, keyed by the method-name constant, so each lookup is resolved at most
     * a few times over the process lifetime.
     */
    private static final ConcurrentHashMap<String, Method> S_METHODS = new ConcurrentHashMap<>();

    /**
     * Key read by CtaPermissionUtils; when it is true, no consent dialog is shown.
     */
    public static final String ZTE_FEATURE_RETAIL_MODE = "ZTE_FEATURE_RETAIL_MODE";

    public static String get(String key, String defValue) {
        String result = defValue;
        try {
            Method method = S_METHODS.get(METHOD_GET);
            if (null == method) {
                Class clazz = Class.forName(CLASS_FEATURE);
                // getDeclaredMethod finds non-public methods as well, and setAccessible lets them
                // be invoked from here.
                method = clazz.getDeclaredMethod(METHOD_GET, new Class[]{String.class, String.class});
                method.setAccessible(true);
                S_METHODS.put(METHOD_GET, method);
            }
            // The null receiver requires a static method; on an instance method invoke throws
            // NullPointerException, which the catch turns into defValue.
            Object value = method.invoke(null, key, defValue);
            if (value instanceof String) {
                result = (String) value;
            }
        } catch (Exception e) {
            Logs.e(TAG, "getInt - error: " + e, e);
        }
        return result;
    }

    public static int getInt(String key, int defValue) {
        int result = defValue;
        try {
            Method method = S_METHODS.get(METHOD_GET_INT);
            if (null == method) {
                Class clazz = Class.forName(CLASS_FEATURE);
                method = clazz.getDeclaredMethod(METHOD_GET_INT, new Class[]{String.class, int.class});
                method.setAccessible(true);
                S_METHODS.put(METHOD_GET_INT, method);
            }
            Object value = method.invoke(null, key, defValue);
            // A result of any other type, such as a Long, is ignored and defValue is kept.
            if (value instanceof Integer) {
                result = (int) value;
            }
        } catch (Exception e) {
            Logs.e(TAG, "getInt - error: " + e, e);
        }
        return result;
    }

    public static boolean getBoolean(String key, boolean defValue) {
        boolean result = defValue;
        try {
            Method method = S_METHODS.get(METHOD_GET_BOOL);
            if (null == method) {
                Class clazz = Class.forName(CLASS_FEATURE);
                method = clazz.getDeclaredMethod(METHOD_GET_BOOL, new Class[]{String.class, boolean.class});
                method.setAccessible(true);
                S_METHODS.put(METHOD_GET_BOOL, method);
            }
            Object value = method.invoke(null, key, defValue);
            // A null or non-Boolean result keeps defValue, so callers always get a primitive
            // without unboxing a null.
            if (value instanceof Boolean) {
                result = (boolean) value;
            }
        } catch (Exception e) {
            Logs.e(TAG, "getInt - error: " + e, e);
        }
        return result;
    }

}
