/*
 * Owns one camera session per surface lifetime: surfaceCreated builds a CameraManager, opens the
 * camera named by the config, starts the preview and then a CameraHandler, and surfaceDestroyed
 * undoes this in reverse. The config's camera id is read only when the surface is created, so
 * setFaceConfig must come before that. The callback is fetched by the handler on each message, so
 * it can be set later.
 */
package com.meldavik.phoneface.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.meldavik.phoneface.ui.camera.CameraManager;
import com.meldavik.phoneface.ui.config.CameraFaceCallback;
import com.meldavik.phoneface.ui.config.CameraFaceConfig;
import com.meldavik.phoneface.ui.config.CameraHandler;
import com.meldavik.utils.Logs;

import java.io.IOException;

/**
 * 人脸检活的摄像头预览视图：调用方给出配置和回调；预览界面就绪时打开摄像头、开始预览和解码，界面销毁时停止
 */
public class CameraSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    private static final String TAG = CameraSurfaceView.class.getSimpleName();

    /**
     * A default config lets a view whose caller never sets one still open a camera.
     */
    private CameraFaceConfig faceConfig = new CameraFaceConfig();
    private CameraFaceCallback faceCallback;
    private CameraManager cameraManager;
    private CameraHandler cameraHandler;

    public CameraSurfaceView(Context context) {
        this(context, null);
    }

    public CameraSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void setFaceConfig(CameraFaceConfig faceConfig) {
        this.faceConfig = faceConfig;
    }

    public void setFaceCallback(CameraFaceCallback faceCallback) {
        this.faceCallback = faceCallback;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        cameraManager = new CameraManager();
        try {
            cameraManager.openDriver(holder, faceConfig.getCameraId());
        } catch (IOException | RuntimeException e) {
            Logs.e(TAG, "打开摄像头失败：" + e);
            cameraManager.closeDriver();
            return;
        }
        // Preview must run before the handler starts, because start() asks for a frame at once.
        cameraManager.startPreview();
        cameraHandler = new CameraHandler(this, cameraManager);
        cameraHandler.start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The decode loop stops before the camera closes, so no frame is requested from a closed
        // camera.
        if (cameraHandler != null) {
            cameraHandler.quitSynchronously();
            cameraHandler = null;
        }
        if (cameraManager != null) {
            cameraManager.stopPreview();
            cameraManager.closeDriver();
        }
    }

    /**
     * Null before the surface exists, after it is destroyed, or when opening the camera failed.
     */
    public CameraHandler getBaseCameraHandler() {
        return cameraHandler;
    }

    public CameraManager getCameraManager() {
        return cameraManager;
    }

    public CameraFaceConfig getFaceConfig() {
        return faceConfig;
    }

    public CameraFaceCallback getFaceCallback() {
        return faceCallback;
    }
}
