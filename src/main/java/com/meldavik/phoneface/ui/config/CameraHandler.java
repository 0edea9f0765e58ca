/*
 * Runs on the main looper and drives a frame loop between the camera and a DecodeThread built for
 * the same view. start() launches the thread and asks for a preview frame addressed to that
 * thread's handler, and each reply coded 2 or 3 asks for the next one. Codes that end the session
 * (8 for success, 11 or a progress message whose arg1 has reached zero for failure) stop the loop
 * through quitSynchronously() before the view's CameraFaceCallback hears of it. The running flag
 * is the shared state: once it is false, no frame, progress, face-lost or failure report follows.
 */
package com.meldavik.phoneface.ui.config;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.meldavik.phoneface.decode.DecodeThread;
import com.meldavik.phoneface.model.LiveCode;
import com.meldavik.phoneface.model.result.Result;
import com.meldavik.phoneface.ui.camera.CameraManager;
import com.meldavik.phoneface.ui.view.CameraSurfaceView;
import com.meldavik.utils.Logs;

import java.util.List;

/**
 * 主线程上的摄像头消息处理：向摄像头请求预览帧交给解码线程，把解码线程的结果和进度交给回调
 */
public final class CameraHandler extends Handler {
    private static final String TAG = CameraHandler.class.getSimpleName();

    private final CameraSurfaceView surfaceView;
    private final CameraManager cameraManager;
    private final DecodeThread decodeThread;
    private boolean running = true;

    public CameraHandler(CameraSurfaceView surfaceView, CameraManager cameraManager) {
        // Bound to the main looper, so every callback runs on the UI thread whichever thread sent
        // the message.
        super(Looper.getMainLooper());
        this.surfaceView = surfaceView;
        this.cameraManager = cameraManager;
        // Created here but started only in start(), which may run once, since a Java thread cannot
        // be started twice.
        decodeThread = new DecodeThread(surfaceView);
    }

    /**
     * 启动解码线程并请求第一帧
     */
    public void start() {
        decodeThread.start();
        requestFrame();
    }

    private void requestFrame() {
        // After quitSynchronously() this does nothing, so late replies cannot restart frame
        // delivery.
        if (running) {
            cameraManager.requestPreviewFrame(decodeThread.getHandler(), 0);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void handleMessage(Message message) {
        // Fetched per message, so a callback set on the view after start() still gets results.
        CameraFaceCallback callback = surfaceView.getFaceCallback();
        switch (message.what) {
            case 2:
            case 3:
                requestFrame();
                break;
            case 8:
                // Stops the loop before reporting; the success result is passed on even if the
                // loop had already stopped.
                quitSynchronously();
                if (callback != null) {
                    // A non-list obj fails here with ClassCastException, while wrong element types
                    // fail only where the callback reads them.
                    callback.onResult(new Result("SUCCESS", null), (List<byte[]>) message.obj);
                }
                break;
            case 11:
                fail(callback, LiveCode.LOW_CONFIDENCE);
                break;
            case 222:
                if (running && callback != null) {
                    callback.onProgress(message.arg1, message.arg2);
                }
                // For example, arg1 = 0 first reports onProgress(0, arg2) and then TIMEOUT; later
                // progress is dropped because fail() has cleared running.
                if (message.arg1 <= 0) {
                    fail(callback, LiveCode.TIMEOUT);
                }
                break;
            case 666:
                // FACE_LOST leaves the loop running, so the session can still succeed or time out.
                if (running && callback != null) {
                    callback.onLivingError(LiveCode.FACE_LOST);
                }
                break;
        }
    }

    private void fail(CameraFaceCallback callback, LiveCode liveCode) {
        // Each session reports at most one failure, and none after a success.
        if (running) {
            Logs.e(TAG, "检活失败：" + liveCode);
            quitSynchronously();
            if (callback != null) {
                callback.onLivingError(liveCode);
            }
        }
    }

    /**
     * 停止解码线程，不再请求预览帧
     */
    public void quitSynchronously() {
        // Repeat calls return at once, which lets surfaceDestroyed call this after the loop has
        // already ended.
        if (!running) {
            return;
        }
        running = false;
        Message.obtain(decodeThread.getHandler(), 1).sendToTarget();
        try {
            // Waits at most 500 ms on the main thread; if the decode thread is still alive then,
            // shutdown goes on without it.
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            Logs.e(TAG, "InterruptedException");
        }
        // Drops frame-loop replies already queued here, so none is handled after shutdown.
        removeMessages(2);
        removeMessages(3);
    }
}
