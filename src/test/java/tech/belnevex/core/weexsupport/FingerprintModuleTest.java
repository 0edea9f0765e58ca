/*
 * Exercises the "fingerprint" module through the page's WXSDKInstance, with Robolectric's
 * fingerprint shadow acting as the sensor. setUp launches the pay page and builds the WeexActivity
 * from the intent that launch queued. Each test sets sensor state, calls module methods and
 * compares every recorded answer, in order, against a list. sensorError reaches the callback the
 * shadow keeps in its static pendingCallback field, so errors the shadow has no method for can
 * still be delivered.
 */
package tech.belnevex.core.weexsupport;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tech.belnevex.core.Engine;
import tech.belnevex.core.WeexActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FingerprintModuleTest {
    private ShadowFingerprintManager sensor;
    private ActivityController<WeexActivity> controller;
    private WeexActivity page;
    /**
     * Answers are appended in arrival order, so a test that runs several phases clears the list
     * between them.
     */
    private final List<String> answers = new ArrayList<>();
    private final JSCallback callback = new JSCallback() {
        @Override
        public void invoke(Object data) {
            answers.add(String.valueOf(data));
        }

        @Override
        public void invokeAndKeepAlive(Object data) {
            // The prefix separates interim answers, after which the page keeps listening, from
            // final ones that invoke records unchanged.
            answers.add("keep:" + data);
        }
    };

    @Before
    public void setUp() {
        // The extracted shadow controls hardware detection, enrolment and the outcome of each
        // authentication.
        sensor = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Context.FINGERPRINT_SERVICE));
        Engine.launchStage("weex:/pay.js");
        // setup() drives the activity through create, start and resume, so the page is live before
        // any module call.
        controller = Robolectric.buildActivity(WeexActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        page = controller.get();
    }

    /**
     * callModule reuses one module instance per name on this instance, so module state such as a
     * failure count survives between calls within a test.
     */
    private WXSDKInstance page() {
        return page.getWXSDKInstance();
    }

    /**
     * If no callback is held the field is null and this throws NullPointerException, so an
     * identify must be pending.
     */
    private void sensorError(int code) {
        FingerprintManager.AuthenticationCallback pending =
                ReflectionHelpers.getStaticField(ShadowFingerprintManager.class, "pendingCallback");
        // Putting the code in the message shows which text is passed through: HW_UNAVAILABLE is 1,
        // hence "sensor says 1" below.
        pending.onAuthenticationError(code, "sensor says " + code);
    }

    @Test
    public void hardwareAndEnrolmentAreCheckedFirst() throws Exception {
        sensor.setIsHardwareDetected(false);
        page().callModule("fingerprint", "isHardwareEnable", callback);
        page().callModule("fingerprint", "identify", callback);
        sensor.setIsHardwareDetected(true);
        page().callModule("fingerprint", "isHardwareEnable", callback);
        sensor.setHasEnrolledFingerprints(false);
        page().callModule("fingerprint", "identify", callback);
        // Hardware off gives "0", and identify then gives its unavailable text. Hardware on gives
        // "1", and no enrolled print gives the not-set text.
        assertEquals(Arrays.asList("0", "指纹设备不可用", "1", "您没有设置手指指纹"), answers);
    }

    @Test
    public void identifySucceedsOrCountsDownToTheFinalFailure() throws Exception {
        sensor.setIsHardwareDetected(true);
        // One enrolled print lets identify get past the enrolment check and start authenticating.
        sensor.setDefaultFingerprints(1);
        page().callModule("fingerprint", "identify", callback);
        sensor.authenticationSucceeds();
        assertEquals(Arrays.asList("1"), answers);

        answers.clear();
        page().callModule("fingerprint", "identify", callback);
        // The first four failures arrive as keep-alive mismatches and the fifth ends the identify
        // with the final failure text.
        for (int i = 0; i < 5; i++) {
            sensor.authenticationFails();
        }
        assertEquals(Arrays.asList("keep:指纹不匹配", "keep:指纹不匹配", "keep:指纹不匹配", "keep:指纹不匹配",
                "指纹验证失败，请稍后再试"), answers);
    }

    @Test
    public void lockoutDuringOrBeforeIdentifyAndCancelOnPause() throws Exception {
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        page().callModule("fingerprint", "identify", callback);
        sensor.authenticationFails();
        // One failure and then a lockout error yields the long lockout text.
        sensorError(FingerprintManager.FINGERPRINT_ERROR_LOCKOUT);
        page().callModule("fingerprint", "identify", callback);
        // A second lockout answers the shorter locked text.
        sensorError(FingerprintManager.FINGERPRINT_ERROR_LOCKOUT);
        page().callModule("fingerprint", "identify", callback);
        // Any other error code forwards the sensor's own message.
        sensorError(FingerprintManager.FINGERPRINT_ERROR_HW_UNAVAILABLE);
        assertEquals(Arrays.asList("keep:指纹不匹配", "您指纹输入错误次数太多，设备暂时已锁定", "设备暂时已锁定",
                "sensor says 1"), answers);

        page().callModule("fingerprint", "identify", callback);
        page().callModule("fingerprint", "isHardwareEnable", callback);
        // Pausing must cancel the authentication that the identify above started, clearing the
        // shadow's pending callback.
        controller.pause();
        assertNull(ReflectionHelpers.getStaticField(ShadowFingerprintManager.class, "pendingCallback"));
        page().callModule("fingerprint", "identify", callback);
        // onActivityDestroy passes to every module this instance created, and it must also cancel
        // the pending identify.
        page().onActivityDestroy();
        assertNull(ReflectionHelpers.getStaticField(ShadowFingerprintManager.class, "pendingCallback"));
    }
}
