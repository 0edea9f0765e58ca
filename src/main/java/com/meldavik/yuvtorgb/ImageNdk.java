/*
 * JNI bridge that loads native library "yuv" for NV21-to-RGB24 conversion.
 */
package com.meldavik.yuvtorgb;

public class ImageNdk {
 
    static {
        System.loadLibrary("yuv");
    }

    public static native int
	nativeNV21ToRGB24(byte[]nv21, byte[]rgb, int[]size, int rotation);

}
