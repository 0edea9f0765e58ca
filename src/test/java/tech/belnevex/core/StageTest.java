/*
 * Exercises the stage machinery under Robolectric: DefaultActivity's window setup and its request
 * for the start stage, Engine.ActivityTracker waking and sleeping the worker as the app enters and
 * leaves the foreground, stage URLs that are launched, chained, replaced and finished, routes that
 * run a callback, and the per-stage context held in ContextPool. Stage screens come up through
 * Stages, and the worker's awake state is read from its Robolectric shadow.
 */
package tech.belnevex.core;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import go.shadows.ShadowServiceWorker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StageTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private ShadowServiceWorker worker() {
        return Shadow.extract(Engine.serviceWorker);
    }

    @Test
    public void defaultActivityConfiguresItsWindowAndOpensTheStartStage() {
        DefaultActivity activity = Robolectric.buildActivity(DefaultActivity.class).setup().get();
        Window window = activity.getWindow();
        // The window is expected opaque white, with a transparent status bar that the app draws
        // instead of hiding, the light-status-bar flag, and content fitting system windows so it
        // stays below the bar.
        assertEquals(0xFFFFFFFF, ((ColorDrawable) window.getDecorView().getBackground()).getColor());
        assertEquals(Color.TRANSPARENT, window.getStatusBarColor());
        assertTrue((window.getAttributes().flags & WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS) != 0);
        assertEquals(0, window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        assertTrue((window.getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0);
        assertTrue(window.findViewById(android.R.id.content).getFitsSystemWindows());
        // softInputMode packs adjust and state bits together, so SOFT_INPUT_MASK_ADJUST isolates
        // the adjust part before comparing.
        assertEquals(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN,
                window.getAttributes().softInputMode & WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST);

        WeexActivity stage = Stages.next();
        assertEquals("/pages/index.js", stage.stageContext.getPath());
        assertEquals("/pages/index.js", stage.getWXSDKInstance().getBundleUrl());
        assertEquals(stage, stage.stageContext.mActivity);
    }

    @Test
    public void wakeOnFirstResumeSleepWhenNothingIsInFront() {
        Engine.ActivityTracker tracker = new Engine.ActivityTracker();
        Activity first = Robolectric.buildActivity(Activity.class).get();
        tracker.onActivityResumed(first);
        assertTrue(worker().isAwake());
        Engine.serviceWorker.willSleep();
        // The tracker keeps its own foreground state, so resuming the same activity again without
        // a stop in between does not wake a sleeping worker.
        tracker.onActivityResumed(first);
        assertFalse("willWakeup is sent once a foreground period", worker().isAwake());

        Engine.serviceWorker.willWakeup();
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = app.getPackageName();
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        // On stop the tracker reads running processes from ActivityManager: the worker stays awake
        // while this package's process reports IMPORTANCE_FOREGROUND and sleeps once it reports
        // another importance, here IMPORTANCE_CACHED.
        shadowOf(am).setProcesses(Collections.singletonList(process));
        tracker.onActivityStopped(first);
        assertTrue(worker().isAwake());
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        tracker.onActivityStopped(first);
        assertFalse(worker().isAwake());

        Activity second = Robolectric.buildActivity(Activity.class).get();
        // Activities queued in mPreFinishActivity are finished on the next resume, after which the
        // queue is null, and that resume after sleeping wakes the worker again.
        Engine.mPreFinishActivity = new ArrayList<>(Arrays.asList(first));
        tracker.onActivityResumed(second);
        assertTrue(first.isFinishing());
        assertNull(Engine.mPreFinishActivity);
        assertTrue(worker().isAwake());
    }

    @Test
    public void stagesLaunchReplaceFinishAndChain() {
        // A stage URL is scheme, path and query: the query's pairs become context params, and its
        // next value names the stage that context.next launches.
        WeexActivity first = Stages.launch("weex:/x.js?uid=7&next=weex:/n.js");
        assertEquals("/x.js", first.stageContext.getPath());
        assertEquals("7", first.stageContext.getParam("uid"));

        first.stageContext.next();
        WeexActivity chained = Stages.next();
        assertEquals("/n.js", chained.stageContext.getPath());

        // replaceStage starts the new stage but leaves the old one running until the new activity
        // is set up, and only then finishes it.
        chained.stageContext.replaceStage("weex:/y.js");
        assertFalse(chained.isFinishing());
        WeexActivity replacing = Stages.next();
        assertTrue(chained.isFinishing());
        assertEquals("/y.js", replacing.stageContext.getPath());

        replacing.stageContext.finish();
        assertTrue(replacing.isFinishing());

        // Everything after web:, its own query included, is loaded as the URL; recreate checks it
        // survives a configuration change, and destroy releases the stage's context id so the pool
        // no longer resolves the intent's extras.
        Engine.launchStage("web:https://help.example/search?q=fees&lang=en");
        final Intent intent = shadowOf(app).getNextStartedActivity();
        ActivityController<WebActivity> web = Robolectric.buildActivity(WebActivity.class, intent).setup().recreate();
        assertEquals("https://help.example/search?q=fees&lang=en", shadowOf((WebView) ((ViewGroup) web.get()
                .findViewById(android.R.id.content)).getChildAt(0)).getLastLoadedUrl());
        web.destroy();
        assertNull("the context id is released", ContextPool.sharedPool().get(intent.getExtras()));
    }

    @Test
    public void callbackRoutesGetTheStageExtras() {
        final Bundle[] got = new Bundle[1];
        // A route registered with a RouterCallback runs code instead of opening a screen; it
        // receives __Path and the query params, and the pool holds a context for it.
        Engine.registerModule("scan", new Router.RouterCallback() {
            @Override
            public void run(Bundle extras) {
                got[0] = extras;
            }
        });
        Engine.launchStage("scan:/card?kind=bank");
        assertEquals("/card", got[0].getString("__Path"));
        assertEquals("bank", got[0].getString("kind"));
        assertTrue(ContextPool.sharedPool().get(got[0]).getPath().equals("/card"));
    }

    @Test
    public void stageContextReadsTheBundleFirstAndKeepsTokens() {
        WeexActivity stage = Stages.launch("weex:/t.js?uid=7");
        ContextPool.MADContext context = stage.stageContext;
        Bundle onlyId = new Bundle();
        onlyId.putString("__ContextID", stage.getIntent().getStringExtra("__ContextID"));
        onlyId.putString("uid", "8");
        // When looking up by __ContextID, a param present in the given bundle wins over the stored
        // one; once it is removed, the stage's own uid 7 comes back.
        assertEquals("8", ContextPool.sharedPool().get(onlyId).getParam("uid"));
        onlyId.remove("uid");
        assertEquals("7", ContextPool.sharedPool().get(onlyId).getParam("uid"));

        // setToken and checkToken return 1 for the accepted token, a missing claim reads as an
        // empty string, and claim keys are listed by name; clearToken empties both.
        assertEquals(1, context.setToken("eyJhbGciOiJIUzI1NiJ9.eyJzdWIiOiJ1MSJ9.c2ln"));
        assertEquals(1, context.checkToken());
        assertEquals("u1", context.getTokenClaimString("sub"));
        assertEquals("", context.getTokenClaimString("aud"));
        assertEquals("sub", context.getTokenClaimKeys());
        context.clearToken();
        assertEquals(0, context.checkToken());
        assertEquals("", context.getTokenClaimKeys());
    }
}
