package com.melvitix.dev.sanyibank;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocationClient;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The page's callback: keeps what the modules answer, from whichever thread they answer on.
 */
public class PageCalls implements JSCallback {
    /**
     * Synchronized because AMap answers from its own threads while the test thread reads and
     * removes.
     */
    public final List<String> answers = Collections.synchronizedList(new ArrayList<String>());

    @Override
    public void invoke(Object data) {
        // String.valueOf keeps a null answer as the text "null".
        answers.add(String.valueOf(data));
    }

    @Override
    public void invokeAndKeepAlive(Object data) {
        answers.add(String.valueOf(data));
    }

    /**
     * Answers the activity's last permission request as the system does, through the activity's own
     * dispatch, which also ends the request. Returns the permissions that were asked.
     */
    public static String[] answerPermissions(Activity activity, int... grants) {
        // With no request made, request is null and this throws.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        Intent data = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, grants);
        // The activity's private dispatch is used so the activity clears its current request as it
        // does for a system answer, and a later request is not refused as one already in progress.
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "dispatchRequestPermissionsResult",
                ReflectionHelpers.ClassParameter.from(int.class, request.requestCode),
                ReflectionHelpers.ClassParameter.from(Intent.class, data));
        return request.requestedPermissions;
    }

    /**
     * The activity that the page's activity started for a result since the last call, past the
     * permission requests; null when none, a failure when more than one.
     */
    public static Intent nextStarted(Activity activity) {
        Intent last = null;
        ShadowActivity.IntentForResult started;
        // Drains every queued start, so the next call sees only newer ones.
        while ((started = shadowOf(activity).getNextStartedActivityForResult()) != null) {
            // Plain starts have a request code below 0, and permission requests show up as
            // ACTION_REQUEST_PERMISSIONS intents; both are skipped.
            if (started.requestCode >= 0 && !PackageManager.ACTION_REQUEST_PERMISSIONS.equals(started.intent.getAction())) {
                if (last != null) {
                    fail("started " + last + " and " + started.intent);
                }
                last = started.intent;
            }
        }
        return last;
    }

    /**
     * AMap answers from its own threads, which run in real time: moves the clock along with real
     * time, no faster, and runs eachTurn after each step, until done or a minute has passed.
     */
    public static void waitForAMap(BooleanSupplier done, Runnable eachTurn) throws InterruptedException {
        // The deadline uses the wall clock because the looper's clock is moved inside the loop.
        long end = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // Sleeping before each step keeps the looper clock from running ahead of real time and
            // of AMap's threads.
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            eachTurn.run();
        }
    }

    /** Gives a GPS fix through the location shadow, with satellites, so it is not taken for a mock. */
    public static void gpsFix(double lat, double lon) {
        Application app = RuntimeEnvironment.getApplication();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setAccuracy(5);
        // Both clocks are set to now so the fix is current.
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        Bundle extras = new Bundle();
        extras.putInt("satellites", 8);
        fix.setExtras(extras);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    /** The client of the page's location module, if any. */
    public static AMapLocationClient locationClient(WXSDKInstance page) {
        // The private fields "modules" and "locationClient" are read by name; renaming them breaks
        // this only at run time.
        Object location = ReflectionHelpers.<Map<String, Object>>getField(page, "modules").get("location");
        return location == null ? null : ReflectionHelpers.getField(location, "locationClient");
    }

    /** AMap's threads outlive a test: ends the client of the page's location module, if any. */
    public static void destroyAMap(WXSDKInstance page) {
        AMapLocationClient client = locationClient(page);
        if (client != null) {
            client.onDestroy();
        }
    }

    /** Waits, running the main looper, for the next answer. */
    public JSONObject next() throws InterruptedException {
        // A 20-second limit; fail throws and so ends the loop.
        long end = System.currentTimeMillis() + 20000;
        while (answers.isEmpty()) {
            if (System.currentTimeMillis() > end) {
                fail("no answer");
            }
            // Module answers may be posted to the main looper, so it is run on every turn.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Answers are taken oldest first.
        return JSON.parseObject(answers.remove(0));
    }
}
