/*
 * Drives the page's liveness module end to end. setUp starts a local verify server, launches a
 * Weex page and points the module at the server. Each test asks for a check through startLiveness,
 * plays the launched screen's result back into the page's activity and reads the JSON the module
 * answers through calls. One test follows the success path and the saved preferences. The other
 * walks each failure code, a refused permission, a rejected signature and empty user info; the
 * server is closed after every test.
 */
package com.melvitix.dev.sanyibank;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.almetix.kgocr.ScreensTest;
import com.almetix.kgocr.VerifyServer;
import com.almetix.kgocr.ui.LivenessActivity;
import com.melvitix.dev.sanyibank.utils.KGSpUtils;
import com.taobao.weex.WXSDKInstance;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import tech.belnevex.core.Stages;
import tech.belnevex.core.WeexActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlmeTixOCRModuleTest {
    /**
     * User info sent with every request; its name field is later checked among the fields the
     * server received.
     */
    private static final String USER = "{\"name\":\"张三\",\"idNo\":\"110101199001011234\"}";
    /**
     * The exact permissions, in this order, that the module must request before it starts the
     * screen.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private VerifyServer server;
    private WeexActivity activity;
    private WXSDKInstance page;
    private final PageCalls calls = new PageCalls();

    @Before
    public void setUp() throws Exception {
        server = new VerifyServer("app-1", "s3cret");
        activity = Stages.launch("weex:/verify.js");
        page = activity.getWXSDKInstance();
        // The module needs the server URL and credentials before any check; the failure test calls
        // this again with another secret so the server refuses.
        page.callModule("almetix-ocr", "configSDKServerApiIdSecret", server.url("/verify"), "app-1", "s3cret");
    }

    @After
    public void tearDown() {
        server.close();
    }

    /** The page asks for the check; once the permissions are granted LivenessActivity is started. */
    private Intent startLiveness(int... grants) throws Exception {
        // Drains intents started earlier so that the one returned below comes from this request
        // alone.
        PageCalls.nextStarted(activity);
        page.callModule("almetix-ocr", "liveDetectAndFaceCompare", USER, calls);
        // With no grants given, both permissions are answered as granted (0), delivered through
        // the activity's own dispatch.
        assertArrayEquals(PERMISSIONS, PageCalls.answerPermissions(activity, grants.length == 0 ? new int[]{0, 0} : grants));
        // Null when a permission was refused and no screen was started.
        return PageCalls.nextStarted(activity);
    }

    @Test
    public void licenceRefusalThenBehindItTheServersScores() throws Exception {
        Intent intent = startLiveness();
        assertEquals(LivenessActivity.class.getName(), intent.getComponent().getClassName());
        // With nothing saved in the preferences, the module sends these defaults: motion NOD,
        // multiImg output, hard complexity and sound on.
        assertEquals("NOD", intent.getStringExtra(LivenessActivity.EXTRA_MOTION_SEQUENCE));
        assertEquals("multiImg", intent.getStringExtra(LivenessActivity.OUTTYPE));
        assertEquals("hard", intent.getStringExtra(LivenessActivity.COMPLEXITY));
        assertTrue(intent.getBooleanExtra(LivenessActivity.SOUND_NOTICE, false));

        // Running the screen in the test yields a refusal result, which is fed back to the page's
        // activity as the system would deliver it.
        Activity liveness = Robolectric.buildActivity(LivenessActivity.class, intent).setup().get();
        shadowOf(activity).receiveResult(intent, shadowOf(liveness).getResultCode(), shadowOf(liveness).getResultIntent());
        JSONObject refused = calls.next();
        assertEquals("0", refused.getString("isSuccess"));
        assertEquals("License过期", refused.getString("error"));

        // behind the licence check: the SDK's success reaches the screen, which returns the file
        ScreensTest.sdkCallback(liveness).onLivenessDetect(-2044447951, 0, "liveness data".getBytes(), null, null);
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, shadowOf(liveness).getResultIntent());
        JSONObject verified = calls.next();
        assertEquals("1", verified.getString("isSuccess"));
        // Scores are checked only by shape: verifyScore is any run of digits, hackScore a single
        // digit.
        assertTrue(verified.getString("verifyScore").matches("\\d+"));
        assertTrue(verified.getString("hackScore").matches("\\d"));
        // lastFields holds the fields of the last upload as raw bytes, so both are decoded as
        // UTF-8.
        assertEquals("张三", new String(server.lastFields.get("name"), "UTF-8"));
        assertEquals("liveness data", new String(server.lastFields.get("liveness_data_file"), "UTF-8"));

        // commit writes synchronously, so the next request reads these values and passes them
        // instead of the defaults.
        activity.getSharedPreferences(KGSpUtils.SP_NAME, 0).edit().putBoolean(KGSpUtils.KEY_MUSIC_TIP_SWITCH, false)
                .putString(KGSpUtils.KEY_OUTPUT_TYPE, "singleImg").putString(KGSpUtils.KEY_COMPLEXITY, "normal").commit();
        Intent saved = startLiveness();
        assertFalse(saved.getBooleanExtra(LivenessActivity.SOUND_NOTICE, true));
        assertEquals("singleImg", saved.getStringExtra(LivenessActivity.OUTTYPE));
        assertEquals("normal", saved.getStringExtra(LivenessActivity.COMPLEXITY));
    }

    @Test
    public void eachFailureAnswersItsError() throws Exception {
        // Pairs of activity result code and the error the module must answer for it; 0 is
        // RESULT_CANCELED.
        String[][] codes = {{"0", "检测取消"}, {"4", "未替换包名，初始化失败"}, {"1001", "SDK初始化失败"},
                {"-1", "活体检测结果文件无效"}};
        for (String[] code : codes) {
            Intent intent = startLiveness();
            shadowOf(activity).receiveResult(intent, Integer.parseInt(code[0]), null);
            JSONObject answer = calls.next();
            assertEquals("0", answer.getString("isSuccess"));
            assertEquals(code[1], answer.getString("error"));
        }

        // The second permission is refused (-1): the module starts nothing, so startLiveness
        // returns null, and it answers with an error.
        assertEquals(null, startLiveness(0, -1));
        assertEquals("权限不足，无法使用此功能", calls.next().getString("error"));

        // Same server, wrong secret: the server rejects the upload and its response body comes
        // back verbatim as the error.
        page.callModule("almetix-ocr", "configSDKServerApiIdSecret", server.url("/verify"), "app-1", "wrong");
        Intent intent = startLiveness();
        Activity liveness = ScreensTest.launch(LivenessActivity.class, false);
        ScreensTest.sdkCallback(liveness).onLivenessDetect(-2044447951, 0, new byte[]{1}, null, null);
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, shadowOf(liveness).getResultIntent());
        JSONObject failed = calls.next();
        assertEquals("0", failed.getString("isSuccess"));
        assertEquals("{\"error\":\"bad signature\"}", failed.getString("error"));

        // Empty user info is refused before any permission request, with only a toast, shown once
        // the main looper runs, and no answer.
        page.callModule("almetix-ocr", "liveDetectAndFaceCompare", "", calls);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("用户信息为空", ShadowToast.getTextOfLatestToast());
        assertTrue(calls.answers.isEmpty());
    }
}
