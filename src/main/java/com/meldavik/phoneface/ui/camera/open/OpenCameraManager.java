/*
 * Picks an OpenCameraInterface implementation through PlatformSupportManager.
 * DefaultOpenCameraInterface is the fallback, and the level-9 class is registered only by its
 * fully qualified name string.
 */
package com.meldavik.phoneface.ui.camera.open;

import com.meldavik.phoneface.common.PlatformSupportManager;

public final class OpenCameraManager extends PlatformSupportManager<OpenCameraInterface> {

    public OpenCameraManager() {
        super(OpenCameraInterface.class, new DefaultOpenCameraInterface());
        // API 9 及以上使用按 id 打开摄像头的实现
        addImplementationClass(9, "com.meldavik.phoneface.ui.camera.open.GingerbreadOpenCameraInterface");
    }
}
