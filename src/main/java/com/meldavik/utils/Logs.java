/*
 * Thin wrappers that pass a tag and message straight to android.util.Log at debug, info or error
 * level.
 */
package com.meldavik.utils;

import android.util.Log;

/**
 * 日志
 */
public class Logs {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
