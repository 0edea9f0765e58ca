/*
 * Opens the default camera, shows its preview on the given holder and registers itself for every
 * preview frame. Frames that arrive before the detect delay has passed are ignored. Each later
 * frame is sent to the recognizer along with an overlay rectangle computed from the preview size,
 * and a result with both card and bitmap non-null is handed to the listener. start must be called
 * before frames flow. stop removes the callback and releases both the camera and the recognizer.
 * The delay restarts at start and whenever resetStartDetectTime is called.
 */
package com.almetix.kgocr.card;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.SystemClock;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * 卡片扫描：打开摄像头预览，等待识别延时过后，把每帧预览交给识别器识别取景框内的卡片
 */
public abstract class CardScanner implements Camera.PreviewCallback {
    private static final String TAG = "CardScanner";

    public interface OnCardScanListener {
        void onCardScanned(Bitmap bitmap);
    }

    private final Context context;
    private final int detectDelayMillis;
    /**
     * Not final: setCardOrientationVertical can change it mid-scan, and each frame reads the
     * current value.
     */
    private boolean cardOrientationVertical;
    /**
     * Uptime timestamp from which the delay is counted.
     */
    private long startDetectTime;
    private CardRecognizer recognizer;
    private Camera camera;
    private OnCardScanListener listener;

    public CardScanner(Context context, int detectDelayMillis, boolean cardOrientationVertical) {
        this.context = context;
        this.detectDelayMillis = detectDelayMillis;
        this.cardOrientationVertical = cardOrientationVertical;
    }

    protected abstract CardRecognizer initRecognizer(Context context) throws RecognizerInitFailException;

    public void setCardOrientationVertical(boolean vertical) {
        cardOrientationVertical = vertical;
    }

    /**
     * 重新开始计算识别延时
     */
    public void resetStartDetectTime() {
        startDetectTime = SystemClock.uptimeMillis();
    }

    /**
     * 打开摄像头，在 holder 上预览并开始扫描
     */
    public void start(SurfaceHolder holder, OnCardScanListener listener) throws RecognizerInitFailException, IOException {
        this.listener = listener;
        // The recognizer is created before the camera opens, so an init failure throws without
        // opening the camera.
        recognizer = initRecognizer(context);
        camera = Camera.open();
        camera.setPreviewDisplay(holder);
        // With the old Camera API, frames are delivered on the looper of the thread that opened
        // the camera.
        camera.setPreviewCallback(this);
        camera.startPreview();
        // The delay is counted from when the preview starts.
        resetStartDetectTime();
    }

    public void stop() {
        if (camera != null) {
            // The callback is cleared first so no frame reaches a released camera or recognizer.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        if (recognizer != null) {
            recognizer.release();
            recognizer = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Skips frames until the delay has passed. For example, with a 1000 ms delay starting at
        // uptime 5000, a frame at 5600 is dropped and one at 6000 is recognized.
        if (recognizer == null || SystemClock.uptimeMillis() - startDetectTime < detectDelayMillis) {
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The rectangle is in preview-pixel coordinates, matching the NV21 data, not in view
        // coordinates.
        Rect overlayRect = CardActivity.getOverlayRect(size.width, size.height, cardOrientationVertical);
        recognizer.recognize(data, size.width, size.height, overlayRect, cardOrientationVertical,
                new CardRecognizer.ICardRecognizeCallback() {
                    @Override
                    public void callback(Object card, Bitmap bitmap) {
                        // Per the recognizer callback contract, both values are null when nothing
                        // was found.
                        if (card != null && bitmap != null && listener != null) {
                            Log.i(TAG, "识别到卡片");
                            listener.onCardScanned(bitmap);
                        }
                    }
                });
    }
}
