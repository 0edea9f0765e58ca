/*
 * Drives the lock-pattern and pie-chart Weex components as a page would: each test launches a
 * stage, creates the component by registered name, sets its props as strings, lays the host view
 * out as a fixed square and checks fields read by reflection and pixels drawn into a bitmap.
 * Touches and main-looper time are generated by the test, so gestures, timers and animation run
 * deterministically.
 */
package tech.belnevex.core.weexsupport;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.ui.component.WXComponent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import tech.belnevex.core.Stages;
import tech.belnevex.core.WeexActivity;
import tech.belnevex.core.weexsupport.component.charts.PieChartItem;
import tech.belnevex.core.weexsupport.component.charts.PieChartView;
import tech.belnevex.core.weexsupport.component.lockpattern.LockPatternView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ComponentsTest {

    /**
     * EXACTLY specs force the given size, and measure then layout run as the framework would, so
     * width and height both equal size.
     */
    private static void layout(View view, int size) {
        view.measure(View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, size, size);
    }

    /**
     * The view must be laid out first; at 0x0 createBitmap throws.
     */
    private static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void lockViewTakesItsPropsAndReportsTheDrawnPattern() throws Exception {
        WXSDKInstance page = ((WeexActivity) Stages.launch("weex:/lock.js")).getWXSDKInstance();
        final List<Object> events = new ArrayList<>();
        page.setOnEventListener(new WXSDKInstance.OnEventListener() {
            @Override
            public void onEvent(String ref, String type, Map<String, Object> data) {
                events.add(ref + " " + type + " " + data.get("text"));
            }
        });
        WXComponent lock = page.createComponent("weex-lockview", "7");
        LockPatternView view = (LockPatternView) lock.getHostView();
        // #AARRGGBB keeps its alpha and #RRGGBB becomes opaque, so #0000FF reads back as
        // 0xFF0000FF; the second errorColor, red, leaves 0xFFFF0000 either way.
        page.setComponentProp(lock, "normalColor", "#FF00FF00");
        page.setComponentProp(lock, "selectColor", "#0000FF");
        page.setComponentProp(lock, "errorColor", "#FF0000");
        page.setComponentProp(lock, "errorColor", "red");
        page.setComponentProp(lock, "lineWidth", "12.5");
        page.setComponentProp(lock, "ratio", "0.8");
        assertEquals(0xFF00FF00, (int) ReflectionHelpers.getField(view, "defaultColor"));
        assertEquals(0xFF0000FF, (int) ReflectionHelpers.getField(view, "selectColor"));
        assertEquals(0xFFFF0000, (int) ReflectionHelpers.getField(view, "errorColor"));
        assertEquals(12.5f, ReflectionHelpers.getField(view, "lineWidth"), 0f);
        assertEquals(0.8f, ReflectionHelpers.getField(view, "ratio"), 0f);
        page.setComponentProp(lock, "inStealthMode", "true");
        assertTrue(ReflectionHelpers.getField(view, "inStealthMode"));
        // Stealth mode is switched back off before the drawing checks below.
        page.setComponentProp(lock, "inStealthMode", "false");

        // At 300 px the cells are 100 px with centres at 50, 150 and 250, numbered 0 to 8 row by
        // row; defaultSelected 048 picks the diagonal, so (50, 50) in cell 0 shows selectColor and
        // (250, 50) in cell 2 the normal colour.
        layout(view, 300);
        page.setComponentProp(lock, "defaultSelected", "048");
        assertEquals(3, view.getPattern().size());
        Bitmap shown = draw(view);
        assertEquals(0xFF0000FF, shown.getPixel(50, 50));
        assertEquals(0xFF00FF00, shown.getPixel(250, 50));

        page.onRenderFinish();
        lock.addEvent("onComplete");
        // The path crosses the centres of cells 0, 2, 4 and 7; cell 1 lies on the straight line
        // from 0 to 2 and is picked up too, so the event text after ref and type reads 01247.
        touch(view, MotionEvent.ACTION_DOWN, 50, 50);
        touch(view, MotionEvent.ACTION_MOVE, 250, 50);
        touch(view, MotionEvent.ACTION_MOVE, 150, 150);
        touch(view, MotionEvent.ACTION_UP, 150, 250);
        assertEquals("7 onComplete 01247", events.get(0));

        page.callComponent(lock, "error");
        // The error state recolours the selection and holds it: the pattern is still there 1.5 s
        // later and cleared by 2 s.
        assertEquals(0xFFFF0000, draw(view).getPixel(50, 50));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(5, view.getPattern().size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(0, view.getPattern().size());
    }

    @Test
    public void pieChartTurnsDataIntoSectorsClockwiseFromZero() throws Exception {
        WXSDKInstance page = ((WeexActivity) Stages.launch("weex:/pie.js")).getWXSDKInstance();
        WXComponent pie = page.createComponent("weex-chart-pie", "3");
        PieChartView view = (PieChartView) pie.getHostView();
        page.setComponentProp(pie, "ratio", "0.2");
        layout(view, 200);
        // Entries without a percent or a colour, and the one whose colour is the name green, are
        // dropped, leaving 0.25 red and 0.75 blue; each angle is percent times 360, giving 90 and
        // 270 degrees.
        page.setComponentProp(pie, "data", "[{'percent':'0.25','color':'#FF0000'},{'color':'#00FF00'},"
                + "{'percent':'0.25','color':'green'},{'percent':'0.25'},{'percent':'0.75','color':'#0000FF'}]");
        ArrayList<PieChartItem> items = ReflectionHelpers.getField(view, "data");
        assertEquals(2, items.size());
        assertEquals(90f, items.get(0).getAngle(), 0.01f);
        assertEquals(270f, items.get(1).getAngle(), 0.01f);
        assertEquals(17, (int) ReflectionHelpers.getField(view, "centerRadius"));

        page.onRenderFinish();
        // Relative to the centre (100, 100), y grows downwards, so (150, 150) lies at 45 degrees
        // inside the red 0 to 90 sweep, and the other two points fall in blue.
        Bitmap drawn = draw(view);
        assertEquals(Color.RED, drawn.getPixel(150, 150));   // 45 degrees, clockwise from 3 o'clock
        assertEquals(Color.BLUE, drawn.getPixel(50, 150));   // 135 degrees
        assertEquals(Color.BLUE, drawn.getPixel(150, 50));   // 315 degrees
        assertEquals(Color.WHITE, drawn.getPixel(100, 100)); // the centre circle

        page.setComponentProp(pie, "animEnable", "true");
        page.setComponentProp(pie, "animDuration", "1000");
        // With animation on, onRenderFinish starts the animator; animationValue sweeps 0 to 360
        // over animDuration, so nothing shows at first and everything shows after 1000 ms.
        page.onRenderFinish();
        ValueAnimator animator = ReflectionHelpers.getField(view, "animator");
        assertEquals(1000, animator.getDuration());
        assertTrue(animator.isStarted());
        assertEquals(Color.WHITE, draw(view).getPixel(150, 150)); // nothing swept yet
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(360f, ReflectionHelpers.getField(view, "animationValue"), 0f);
        assertEquals(Color.BLUE, draw(view).getPixel(50, 150));
    }
}
