package com.taobao.weex;

/**
 * Stand-in for the Weex SDK (not served): the debug switches. The log switch gates WXLogUtils' d
 * and i lines.
 */
public class WXEnvironment {
    private static boolean openDebugLog;

    /** The stand-in runs no bundle, so there is nothing that debug mode changes. */
    public static void setApkDebugable(boolean debugable) {
    }

    public static void setOpenDebugLog(boolean open) {
        openDebugLog = open;
    }

    public static boolean isOpenDebugLog() {
        return openDebugLog;
    }
}
