/*
 * Formats log lines and writes them under the module's tag prefix at four priorities, all through
 * one shared formatter.
 */
package com.talletia.aigccommonui.util;

import android.util.Log;

/**
 * Log wrapper of the AI module. A message may hold "{}" placeholders, filled in order from the
 * arguments; a Throwable as the last argument is logged with its stack trace.
 */
public class Logs {
    private static final String PREFIX = "AIGC_";

    public static void d(String tag, String msg, Object... args) {
        log(Log.DEBUG, tag, msg, args);
    }

    public static void i(String tag, String msg, Object... args) {
        log(Log.INFO, tag, msg, args);
    }

    public static void w(String tag, String msg, Object... args) {
        log(Log.WARN, tag, msg, args);
    }

    public static void e(String tag, String msg, Object... args) {
        log(Log.ERROR, tag, msg, args);
    }

    private static void log(int priority, String tag, String msg, Object... args) {
        StringBuilder sb = new StringBuilder();
        // A null message becomes the text "null".
        String text = String.valueOf(msg);
        int argIndex = 0;
        int from = 0;
        int at;
        // Placeholders are filled left to right and filling stops when the arguments run out: "a
        // {} b {}" with the single argument 1 gives "a 1 b {}". Arguments beyond the placeholders
        // are left out of the text.
        while ((at = text.indexOf("{}", from)) >= 0 && args != null && argIndex < args.length) {
            sb.append(text, from, at).append(args[argIndex++]);
            from = at + 2;
        }
        sb.append(text.substring(from));
        // A trailing Throwable has its stack trace appended, even when a placeholder already
        // printed it.
        if (args != null && args.length > 0 && args[args.length - 1] instanceof Throwable) {
            sb.append('\n').append(Log.getStackTraceString((Throwable) args[args.length - 1]));
        }
        Log.println(priority, PREFIX + tag, sb.toString());
    }
}
