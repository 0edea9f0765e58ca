/*
 * Drives one Weex page from Java under Robolectric: setting up DefaultActivity asks for the start
 * stage, Screens.follow starts it, and the WeexActivity's WXSDKInstance is used to call modules
 * and create components by registered name, printing each result and callback. Where a module asks
 * for permissions or starts an activity, the PageCalls helpers and Robolectric shadows answer in
 * the system's place, and the outcome returns through receiveResult. Every step shares this one
 * page and runs in order.
 */
package examples;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import com.almetix.kgocr.VerifyServer;
import com.almetix.kgocr.ui.LivenessActivity;
import com.melvitix.dev.sanyibank.PageCalls;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.ui.component.WXComponent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Map;

import tech.belnevex.core.DefaultActivity;
import tech.belnevex.core.WeexActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays a page's part: in the WeexActivity that the worker opened, calls the registered modules
 * and components by name through the Weex stand-in, the framework's and the app's own, and prints
 * what comes back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PageExample {
    /**
     * Shared by the asynchronous calls; invoke keeps only the first 120 characters plus an
     * ellipsis so a long payload stays on one line.
     */
    private static final JSCallback PRINT = new JSCallback() {
        @Override
        public void invoke(Object data) {
            String text = String.valueOf(data);
            System.out.println("   callback: " + (text.length() > 120 ? text.substring(0, 120) + "…" : text));
        }

        @Override
        public void invokeAndKeepAlive(Object data) {
            System.out.println("   callback (kept alive): " + data);
        }
    };

    private static void call(WXSDKInstance page, String module, String method, Object... args) throws Exception {
        Object result = page.callModule(module, method, args);
        System.out.println(module + "." + method + " -> " + result);
    }

    @Test
    public void page() throws Exception {
        Robolectric.buildActivity(DefaultActivity.class).setup();
        // The cast throws ClassCastException if the last activity that follow started is not a
        // WeexActivity.
        WeexActivity activity = (WeexActivity) Screens.follow();
        WXSDKInstance page = activity.getWXSDKInstance();

        call(page, "context", "getParam", "uid");
        call(page, "context", "envGet", "ApplicationID");
        call(page, "context", "hashSHA256", "abc");
        call(page, "context", "getDeviceInfo");
        call(page, "fingerprint", "isHardwareEnable", PRINT);
        call(page, "nav-map", "openMap", "{\"origin\":{\"lat\":\"30\",\"lon\":\"120\"},\"destination\":{\"lat\":\"31\",\"lon\":\"121\"}}");
        System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());

        page.setOnEventListener(new WXSDKInstance.OnEventListener() {
            @Override
            public void onEvent(String ref, String type, Map<String, Object> data) {
                System.out.println("event from " + ref + ": " + type + " " + data);
            }
        });
        WXComponent pie = page.createComponent("weex-chart-pie", "pie");
        page.setComponentProp(pie, "data", "[{'percent':'0.25','color':'#E53935'},{'percent':'0.35','color':'#1E88E5'},"
                + "{'percent':'0.4','color':'#43A047'}]");
        WXComponent lock = page.createComponent("weex-lockview", "lock");
        page.setComponentProp(lock, "selectColor", "#FB8C00");
        // The event is added after onRenderFinish, and posted main-thread work is flushed before
        // the host view's width is read.
        page.onRenderFinish();
        lock.addEvent("onComplete");
        Robolectric.flushForegroundThreadScheduler();
        View view = lock.getHostView();
        // The grid is taken as three cells across: with a 900 px wide view, cell is 300 and the
        // touches fall at 150, 450 and 750, the centres of the top-left, middle and bottom-right
        // cells.
        float cell = view.getWidth() / 3f;
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, cell / 2, cell / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, cell * 1.5f, cell * 1.5f, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, cell * 2.5f, cell * 2.5f, 0));
        Screens.print(activity);

        // the app's own modules
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        try (VerifyServer server = new VerifyServer("demo-app", "demo-secret")) {
            call(page, "almetix-ocr", "configSDKServerApiIdSecret", server.url("/verify"), "demo-app", "demo-secret");
            call(page, "almetix-ocr", "liveDetectAndFaceCompare", "{\"name\":\"张三\",\"idNo\":\"110101199001011234\"}", PRINT);
            // Each 0 equals PackageManager.PERMISSION_GRANTED, one per permission answered;
            // nextStarted then returns the intent the module started.
            PageCalls.answerPermissions(activity, 0, 0);
            Intent liveness = PageCalls.nextStarted(activity);
            System.out.println("   started: " + liveness.getComponent().getClassName());
            // The screen runs with the module's own intent, and its result code and data go back
            // to the page's activity as the system would deliver them.
            Activity screen = Robolectric.buildActivity(LivenessActivity.class, liveness).setup().get();
            shadowOf(activity).receiveResult(liveness, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        }

        call(page, "ocr", "startCamera", PRINT);
        PageCalls.answerPermissions(activity, 0, 0, 0);
        // The capture intent's MediaStore.EXTRA_OUTPUT Uri is where a camera app writes the photo;
        // registering a 4x4 PNG stream for it lets the module read an image when RESULT_OK arrives
        // with null data.
        Intent capture = PageCalls.nextStarted(activity);
        Bitmap photo = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(activity.getContentResolver()).registerInputStream((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT),
                new ByteArrayInputStream(png.toByteArray()));
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);

        Application app = activity.getApplication();
        // Granting location up front keeps getLocation from asking; the PageCalls callback
        // collects answers while the wait helper feeds a GPS fix until the first one arrives.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        PageCalls location = new PageCalls();
        call(page, "location", "getLocation", location);
        PageCalls.waitForAMap(() -> !location.answers.isEmpty(), () -> PageCalls.gpsFix(39.9087, 116.3975));
        System.out.println("   callback: " + location.next());
        PageCalls.destroyAMap(page);
    }
}
