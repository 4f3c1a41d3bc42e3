/*
 * Sends messages to android.util.Log under the single tag MyWiFi, dropping any message whose level
 * is below the static LEVEL threshold. Each level has a plain-message form, a
 * format-with-arguments form and a Throwable form, and the plain form is passed to the format
 * form. Because LEVEL starts at ERROR, only the e methods write anything until LEVEL is lowered.
 */
package com.belroria;

/**
 * Log class
 */
public class Log {
    public static final String TAG = "MyWiFi";
    /**
     * Android's levels rise from DEBUG (3) to ERROR (6). With LEVEL at 6, isWarn tests 6 <= 5 and
     * is false, while isError tests 6 <= 6 and is true.
     */
    public static int LEVEL = android.util.Log.ERROR;

    public static void d(String msg) {
        // The message is passed as an argument to "%s" rather than as the format, so a '%' inside
        // it is printed as text instead of being parsed as a format specifier.
        Log.d("%s", msg);
    }

    public static void d(String format, Object... args) {
        if (isDebug()) {
            android.util.Log.d(TAG, String.format(format, args));
        }
    }

    public static void d(Throwable t) {
        // A null Throwable is ignored, at every level.
        if (t != null && isDebug()) {
            android.util.Log.d(TAG, t.getMessage(), t);
        }
    }

    public static void i(String msg) {
        Log.i("%s", msg);
    }

    public static void i(String format, Object... args) {
        if (isInfo()) {
            android.util.Log.i(TAG, String.format(format, args));
        }
    }

    public static void i(Throwable t) {
        if (t != null && isInfo()) {
            android.util.Log.i(TAG, t.getMessage(), t);
        }
    }

    public static void w(String msg) {
        Log.w("%s", msg);
    }

    public static void w(String format, Object... args) {
        if (isWarn()) {
            android.util.Log.w(TAG, String.format(format, args));
        }
    }

    public static void w(Throwable t) {
        if (t != null && isWarn()) {
            android.util.Log.w(TAG, t.getMessage(), t);
        }
    }

    public static void e(String msg) {
        Log.e("%s", msg);
    }

    public static void e(String format, Object... args) {
        if (isError()) {
            android.util.Log.e(TAG, String.format(format, args));
        }
    }

    public static void e(Throwable t) {
        if (t != null && isError()) {
            android.util.Log.e(TAG, t.getMessage(), t);
        }
    }

    public static boolean isDebug() {
        return LEVEL <= android.util.Log.DEBUG;
    }

    public static boolean isInfo() {
        return LEVEL <= android.util.Log.INFO;
    }

    public static boolean isWarn() {
        return LEVEL <= android.util.Log.WARN;
    }

    public static boolean isError() {
        return LEVEL <= android.util.Log.ERROR;
    }
}
