/*
 * Abstraction that opens a camera by id and returns it.
 */
package com.meldavik.phoneface.ui.camera.open;

import android.hardware.Camera;

/**
 * 摄像头打开的接口
 */

public interface OpenCameraInterface {

    Camera open(int id);
}
