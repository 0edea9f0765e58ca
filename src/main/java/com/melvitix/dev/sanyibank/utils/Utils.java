/*
 * Converts a Bitmap to a Base64 JPEG string and reads a Bitmap from a content Uri; each returns
 * null rather than an image when there is nothing to convert or read.
 */
package com.melvitix.dev.sanyibank.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图片工具
 */
public class Utils {
    private static final String TAG = "Utils";

    /**
     * 把图片压缩为 JPEG 并转为 Base64；图片为空时返回 null
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 90 of 100 trades a little detail for a smaller string; any alpha is lost, as
        // JPEG has none.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        // NO_WRAP keeps the output on one line, without the breaks otherwise inserted every 76
        // characters.
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * 读取 uri 处的图片；读取失败时返回 null
     */
    public static Bitmap getBitmapFromUri(Context context, Uri uri) {
        // try-with-resources closes the stream on both the success and the error path.
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            // decodeStream returns null for bytes it cannot decode, so null also means an unknown
            // format.
            return BitmapFactory.decodeStream(in);
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "读取图片失败: " + e);
            return null;
        }
    }
}
