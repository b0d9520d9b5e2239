package com.alvevel.ekey.tools;

import android.util.Log;

/**
 * Log wrapper; a null message is logged as "null" instead of throwing.
 */
public class LogUtils {

    public static void i(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void e(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }
}
