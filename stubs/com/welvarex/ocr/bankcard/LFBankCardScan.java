package com.welvarex.ocr.bankcard;

import android.content.Context;
import android.graphics.Rect;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Stand-in for the bank card SDK (a vendor SDK with native code, not served). Clipping an NV21
 * frame to a rectangle and cutting the card image out are done for real. Finding a card can't be
 * had: whether a card is in the frame is set by the stand-in's caller with setCardInFrame.
 */
public class LFBankCardScan {
    private static volatile boolean cardInFrame;
    private static boolean initialized;

    public static void setCardInFrame(boolean inFrame) {
        cardInFrame = inFrame;
    }

    public static boolean initBankCardScan(Context context, String modelPath) {
        initialized = true;
        return true;
    }

    public static void releaseIDCardScan() {
        initialized = false;
    }

    /**
     * Clips an NV21 frame of width x height to rect, whose edges are taken to even values so that
     * the chroma rows stay paired.
     */
    public static byte[] clipNv21Byte(byte[] nv21, Rect rect, int width, int height) {
        int left = Math.max(0, rect.left) & ~1;
        int top = Math.max(0, rect.top) & ~1;
        int clipWidth = (Math.min(width, rect.right) - left) & ~1;
        int clipHeight = (Math.min(height, rect.bottom) - top) & ~1;
        if (clipWidth <= 0 || clipHeight <= 0) {
            return null;
        }
        byte[] clip = new byte[clipWidth * clipHeight * 3 / 2];
        for (int row = 0; row < clipHeight; row++) {
            System.arraycopy(nv21, (top + row) * width + left, clip, row * clipWidth, clipWidth);
        }
        for (int row = 0; row < clipHeight / 2; row++) {
            System.arraycopy(nv21, width * height + (top / 2 + row) * width + left,
                    clip, clipWidth * clipHeight + row * clipWidth, clipWidth);
        }
        return clip;
    }

    /**
     * Looks for a card in an NV21 frame; when one is in the frame, the card is the whole frame and
     * its image is the frame's luma, JPEG encoded. Null otherwise.
     */
    public static BankCard scanBankCard(byte[] nv21, int width, int height, int[] corners, boolean firstRecognition,
                                        boolean vertical, boolean cardIsCompleteExists) {
        if (!initialized || !cardInFrame || nv21.length < width * height) {
            return null;
        }
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int luma = nv21[y * width + x] & 0xff;
                image.setRGB(x, y, luma << 16 | luma << 8 | luma);
            }
        }
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpg", jpeg);
        } catch (IOException e) {
            return null;
        }
        return new BankCard(jpeg.toByteArray());
    }
}
