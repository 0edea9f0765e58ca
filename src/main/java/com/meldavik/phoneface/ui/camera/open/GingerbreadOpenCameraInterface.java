/*
 * Opens a camera by id and records that id in a public static field. The field is written only
 * after Camera.open returns, so a failed open leaves the earlier id in place.
 */
package com.meldavik.phoneface.ui.camera.open;

import android.hardware.Camera;

/**
 * API 9 及以上按 id 打开摄像头，并记录打开的 id
 */
public final class GingerbreadOpenCameraInterface implements OpenCameraInterface {
    public static int sCameraId;

    @Override
    public Camera open(int id) {
        Camera camera = Camera.open(id);
        sCameraId = id;
        return camera;
    }
}
