/*
 * Draws a gray full ring, then a blue arc starting at 12 o'clock whose sweep is time / maxTime of
 * a circle, with the remaining count centered. setTime stores the value and redraws;
 * TimeViewContoller drives it once per second from the fixed maximum of 10.
 */
package com.almetix.kgocr.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 倒计时圆环：剩余时间占总时间的比例画成圆弧，中间显示剩余秒数
 */
public class CircleTimeView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final int maxTime = 10;
    private int time = 10;

    public CircleTimeView(Context context) {
        this(context, null);
    }

    public CircleTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getMaxTime() {
        return maxTime;
    }

    public void setTime(int time) {
        this.time = time;
        invalidate();
    }

    public int getTime() {
        return time;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is a tenth of the smaller side, and the oval is inset by it. For example, a
        // 200 x 200 view gets a stroke of 20 and an oval from 20 to 180.
        float stroke = Math.min(getWidth(), getHeight()) / 10f;
        oval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(Color.parseColor("#E0E0E0"));
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(Color.parseColor("#1E88E5"));
        // -90 starts at the top, and the sweep runs clockwise. For example, a time of 7 sweeps 252
        // degrees.
        canvas.drawArc(oval, -90, 360f * time / maxTime, false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.parseColor("#212121"));
        paint.setTextSize(getHeight() / 3f);
        paint.setTextAlign(Paint.Align.CENTER);
        // Shifting the baseline down by a third of the text size roughly centers the digits
        // vertically.
        canvas.drawText(String.valueOf(time), getWidth() / 2f, getHeight() / 2f + paint.getTextSize() / 3, paint);
    }
}
