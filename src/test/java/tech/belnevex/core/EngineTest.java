/*
 * Checks what Engine set up when the Robolectric Application started: the module and component
 * names registered with Weex, the weex and web routes, and the values the worker answers through
 * envGet. Other tests rerun Engine.initEnvironment with different inputs and read ApplicationID,
 * PackageName and DeviceID again, so each read reflects the latest initialization; the proxy
 * address is read as well.
 */
package tech.belnevex.core;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import com.airbnb.lottie.LottieAnimationView;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tech.belnevex.core.weexsupport.component.WXLottieComponent;
import tech.belnevex.core.weexsupport.component.charts.WXChartPieViewComponent;
import tech.belnevex.core.weexsupport.component.lockpattern.WXLockPatternComponent;
import tech.belnevex.core.weexsupport.module.ContextModule;
import tech.belnevex.core.weexsupport.module.WXFingerPrintModule;
import tech.belnevex.core.weexsupport.module.WXMapNaviModule;
import tech.belnevex.core.weexsupport.module.WXQRModule;
import tech.belnevex.core.weexsupport.module.WXSystemShareModule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EngineTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Reads one environment value from the worker that initEnvironment fills.
     */
    private static String env(String key) {
        return Engine.serviceWorker.envGet(key);
    }

    @Test
    public void appStartRegistersModulesRoutesAndEnvironment() throws Exception {
        assertEquals(ContextModule.class, WXSDKEngine.getModuleClass("context"));
        assertEquals(WXQRModule.class, WXSDKEngine.getModuleClass("qr-code"));
        assertEquals(WXFingerPrintModule.class, WXSDKEngine.getModuleClass("fingerprint"));
        assertEquals(WXSystemShareModule.class, WXSDKEngine.getModuleClass("system-share"));
        assertEquals(WXMapNaviModule.class, WXSDKEngine.getModuleClass("nav-map"));
        assertEquals(WXLockPatternComponent.class, WXSDKEngine.getComponentClass("weex-lockview"));
        assertEquals(WXChartPieViewComponent.class, WXSDKEngine.getComponentClass("weex-chart-pie"));
        assertEquals(WXLottieComponent.class, WXSDKEngine.getComponentClass("weex-lottie"));

        // weex-lottie comes up as a page would create it
        assertTrue(new WXSDKInstance(app).createComponent("weex-lottie", "1").getHostView() instanceof LottieAnimationView);

        // Both routes are opened from the application, not from an Activity, and starting an
        // activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, so the flag is
        // checked on each; weex must start WeexActivity and web must start WebActivity.
        for (String route : new String[]{"weex", "web"}) {
            assertTrue(Router.sharedRouter().open(route, new Bundle()));
            Intent started = shadowOf(app).getNextStartedActivity();
            assertEquals(route.equals("weex") ? WeexActivity.class.getName() : WebActivity.class.getName(),
                    started.getComponent().getClassName());
            assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        }

        assertEquals(app.getFilesDir().toString(), env("DataDir"));
        assertEquals(app.getCacheDir().toString(), env("CacheDir"));
        // TmpDir answers the same cache directory as CacheDir.
        assertEquals(app.getCacheDir().toString(), env("TmpDir"));
        assertEquals("1.0", env("versionName"));
        assertEquals("1", env("versionCode"));
        assertEquals("android", env("OSType"));
        // With logging on, as at start, both identifiers keep the dev segment; the next test turns
        // logging off.
        assertEquals("com.melvitix.dev.sanyibank", env("ApplicationID"));
        assertEquals("com.melvitix.dev.sanyibank", env("PackageName"));
    }

    @Test
    public void loggingOffCutsDevFromTheIdentifiers() {
        final boolean[] finished = {false};
        // The flag is checked right after the call returns, so initEnvironment runs the callback
        // before returning; with logging off the dev segment is dropped from ApplicationID and
        // PackageName.
        Engine.initEnvironment(app, false, new Engine.InitEnvCallback() {
            @Override
            public void doInitFinish() {
                finished[0] = true;
            }
        });
        assertTrue(finished[0]);
        assertEquals("com.melvitix.sanyibank", env("ApplicationID"));
        assertEquals("com.melvitix.sanyibank", env("PackageName"));
    }

    @Test
    public void deviceIdIsATrustedAndroidIdElseAStoredRandomIdThatRestartsReuse() {
        // The first start stores a random id; an id under 15 characters is not reused but replaced
        // on each restart, and once one of 15 or more is stored, every restart keeps it.
        String stored = env("DeviceID");
        while (stored.length() < 15) {
            // 64 random bits can come out shorter than 15 hex digits: the next start makes a new one
            Engine.initEnvironment(app);
            assertTrue(!stored.equals(env("DeviceID")));
            stored = env("DeviceID");
        }
        Engine.initEnvironment(app);
        assertEquals(stored, env("DeviceID"));

        // With this ANDROID_ID value the stored id stays, so this value is not taken as the device
        // id; the different value set below does replace it.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        Engine.initEnvironment(app);
        assertEquals(stored, env("DeviceID"));

        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        Engine.initEnvironment(app);
        assertEquals("a1b2c3d4e5f60718", env("DeviceID"));
        assertNotEquals(stored, env("DeviceID"));
    }

    @Test
    public void proxyIsTheWorkersOnLoopback() {
        // The proxy is fixed at loopback port 8118, and the address joins host and port with a
        // colon.
        assertEquals("127.0.0.1", Engine.proxyGetHost());
        assertEquals(8118, Engine.proxyGetPort());
        assertEquals("127.0.0.1:8118", Engine.proxyGetAddress());
    }
}
