/*
 * Exercises the page's location module, which answers through an AMap client running on its own
 * threads. Each test launches a page and asks for a location, then waits with waitForAMap while
 * the clock follows real time. The client is destroyed after each test so its threads do not reach
 * into the next one.
 */
package com.melvitix.dev.sanyibank;

import android.Manifest;
import android.app.Application;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocationClient;
import com.taobao.weex.WXSDKInstance;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import tech.belnevex.core.Stages;
import tech.belnevex.core.WeexActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** AMap's threads and cache outlive a test, so its tests stay in this class. */
@RunWith(RobolectricTestRunner.class)
public class LocationModuleTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final PageCalls calls = new PageCalls();
    private WeexActivity activity;
    private WXSDKInstance page;

    @After
    public void destroyClient() {
        PageCalls.destroyAMap(page);
    }

    private void askForLocation() throws Exception {
        activity = Stages.launch("weex:/where.js");
        page = activity.getWXSDKInstance();
        page.callModule("location", "getLocation", calls);
    }

    @Test
    public void gpsFixAnswersTheLocationJson() throws Exception {
        // Granted up front, so the ask starts the client without a permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        askForLocation();
        AMapLocationClient first = PageCalls.locationClient(page);
        PageCalls.waitForAMap(first::isStarted, () -> { });
        // A second ask on the same page; the waits that follow show the first client stops.
        page.callModule("location", "getLocation", calls);
        PageCalls.waitForAMap(() -> !first.isStarted(), () -> { });
        assertFalse("a second ask ends the first client", first.isStarted());
        // Feeds a GPS fix on every turn until an answer arrives; 39.9087 and 116.3975 fall within
        // 0.01 of the checked 39.91 and 116.40.
        PageCalls.waitForAMap(() -> !calls.answers.isEmpty(), () -> PageCalls.gpsFix(39.9087, 116.3975));
        JSONObject answer = calls.next();
        assertEquals(39.91, answer.getDoubleValue("lat"), 0.01);
        assertEquals(116.40, answer.getDoubleValue("lon"), 0.01);
        // Only the presence of each key is checked, not its value.
        for (String key : new String[]{"locationName ", "province ", "area", "city", "district ", "street ", "subStreet  "}) {
            assertTrue(key, answer.containsKey(key));
        }
    }

    @Test
    public void deniedPermissionOrAFailedFixAnswersItsError() throws Exception {
        askForLocation();
        // A single grant of -1 refuses the request; the module answers an error and shows no
        // toast.
        PageCalls.answerPermissions(activity, -1);
        assertEquals("定位权限被拒绝", calls.next().getString("error"));
        assertNull(ShadowToast.getTextOfLatestToast());

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        page.callModule("location", "getLocation", calls);
        // Permission is granted now but no fix is fed, so the wait ends on the failure answer,
        // which comes with a toast.
        PageCalls.waitForAMap(() -> !calls.answers.isEmpty(), () -> { });
        assertEquals("定位失败！请在设置-打开定位权限", ShadowToast.getTextOfLatestToast());
        assertTrue(calls.next().getString("error").startsWith("定位失败"));
    }
}
