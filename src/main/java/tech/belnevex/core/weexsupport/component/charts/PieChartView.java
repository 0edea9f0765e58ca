/*
 * Draws a donut-style pie chart: a white shadowed outer disc, one coloured wedge per item, then a
 * white shadowed centre disc on top. setData turns each item's percent into a sweep angle, and
 * onSizeChanged builds a square geometry and the paints. onDraw paints nothing until data exists.
 * invalidateView either redraws at once or starts a ValueAnimator. Its updates either raise a
 * shared sweep limit (Linear) or swap in a scaled deep copy of the items (Zoom).
 */
package tech.belnevex.core.weexsupport.component.charts;

import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class PieChartView extends View {

    private Paint maxCirclePaint, innerCirclePaint, centerCirclePaint;
    private int viewWidth, viewHeight;
    private int viewCenterX, viewCenterY;
    private RectF rectF;
    /**
     * Items with angles already computed by setData; the Zoom animation copies and scales these,
     * never changing them in place.
     */
    private ArrayList<PieChartItem> data;
    private boolean animationEnable = false;
    private int animDuration = 2000;
    AnimType currAnimType = AnimType.Linear;

    public enum AnimType {
        Linear, Zoom
    }

    /**
     * Current sweep limit in degrees for the Linear animation, from 0 to 360.
     */
    float animationValue;
    private int maxRadius;       //最大圆半径
    private int innerRadius;   //内饼圆半径
    private int centerRadius; //中心圆半径
    /**
     * Centre disc radius as a fraction of the wedge radius; it is read only in onSizeChanged, so
     * it must be set before layout to take effect.
     */
    private float ratio = 0.5f;
    /**
     * The list onDraw actually paints: the same list as data, or during a Zoom animation the
     * latest scaled copy.
     */
    ArrayList<PieChartItem> tempData;

    private ValueAnimator animator;

    /**
     * 类型估值算法
     */
    private class PieEvaluator implements TypeEvaluator {

        /**
         * Ignores startValue and endValue and uses only fraction. With fraction 0.5, angles 90,
         * 180 and 90 become 45, 90 and 45, so the whole pie spans 180 degrees.
         */
        @Override
        public Object evaluate(float fraction, Object startValue, Object endValue) {
            ArrayList<PieChartItem> tempData = copy(data);

            for (int i = 0; i < tempData.size(); i++) {
                float newAngle = tempData.get(i).getAngle() * fraction;
                tempData.get(i).setAngle(newAngle);
            }

            return tempData;
        }

    }

    public PieChartView(Context context) {
        this(context, null);
    }

    public PieChartView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }


    /**
     * setShadowLayer on the circle paints draws only with a software layer on hardware-accelerated
     * canvases, hence the layer type here.
     */
    public PieChartView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 禁用硬件加速
        setLayerType(LAYER_TYPE_SOFTWARE, null);

    }

    /**
     * 初始化画笔
     */
    private void initPaints() {
        maxCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        maxCirclePaint.setStrokeWidth(2);
        maxCirclePaint.setColor(0xffffffff);
        maxCirclePaint.setStyle(Paint.Style.FILL);
        maxCirclePaint.setShadowLayer(25, 0, 0, Color.parseColor("#f5f5f6"));

        innerCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        innerCirclePaint.setStrokeWidth(2);
        innerCirclePaint.setStyle(Paint.Style.FILL);

        centerCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        centerCirclePaint.setStrokeWidth(2);
        centerCirclePaint.setColor(0xffffffff);
        centerCirclePaint.setStyle(Paint.Style.FILL);
        centerCirclePaint.setShadowLayer(5, 0, 0, Color.parseColor("#f5f5f6"));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
        // Forces a square that starts at the top-left corner. For a 400x300 view: side 300, centre
        // (150,150), maxRadius (int)(150*0.95)=142, innerRadius (int)(142*0.93)=132, centerRadius
        // 66 at ratio 0.5.
        viewHeight = viewWidth = Math.min(viewWidth, viewHeight);
        viewCenterX = viewCenterY = viewWidth / 2;
        maxRadius = (int) ((viewWidth / 2) * 0.95);
        innerRadius = (int) (maxRadius * 0.93);
        centerRadius = (int) (innerRadius * ratio);
        // Bounds for drawArc, so every wedge has innerRadius and sits inside the outer disc's rim.
        rectF = new RectF(viewCenterX - innerRadius, viewCenterY - innerRadius, viewCenterX + innerRadius, viewCenterY + innerRadius);
        // Paints are first created here, so onDraw depends on a size change having happened.
        initPaints();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // tempData stays null until setData receives a non-null list.
        if (tempData != null) {
            drawMaxCircle(canvas);
            drawPie(canvas);
            drawCenterCircle(canvas);
        }
    }

    /**
     * Wedges start at 0 degrees, which on an Android canvas is the 3 o'clock position, and run
     * clockwise. Start angles come from a running sum of sweeps, not from the startAngle stored by
     * setData.
     */
    private void drawPie(Canvas canvas) {
        float angle = 0;
        if (animationEnable) {
            float angle1 = 0;
            for (int i = 0; i < tempData.size(); i++) {
                innerCirclePaint.setColor(tempData.get(i).getColor());
                if (currAnimType == AnimType.Linear) {
                    //超出当前动画进度的部分不画
                    float min = Math.min(tempData.get(i).getAngle(), animationValue - angle1);
                    // With angles 90, 180, 90 and animationValue 200: the first wedge gets 90 and
                    // the second min(180,110)=110. The third gets -70, which is negative, so it is
                    // skipped.
                    if (min >= 0) {
                        canvas.drawArc(rectF, angle1, min, true, innerCirclePaint);
                    }
                } else {
                    // In Zoom mode the angles are already scaled by the evaluator, so each wedge
                    // is drawn whole.
                    canvas.drawArc(rectF, angle1, tempData.get(i).getAngle(), true, innerCirclePaint);
                }
                angle1 += tempData.get(i).getAngle();
            }
        } else {
            for (int i = 0; i < tempData.size(); i++) {
                innerCirclePaint.setColor(tempData.get(i).getColor());
                canvas.drawArc(rectF, angle, tempData.get(i).getAngle(), true, innerCirclePaint);
                angle += tempData.get(i).getAngle();
            }
        }
    }

    private void drawMaxCircle(Canvas canvas) {
        canvas.drawCircle(viewCenterX, viewCenterY, maxRadius, maxCirclePaint);
    }

    private void drawCenterCircle(Canvas canvas) {
        canvas.drawCircle(viewCenterX, viewCenterY, centerRadius, centerCirclePaint);
    }

    public void setAnimType(AnimType animType) {
        this.currAnimType = animType;
    }

    public void setAnimationEnable(boolean animationEnable) {
        this.animationEnable = animationEnable;
    }

    public void setAnimDuration(int animDuration) {
        this.animDuration = animDuration;
    }


    /**
     * Has no visible effect until the next onSizeChanged recomputes centerRadius.
     */
    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    /**
     * Each angle is percent*360, so 0.25 gives 90 degrees. Percents are not normalised, so a total
     * below 1 leaves an empty gap. A null list is ignored and the previous data kept.
     */
    public void setData(ArrayList<PieChartItem> data) {
        if (data != null) {
            float angle = 0;
            for (int i = 0; i < data.size(); i++) {
                data.get(i).setAngle(data.get(i).getPercent() * 360);
                data.get(i).setStartAngle(angle);
                angle += data.get(i).getAngle();
            }
            // Both fields refer to the caller's list, whose items were just modified in place.
            this.data = data;
            this.tempData = data;
        }
    }

    /**
     * Each call cancels the running animator, then builds and starts a new one. The animation type
     * and duration must therefore be set before invalidateView is called.
     */
    private void initAnimator() {
        if (animator != null) {
            animator.cancel();
        }
        // Linear animates a plain float sweep; Zoom animates whole item lists through
        // PieEvaluator.
        if (currAnimType == AnimType.Linear) {
            animator = ValueAnimator.ofFloat(0, 360f);
        } else {
            // The 0 and 1 endpoints only satisfy ofObject; the evaluator uses just the fraction.
            animator = ValueAnimator.ofObject(new PieEvaluator(), 0, 1);
        }
        animator.setDuration(animDuration);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The type is read again on every frame, so changing it mid-run mixes a Linear
                // animator with Zoom drawing.
                if (currAnimType == AnimType.Linear) {
                    animationValue = (float) animation.getAnimatedValue();
                    localInvalidateView();
                } else {
                    if (animation.getAnimatedValue() != null) {
                        tempData = (ArrayList<PieChartItem>) animation.getAnimatedValue();
                        localInvalidateView();
                    }
                }
            }
        });
        animator.start();
    }

    /**
     * With animation off, this only schedules a redraw of the current data.
     */
    public void invalidateView() {
        if (animationEnable) {
            initAnimator();
        } else {
            localInvalidateView();
        }
    }

    /**
     * invalidate must run on the main thread; other threads use postInvalidate instead.
     */
    final void localInvalidateView() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            invalidate();
        } else {
            postInvalidate();
        }
    }

    /**
     * 深度拷贝
     *
     * @param list
     * @return
     */
    private ArrayList<PieChartItem> copy(ArrayList<PieChartItem> list) {
        // Round-trips the list through Java serialization to get independent item objects. Any
        // failure, such as an item that cannot be serialized, is printed and yields null.
        ArrayList<PieChartItem> result;
        try {
            //将该对象序列化成流,因为写在流里的是对象的一个拷贝，而原对象仍然存在于JVM里面。所以利用这个特性可以实现对象的深拷贝
            //创建输出到流的对象
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            //创建对象输出流
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(bout);
            //对象输出到流-从而实现深拷贝
            objectOutputStream.writeObject(list);
            //创建输入流，读取刚才输出到内存中的数据
            ByteArrayInputStream bios = new ByteArrayInputStream(bout.toByteArray());
            ObjectInputStream oi = new ObjectInputStream(bios);
            //返回生成的新对象
            result = (ArrayList<PieChartItem>) oi.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }


}
