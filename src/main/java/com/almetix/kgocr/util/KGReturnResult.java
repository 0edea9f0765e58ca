/*
 * Serializable holder for liveness image results and a video file path, filled through setters.
 * getImages decodes each image in a given result into a Bitmap.
 */
package com.almetix.kgocr.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.welvarex.liveness.LFLivenessSDK;

import java.io.Serializable;

/**
 * 活体检测返回给调用方的结果：图片和视频路径
 */
public class KGReturnResult implements Serializable {
    private LFLivenessSDK.LFLivenessImageResult[] imageResults;
    private String videoResultPath;

    public void setImageResults(LFLivenessSDK.LFLivenessImageResult[] imageResults) {
        this.imageResults = imageResults;
    }

    public void setVideoResultPath(String videoResultPath) {
        this.videoResultPath = videoResultPath;
    }

    /**
     * 结果中的图片；没有图片时返回 null
     */
    public Bitmap[] getImages(KGReturnResult result) {
        if (result == null || result.imageResults == null) {
            return null;
        }
        Bitmap[] images = new Bitmap[result.imageResults.length];
        for (int i = 0; i < images.length; i++) {
            byte[] image = result.imageResults[i].image;
            // Each entry's image bytes must be non-null; bytes that cannot be decoded leave a null
            // slot in the array.
            images[i] = BitmapFactory.decodeByteArray(image, 0, image.length);
        }
        return images;
    }
}
