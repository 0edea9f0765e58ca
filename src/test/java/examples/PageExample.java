package examples;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.ui.component.WXComponent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import tech.belnevex.core.DefaultActivity;
import tech.belnevex.core.WeexActivity;

/**
 * Plays a page's part: in the WeexActivity that the worker opened, calls the registered modules
 * and components by name through the Weex stand-in and prints what comes back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PageExample {
    private static final JSCallback PRINT = new JSCallback() {
        @Override
        public void invoke(Object data) {
            System.out.println("   callback: " + data);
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
        page.onRenderFinish();
        lock.addEvent("onComplete");
        Robolectric.flushForegroundThreadScheduler();
        View view = lock.getHostView();
        float cell = view.getWidth() / 3f;
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, cell / 2, cell / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, cell * 1.5f, cell * 1.5f, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, cell * 2.5f, cell * 2.5f, 0));
        Screens.print(activity);
    }
}
