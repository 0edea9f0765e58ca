/*
 * Decodes encoded image bytes with BitmapFactory and scales the result to exactly width x height
 * with filtering, so the aspect ratio is not preserved. It returns null for null or undecodable
 * input.
 */
package com.almetix.kgocr.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 图片工具
 */
public class KGImageUtils {
    /**
     * 把编码的图片解码，缩放成 width x height；无法解码时返回 null
     */
    public static Bitmap getBitmap(byte[] image, int width, int height) {
        if (image == null) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
        if (bitmap == null) {
            return null;
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
