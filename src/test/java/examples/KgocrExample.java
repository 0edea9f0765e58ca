/*
 * Example runs of the liveness and bank card screens, each launched by Intent and printed rather
 * than asserted. The liveness helper starts a screen, reaches its overlap fragment's SDK callback
 * by reflection and plays status, motion and final result codes into it. The bank card test
 * toggles orientation, then feeds one camera preview frame with the card flagged in frame and
 * prints the transported card image.
 */
package examples;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;

import com.almetix.kgocr.bankcard.BankCardActivity;
import com.almetix.kgocr.card.CardActivity;
import com.almetix.kgocr.ui.FaceOverlapFragment;
import com.almetix.kgocr.ui.Liveness2Activity;
import com.almetix.kgocr.ui.LivenessActivity;
import com.almetix.kgocr.util.KGIntentTransportData;
import com.welvarex.liveness.LFLivenessSDK;
import com.welvarex.ocr.bankcard.LFBankCardScan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Launches each screen of the liveness and bank card library by Intent, as a caller would, and
 * prints what it shows and returns.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KgocrExample {

    private static void liveness(Class<? extends Activity> screen) throws Exception {
        // The two-motion sequence and the image-result flag that the screens read from their
        // extras.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra(LivenessActivity.EXTRA_MOTION_SEQUENCE, "BLINK NOD")
                .putExtra(LivenessActivity.KEY_DETECT_IMAGE_RESULT, true);
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        System.out.println("launched; finishing: " + activity.isFinishing() + ", result code: "
                + shadowOf(activity).getResultCode() + " (5 = the SDK's licence is out of date)");

        System.out.println("behind the licence check, playing the SDK's codes:");
        // The fragment's private callBack field is the entry the SDK would call; invoking it plays
        // the SDK's side.
        Object fragment = activity.getFragmentManager().findFragmentById(com.almetix.kgocr.R.id.overlapFragment);
        FaceOverlapFragment.OnLivenessCallBack sdk = ReflectionHelpers.getField(fragment, "callBack");
        sdk.onLivenessDetect(5000, 0, null, null, null);
        sdk.onLivenessDetect(5001, 0, null, null, null);
        // Lets two seconds of looper time pass so the UI updates posted for those two codes run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Screens.print(activity);
        sdk.onLivenessDetect(LFLivenessSDK.LFLivenessMotion.NOD.getValue(), 1, null, null, null);
        Screens.print(activity);
        // The final call passes result bytes, as the success path in the module tests does, and
        // the screen's result is printed after it.
        sdk.onLivenessDetect(-2044447951, 1, new byte[]{1, 2, 3}, null, null);
        System.out.println("result code: " + shadowOf(activity).getResultCode() + " (-1 = RESULT_OK), encrypted result at "
                + shadowOf(activity).getResultIntent().getStringExtra(LivenessActivity.KEY_DETECT_LIVENESS_ENCRYPT_RESULT));
    }

    @Test
    public void livenessActivity() throws Exception {
        liveness(LivenessActivity.class);
    }

    @Test
    public void liveness2Activity() throws Exception {
        liveness(Liveness2Activity.class);
    }

    @Test
    public void bankCardActivity() throws Exception {
        Activity activity = Robolectric.buildActivity(BankCardActivity.class).setup().get();
        Screens.print(activity);
        // The title bar's right icon toggles the scan orientation.
        activity.findViewById(com.almetix.kgocr.R.id.iv_title_right).performClick();
        System.out.println("orientation toggled to horizontal");
        Screens.print(activity);

        // The scanner's camera is private, reached by calling getCardScanner and reading its
        // field.
        Camera camera = ReflectionHelpers.getField(ReflectionHelpers.callInstanceMethod(activity, "getCardScanner"), "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        LFBankCardScan.setCardInFrame(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // An NV21 preview frame takes 12 bits per pixel, width * height * 3 / 2 bytes; a 640x480
        // preview would need 460800.
        shadowOf(camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
        // Fetches the card image from the shared transport store by its key.
        System.out.println("card in frame; result code: " + shadowOf(activity).getResultCode() + ", card image: "
                + KGIntentTransportData.getInstance().removeData(CardActivity.KEY_CARD_IMAGE));
    }
}
