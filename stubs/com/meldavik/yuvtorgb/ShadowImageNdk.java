package com.meldavik.yuvtorgb;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native "yuv" library behind ImageNdk (not available): a Robolectric shadow
 * that converts an NV21 frame to RGB24 (BT.601) for real, rotated clockwise by the degrees given.
 */
@Implements(ImageNdk.class)
public class ShadowImageNdk {

    @Implementation
    protected static void __staticInitializer__() {
    }

    /**
     * nv21 is width x height (size[0], size[1]); rgb gets R, G, B bytes per pixel. For 90 and 270
     * degrees size is swapped to the rotated width and height.
     */
    @Implementation
    protected static int nativeNV21ToRGB24(byte[] nv21, byte[] rgb, int[] size, int rotation) {
        int width = size[0];
        int height = size[1];
        boolean swap = rotation == 90 || rotation == 270;
        int outWidth = swap ? height : width;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int luma = nv21[y * width + x] & 0xff;
                int uv = width * height + (y / 2) * width + (x & ~1);
                int v = (nv21[uv] & 0xff) - 128;
                int u = (nv21[uv + 1] & 0xff) - 128;
                int dx = rotation == 90 ? height - 1 - y : rotation == 180 ? width - 1 - x : rotation == 270 ? y : x;
                int dy = rotation == 90 ? x : rotation == 180 ? height - 1 - y : rotation == 270 ? width - 1 - x : y;
                int out = (dy * outWidth + dx) * 3;
                rgb[out] = clamp(luma + 1.402 * v);
                rgb[out + 1] = clamp(luma - 0.344136 * u - 0.714136 * v);
                rgb[out + 2] = clamp(luma + 1.772 * u);
            }
        }
        if (swap) {
            size[0] = height;
            size[1] = width;
        }
        return 0;
    }

    private static byte clamp(double value) {
        return (byte) Math.max(0, Math.min(255, Math.round(value)));
    }
}
