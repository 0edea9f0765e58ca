/*
 * Sizes the frame to a fixed 480:640 (width:height) ratio that covers all the space the parent
 * offers, letting one side run past it. The children are then measured against that exact size.
 * Integer division truncates each derived side.
 */
package com.almetix.kgocr.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * layer with fixed aspect ratio
 */
public class FixedAspectRatioFrameLayout extends FrameLayout
{
    private int aspectWidth = 480;
    private int aspectHeight = 640;
    
    public FixedAspectRatioFrameLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }
    
    public FixedAspectRatioFrameLayout(Context context)
    {
        super(context);
    }
    
    public FixedAspectRatioFrameLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int previewWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        int previewHeight = View.MeasureSpec.getSize(heightMeasureSpec);
        
        int finalWidth = previewWidth;
        // Fit to the width first: with 1080 px offered, the height becomes 1080 * 640 / 480 =
        // 1440.
        int finalHeight = previewWidth * aspectHeight / aspectWidth;
        // If the width-fitted height falls short of the offered height, fit to the height instead.
        // For a 1080x1920 spec, 1440 < 1920, so the size becomes 1440x1920, which is wider than
        // offered. For 1080x1200 the first result, 1080x1440, is kept.
        if (finalHeight < previewHeight)
        {
            finalHeight = previewHeight;
            finalWidth = previewHeight * aspectWidth / aspectHeight;
        }
        
        super.onMeasure(View.MeasureSpec.makeMeasureSpec(finalWidth, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(finalHeight, View.MeasureSpec.EXACTLY));
    }
}
