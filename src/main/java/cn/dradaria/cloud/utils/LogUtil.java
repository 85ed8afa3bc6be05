/*
 * Wraps android.util.Log and prefixes each message with the calling thread's name and id and the
 * caller's source file and line, which it finds by walking the current stack trace. Most methods
 * log unconditionally under a fixed tag. d_tag1 and d_tag4 log only when DEBUG is true, and
 * initLogSwitch loads that flag from a setting on a background thread.
 */
package cn.dradaria.cloud.utils;

import android.content.Context;
import android.util.Log;

import cn.dradaria.cloud.settings.common.CloudSettings;

public class LogUtil {
    private static final String TAG = "ZteCloud";

    /**
     * Keeps its initial value until the background read in initLogSwitch finishes, so early d_tag1
     * and d_tag4 calls can be dropped.
     */
    public static boolean DEBUG = false;

    private static boolean sIsInit = false;
    public static final String LOG_OPEN_KEY = "nubia_cloud_log_open";

    public static final String ACCOUNT_STYLE = "nubia_cloud_account_style";
    public static final String REYUN_STYLE = "nubia_cloud_reyun_style";
    public static final String UPDATE_STYLE = "nubia_cloud_update_style";
    public static final String UPDATE_SLIENT_STYLE = "nubia_cloud_update_slient_style";
    public static final String ALI_CHECK_STYLE = "nubia_cloud_ali_check_style";

    public static void initLogSwitch(final Context context) {
        if (!sIsInit) {
            // The flag is set before the thread starts, so repeat calls do nothing even while the
            // first read is still running. The current DEBUG value is passed as the setting's
            // default.
            sIsInit = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    DEBUG = CloudSettings.App.getBoolean(
                            context.getContentResolver(), LOG_OPEN_KEY, DEBUG);
                }
            }).start();
        }
    }

    public static void e(String msg) {
        Log.e(TAG, createMessage(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, createMessage(msg));
    }

    public static void d(String msg) {
        Log.d(TAG, createMessage(msg));
    }

    /**
     * Unlike d(tag, msg), this uses the caller's tag as the log tag itself instead of bracketing
     * it inside the fixed tag.
     */
    public static void d_tag(String tag, String msg) {
        Log.d(tag, createMessage(msg));
    }

    public static void d_tag1(String tag, String msg) {
        if (LogUtil.DEBUG) {
            Log.d(tag, createMessage(msg));
        }
    }

    public static void d_tag4(String tag, String msg) {
        if (LogUtil.DEBUG) {
            Log.d("nubiaCloud_", "[" + tag + "]" + createMessage(msg));
        }
    }
    
    public static void w(String msg) {
        Log.w(TAG, createMessage(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(TAG, "[" + tag + "] " + createMessage(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(TAG, "[" + tag + "] " + createMessage(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(TAG, "[" + tag + "] " + createMessage(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(TAG, "[" + tag + "] " + createMessage(msg));
    }

    public static void v(String tag, String msg) {
        Log.v(TAG, "[" + tag + "] " + createMessage(msg));
    }

    public static void w(String tag, String msg, Throwable tr) {
        Log.w(TAG, "[" + tag + "] " + createMessage(msg), tr);
    }

    /**
     * Builds a prefix with the current thread and the caller's file and line.
     * 
     * @return the prefix, or null if no caller frame is found
     */
    private static String getFunctionName() {
        StackTraceElement[] sts = Thread.currentThread().getStackTrace();

        if (sts == null) {
            return null;
        }

        // Skips native frames, Thread frames such as getStackTrace itself, and every LogUtil
        // frame, so the first remaining frame is the code that called into LogUtil.
        for (StackTraceElement st : sts) {
            if (st.isNativeMethod()) {
                continue;
            }

            if (st.getClassName().equals(Thread.class.getName())) {
                continue;
            }

            if (st.getClassName().equals(LogUtil.class.getName())) {
                continue;
            }

            return "[" + Thread.currentThread().getName() + "("
                    + Thread.currentThread().getId() + "):"
                    + st.getFileName() + ":" + st.getLineNumber() + "]";
        }

        return null;
    }

    private static String createMessage(String msg) {
        String functionName = getFunctionName();
        String message = null;
        if (functionName != null) {
            message = functionName + " - " + msg;
        } else {
            message = msg;
        }

        return message;
    }
}
