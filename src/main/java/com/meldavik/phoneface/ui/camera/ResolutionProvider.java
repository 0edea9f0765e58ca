/*
 * Declares the single method through which a preview resolution is supplied as a Point.
 */
package com.meldavik.phoneface.ui.camera;

import android.graphics.Point;

/**
 * 预览分辨率
 */
interface ResolutionProvider {
    Point getResolution();
}
