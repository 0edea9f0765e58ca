/*
 * Base class for card recognizers. The constructor runs initRecognizer with the app's files
 * directory and throws RecognizerInitFailException when it returns false, so every constructed
 * instance holds an initialized engine. recognize crops the NV21 frame to the overlay rectangle
 * with clipNv21Byte, then passes the cropped bytes, sized to that rectangle, to recognizeCard.
 * release hands off to destroyRecognizer.
 */
package com.almetix.kgocr.card;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;

/**
 * 卡片识别器：把预览帧裁剪到取景框内再识别
 */
public abstract class CardRecognizer {

    public interface ICardRecognizeCallback {
        /**
         * card 为识别到的卡片，bitmap 为卡片图像；没有识别到时都为 null
         */
        void callback(Object card, Bitmap bitmap);
    }

    private final Context context;

    public CardRecognizer(Context context) throws RecognizerInitFailException {
        this.context = context;
        // Runs inside the base constructor, so a subclass's own field initializers have not yet
        // run when initRecognizer executes.
        if (!initRecognizer(context.getFilesDir().getAbsolutePath())) {
            throw new RecognizerInitFailException("识别器初始化失败");
        }
    }

    protected Context getContext() {
        return context;
    }

    public abstract byte[] clipNv21Byte(byte[] nv21, Rect rect, int width, int height);

    protected abstract void destroyRecognizer();

    protected abstract boolean initRecognizer(String modelPath);

    protected abstract void recognizeCard(byte[] nv21, int frameWidth, int frameHeight, Rect overlayRect,
                                          boolean isCardOrientationVertical, boolean cardIsCompleteExists,
                                          ICardRecognizeCallback callback);

    /**
     * 识别一帧 NV21 预览数据中取景框 overlayRect 内的卡片
     */
    public void recognize(byte[] nv21, int width, int height, Rect overlayRect, boolean isCardOrientationVertical,
                          ICardRecognizeCallback callback) {
        // The cropped frame's size equals the rectangle's width and height, which getOverlayRect
        // keeps even.
        byte[] clip = clipNv21Byte(nv21, overlayRect, width, height);
        // The card-complete flag is always true on this path, and the original rectangle is still
        // passed alongside the already-cropped data.
        recognizeCard(clip, overlayRect.width(), overlayRect.height(), overlayRect, isCardOrientationVertical,
                true, callback);
    }

    public void release() {
        destroyRecognizer();
    }
}
