/*
 * Tests the "nav-map" module's openMap, which takes route JSON. Malformed input only logs, and a
 * valid route with no map app installed shows a toast. When map apps are installed, a dialog
 * offers them, and the chosen one receives an ACTION_VIEW intent whose URI carries the route.
 * Packages are installed through the shadow package manager before the page is launched, so the
 * module can find them.
 */
package tech.belnevex.core.weexsupport;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.taobao.weex.WXSDKInstance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;


import tech.belnevex.core.Stages;
import tech.belnevex.core.WeexActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MapNaviModuleTest {
    /**
     * Coordinates, names and mode are all JSON strings. Mode "2" must come out as mode=walking in
     * the com.baidu.BaiduMap URI.
     */
    private static final String ROUTE = "{\"origin\":{\"lat\":\"30.1\",\"lon\":\"120.2\",\"name\":\"A\"},"
            + "\"destination\":{\"lat\":\"31.3\",\"lon\":\"121.4\",\"name\":\"B\"},\"mode\":\"2\"}";

    /**
     * A PackageInfo with only a package name is enough for the package manager to report that app
     * as installed.
     */
    private void installMapApp(String packageName) {
        PackageInfo app = new PackageInfo();
        app.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
    }

    @Test
    public void badInputOnlyLogsAndNoMapAppShowsTheToast() throws Exception {
        WXSDKInstance page = ((WeexActivity) Stages.launch("weex:/map.js")).getWXSDKInstance();
        // The bad inputs are empty, unparsable, no origin, origin without lon, no destination, and
        // destination without lat.
        String[] bad = {"", "{not json", "{\"destination\":{\"lat\":\"1\",\"lon\":\"2\"}}",
                "{\"origin\":{\"lat\":\"1\"},\"destination\":{\"lat\":\"1\",\"lon\":\"2\"}}",
                "{\"origin\":{\"lat\":\"1\",\"lon\":\"2\"}}",
                "{\"origin\":{\"lat\":\"1\",\"lon\":\"2\"},\"destination\":{\"lon\":\"2\"}}"};
        for (String json : bad) {
            ShadowLog.clear();
            page.callModule("nav-map", "openMap", json);
            // Each bad input must still log the opening message, and the JSON is used as the
            // assertion message so a failing case can be identified.
            assertTrue(json, ShadowLog.getLogs().stream().anyMatch(l -> l.msg.startsWith("准备调起系统已安装的地图应用")));
        }
        // After all six, neither a toast nor a dialog has appeared, so bad input stops before any
        // app lookup.
        assertNull(ShadowToast.getLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // With no map package installed, the valid route ends in the toast.
        page.callModule("nav-map", "openMap", ROUTE);
        assertEquals("未安装高德高徒或者百度地图", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void chosenMapAppGetsTheRoute() throws Exception {
        installMapApp("com.baidu.BaiduMap");
        installMapApp("com.autonavi.minimap");
        WeexActivity activity = Stages.launch("weex:/map.js");
        WXSDKInstance page = activity.getWXSDKInstance();

        page.callModule("nav-map", "openMap", ROUTE);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // With com.baidu.BaiduMap installed first, it is item 0 and com.autonavi.minimap is item
        // 1.
        assertArrayEquals(new CharSequence[]{"百度地图", "高德地图"}, shadowOf(dialog).getItems());
        shadowOf(dialog).clickOnItem(0);
        Intent baidu = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, baidu.getAction());
        assertEquals("com.baidu.BaiduMap", baidu.getPackage());
        // Origin 30.1,120.2 named A and destination 31.3,121.4 named B become
        // latlng:lat,lon|name:N pairs.
        assertEquals("baidumap://map/direction?origin=latlng:30.1,120.2|name:A"
                + "&destination=latlng:31.3,121.4|name:B&mode=walking", baidu.getData().toString());

        // With the mode field removed, picking item 1 gives the com.autonavi.minimap URI with
        // slat/slon/sname, dlat/dlon/dname, dev=0 and t=0.
        page.callModule("nav-map", "openMap", ROUTE.replace(",\"mode\":\"2\"", ""));
        dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(1);
        Intent amap = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.autonavi.minimap", amap.getPackage());
        assertEquals("androidamap://route/Sanyi Bank/?slat=30.1&slon=120.2&sname=A"
                + "&dlat=31.3&dlon=121.4&dname=B&dev=0&t=0", amap.getData().toString());
    }
}
