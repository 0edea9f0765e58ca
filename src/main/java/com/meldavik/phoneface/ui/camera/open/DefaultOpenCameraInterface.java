/*
 * Fallback camera opener that ignores the requested id and calls the no-argument Camera.open().
 */
package com.meldavik.phoneface.ui.camera.open;

import android.hardware.Camera;

/**
 * 默认打开摄像头的接口类
 */

final class DefaultOpenCameraInterface implements OpenCameraInterface {

    @Override
    public Camera open(int id) {
        return Camera.open();
    }
}
