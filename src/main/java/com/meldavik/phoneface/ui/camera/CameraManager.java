/*
 * Owns one Camera, guarded by this object's lock. openDriver opens it once through
 * OpenCameraManager, records the sensor orientation and preview size, and binds the surface.
 * startPreview, stopPreview and closeDriver act only while a camera is open. requestPreviewFrame
 * arms a one-shot callback that hands the next frame to PreviewFrameDispatcher along with the
 * given handler and message code; stopPreview clears it. The expected order is openDriver,
 * startPreview, repeated requestPreviewFrame calls, stopPreview, then closeDriver.
 */
package com.meldavik.phoneface.ui.camera;

import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import com.meldavik.phoneface.ui.camera.open.OpenCameraManager;

import java.io.IOException;

/**
 * 摄像头管理：打开摄像头、开始和停止预览，按请求分发一帧预览数据
 */
public final class CameraManager implements ResolutionProvider {
    private final PreviewFrameDispatcher previewFrameDispatcher = new PreviewFrameDispatcher(this);
    private Camera camera;
    private Point resolution;
    private int orientation;

    public synchronized void openDriver(SurfaceHolder holder, int cameraId) throws IOException {
        // A second call reuses the open camera and only rebinds the surface.
        if (camera == null) {
            camera = new OpenCameraManager().build().open(cameraId);
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, info);
            orientation = info.orientation;
            Camera.Size size = camera.getParameters().getPreviewSize();
            // The camera's current preview size, which is later returned as the resolution.
            resolution = new Point(size.width, size.height);
        }
        camera.setPreviewDisplay(holder);
    }

    public synchronized void startPreview() {
        if (camera != null) {
            camera.startPreview();
        }
    }

    public synchronized void stopPreview() {
        if (camera != null) {
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            // Clears the target handler so a frame already in flight is not delivered.
            previewFrameDispatcher.setPreviewHandler(null, 0);
        }
    }

    public synchronized void closeDriver() {
        if (camera != null) {
            camera.release();
            // After this, openDriver must be called again before any other call has an effect.
            camera = null;
        }
    }

    /**
     * 请求一帧预览数据，送给 handler 的 what 消息
     */
    public synchronized void requestPreviewFrame(Handler handler, int what) {
        if (camera != null) {
            previewFrameDispatcher.setPreviewHandler(handler, what);
            // One-shot: each request yields at most one frame, so callers must request again after
            // each one.
            camera.setOneShotPreviewCallback(previewFrameDispatcher);
        }
    }

    public int getOrientation() {
        return orientation;
    }

    @Override
    public Point getResolution() {
        return resolution;
    }
}
