/*
 * Reads three values from one private SharedPreferences file named by SP_NAME. The music tip
 * switch defaults to true, and the two strings default to whatever the caller passes. Nothing here
 * writes these keys.
 */
package com.melvitix.dev.sanyibank.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用保存的设置；没有设置过时返回默认值
 */
public class KGSpUtils {
    public static final String SP_NAME = "kg_settings";
    public static final String KEY_MUSIC_TIP_SWITCH = "music_tip_switch";
    public static final String KEY_OUTPUT_TYPE = "output_type";
    public static final String KEY_COMPLEXITY = "complexity";

    private static SharedPreferences preferences(Context context) {
        // Looked up on each call; the platform caches each preferences file in memory, so repeated
        // reads stay cheap.
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 是否开启语音提示，默认开启
     */
    public static boolean getMusicTipSwitch(Context context) {
        return preferences(context).getBoolean(KEY_MUSIC_TIP_SWITCH, true);
    }

    public static String getOutputType(Context context, String defaultValue) {
        // Returns defaultValue, possibly null, when the key was never stored; a non-string under
        // the key makes getString throw ClassCastException.
        return preferences(context).getString(KEY_OUTPUT_TYPE, defaultValue);
    }

    public static String getComplexity(Context context, String defaultValue) {
        return preferences(context).getString(KEY_COMPLEXITY, defaultValue);
    }
}
