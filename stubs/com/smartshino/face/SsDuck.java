package com.smartshino.face;

import android.content.Context;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/**
 * Stand-in for the face SDK (a vendor SDK with native code, not served). Cropping and JPEG
 * encoding of RGB24 images are done for real. Finding a face can't be had: whether a face is
 * in view, and the values of its attributes, are set by the stand-in's caller (an example or a
 * test playing the person in front of the camera) with setFaceInView and setAttribute.
 *
 * Attribute ids: 10004 clarity, 5 eye points (x1, y1, x2, y2), 6 eye degree, 8 mouth degree,
 * 0 head position (turned, nod, roll), 10007 confidence.
 */
public class SsDuck {
    public static final int ENV_SET = 0;

    private static SsDuck instance;

    private final Map<Integer, int[]> attributes = new ConcurrentHashMap<>();
    private volatile boolean faceInView;
    private int algWidth;
    private int algHeight;

    public static synchronized SsDuck getInstance(Context context) {
        if (instance == null) {
            instance = new SsDuck();
        }
        return instance;
    }

    public void setFaceInView(boolean faceInView) {
        this.faceInView = faceInView;
    }

    public void setAttribute(int id, int... values) {
        attributes.put(id, values.clone());
    }

    public int Alginit(int width, int height) {
        algWidth = width;
        algHeight = height;
        return 0;
    }

    /** Copies the rectangle {x, y, width, height} of an RGB24 image into dst. */
    public int CropImg(byte[] dst, int[] rect, byte[] src, int srcWidth, int srcHeight, int flag, int env) {
        int x = Math.max(0, rect[0]);
        int y = Math.max(0, rect[1]);
        int width = Math.min(rect[2], srcWidth - x);
        int height = Math.min(rect[3], srcHeight - y);
        if (width <= 0 || height <= 0) {
            return -1;
        }
        for (int row = 0; row < height; row++) {
            System.arraycopy(src, ((y + row) * srcWidth + x) * 3, dst, row * rect[2] * 3, width * 3);
        }
        return 0;
    }

    /** Positive when a face is in view of an image of the initialised size. */
    public int SsMobiFrame(byte[] image, int index, int count, int env) {
        return faceInView && image.length >= algWidth * algHeight * 3 ? 1 : 0;
    }

    /** Fills out with the attribute of the id asked; negative when it is not known. */
    public int SsMobiIsoGo(int id, int[] out, int a, int b, int env) {
        int[] values = attributes.get(id);
        if (values == null) {
            return -1;
        }
        System.arraycopy(values, 0, out, 0, Math.min(values.length, out.length));
        return 0;
    }

    /** Its only caller asks for -1000, no rotation: the image is left as it is. */
    public int DoRotate(byte[] rgb, int[] size, int angle) {
        return 0;
    }

    /** Encodes an RGB24 image as JPEG into out; returns the length, or -1. */
    public int RgbToJpg(byte[] rgb, int width, int height, byte[] out, int quality, int flag) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < width * height; i++) {
            int pixel = (rgb[i * 3] & 0xff) << 16 | (rgb[i * 3 + 1] & 0xff) << 8 | (rgb[i * 3 + 2] & 0xff);
            image.setRGB(i % width, i / width, pixel);
        }
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpg", jpeg);
        } catch (IOException e) {
            return -1;
        }
        if (jpeg.size() > out.length) {
            return -1;
        }
        System.arraycopy(jpeg.toByteArray(), 0, out, 0, jpeg.size());
        return jpeg.size();
    }
}
