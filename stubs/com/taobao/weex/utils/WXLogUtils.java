package com.taobao.weex.utils;

import android.util.Log;

import com.taobao.weex.WXEnvironment;

/**
 * Stand-in for the Weex SDK (not served): its log, over android.util.Log. The d and i lines are
 * written only while the debug log is open.
 */
public class WXLogUtils {
    private static final String TAG = "weex";

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (WXEnvironment.isOpenDebugLog()) {
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (WXEnvironment.isOpenDebugLog()) {
            Log.i(tag, msg);
        }
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(String msg, Throwable e) {
        Log.e(TAG, msg, e);
    }
}
