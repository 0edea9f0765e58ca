/*
 * Listener for the face capture flow: progress counts, action prompts, a capture event, the final
 * Result with images, and errors.
 */
package com.meldavik.phoneface.ui.config;

import com.meldavik.phoneface.model.LiveCode;
import com.meldavik.phoneface.model.result.Result;

import java.util.List;

public interface CameraFaceCallback {
    void onProgress(int current, int total);
    void onLiving(int action);
    void onTake();
    void onResult(Result result, List<byte[]> imgList);
    void onLivingError(LiveCode liveCode);
}
