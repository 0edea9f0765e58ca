/*
 * Sends one camera preview frame to a registered Handler as a Message, together with the
 * resolution from ResolutionProvider. onPreviewFrame drops the handler after sending, so
 * setPreviewHandler must be called again before each further frame. Without both a resolution and
 * a handler, the frame is only logged and discarded.
 */
package com.meldavik.phoneface.ui.camera;

import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

/**
 * 预览分发器
 */
final class PreviewFrameDispatcher implements Camera.PreviewCallback {

    private static final String logTag = PreviewFrameDispatcher.class.getSimpleName();

    private final ResolutionProvider resolutionProvider;
    private Handler handler;
    private int messageWhat;

    PreviewFrameDispatcher(ResolutionProvider resolutionProvider) {
        this.resolutionProvider = resolutionProvider;
    }

    void setPreviewHandler(Handler handler, int messageWhat) {
        this.handler = handler;
        this.messageWhat = messageWhat;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Point point = resolutionProvider.getResolution();
        Handler thePreviewHandler = handler;
        if (point != null && thePreviewHandler != null) {
            // arg1 and arg2 carry the x and y of the resolution, and obj carries the raw frame
            // bytes.
            Message message = thePreviewHandler.obtainMessage(messageWhat, point.x, point.y, data);
            message.sendToTarget();
            // 每个 handler 只接收一帧
            handler = null;

        } else {
            Log.d(logTag, "Got preview callback, but no handler or resolution available");
        }
    }
}
