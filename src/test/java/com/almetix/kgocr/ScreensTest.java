/*
 * Drives both liveness screens and the bank-card screen under Robolectric. A liveness screen is
 * launched with the extras a caller would pass. The test then reads the fragment's callback by
 * reflection and plays SDK codes into it, checking views, the prompt sound, the countdown, saved
 * files and the result intent. The bank-card test toggles the overlay orientation, injects camera
 * preview frames with the card flagged as in frame, and reads the card image back from
 * KGIntentTransportData.
 */
package com.almetix.kgocr;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.almetix.kgocr.bankcard.BankCardActivity;
import com.almetix.kgocr.card.CardActivity;
import com.almetix.kgocr.ui.FaceOverlapFragment;
import com.almetix.kgocr.ui.Liveness2Activity;
import com.almetix.kgocr.ui.LivenessActivity;
import com.almetix.kgocr.util.KGIntentTransportData;
import com.almetix.kgocr.util.KGReturnResult;
import com.almetix.kgocr.view.CircleTimeView;
import com.welvarex.liveness.LFLivenessSDK;
import com.welvarex.ocr.bankcard.LFBankCardScan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /** Launches the screen as a caller would; the SDK's licence refusal ends it with result 5. */
    public static Activity launch(Class<? extends Activity> screen, boolean images) {
        // With no result path, livenessContract expects the screen to save under
        // getFilesDir()/liveness.
        return launch(screen, images, null);
    }

    private static Activity launch(Class<? extends Activity> screen, boolean images, String resultPath) {
        // The MediaPlayer shadow needs media info for any data source; a 1000 ms duration with no
        // preparation delay lets the prompt sound report playing right after it starts.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                return new ShadowMediaPlayer.MediaInfo(1000, 0);
            }
        });
        // Two motions, blink then mouth, are requested, which is why the dots row is expected to
        // hold two children.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra(LivenessActivity.EXTRA_MOTION_SEQUENCE, "BLINK MOUTH")
                .putExtra(LivenessActivity.SOUND_NOTICE, true)
                .putExtra(LivenessActivity.KEY_DETECT_IMAGE_RESULT, images)
                .putExtra(LivenessActivity.KEY_DETECT_VIDEO_RESULT, true)
                .putExtra(LivenessActivity.EXTRA_RESULT_PATH, resultPath);
        // setup() runs create, start and resume, so the SDK licence check has already ended the
        // screen when get() returns.
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals(LivenessActivity.RESULT_SDK_INIT_FAIL_OUT_OF_DATE, shadowOf(activity).getResultCode());
        return activity;
    }

    /** The callback that the screen registered with its fragment: where the SDK's codes arrive. */
    public static FaceOverlapFragment.OnLivenessCallBack sdkCallback(Activity activity) {
        Object fragment = activity.getFragmentManager().findFragmentById(R.id.overlapFragment);
        // The field name "callBack" is read by reflection, so renaming it in the fragment breaks
        // every liveness test.
        return ReflectionHelpers.getField(fragment, "callBack");
    }

    private static int visibility(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    private static MediaPlayer sound(Activity activity) {
        // Two reflective hops: the activity's mediaPlayer field holds an object whose own
        // mediaPlayer field is the android MediaPlayer being checked.
        return ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "mediaPlayer"), "mediaPlayer");
    }

    /**
     * Both liveness screens share these checks and differ only in their prompt texts; layouts
     * without R.id.viewGroup skip the dot checks.
     */
    private void livenessContract(Class<? extends Activity> screen, String blinkNote, String mouthNote) throws Exception {
        Activity activity = launch(screen, true);
        FaceOverlapFragment.OnLivenessCallBack sdk = sdkCallback(activity);
        ViewGroup dots = activity.findViewById(R.id.viewGroup);

        // Code 5000 is expected to show the waiting notice and hide the prompt row; 5001 swaps
        // them and starts the first motion, blink, with its sound.
        sdk.onLivenessDetect(5000, 0, null, null, null);
        assertEquals(View.VISIBLE, visibility(activity, R.id.wait_time_notice));
        assertEquals(View.INVISIBLE, visibility(activity, R.id.noticeLinearLayout));

        sdk.onLivenessDetect(5001, 0, null, null, null);
        assertEquals(View.GONE, visibility(activity, R.id.wait_time_notice));
        assertEquals(View.VISIBLE, visibility(activity, R.id.noticeLinearLayout));
        assertEquals(View.VISIBLE, visibility(activity, R.id.anim_frame));
        assertEquals(blinkNote, ((TextView) activity.findViewById(R.id.noteText)).getText().toString());
        assertTrue(sound(activity).isPlaying());
        CircleTimeView time = activity.findViewById(R.id.time_view);
        // The countdown starts at 10 and runs on the main looper, so idling 3 seconds of looper
        // time brings it to 7.
        assertEquals(10, time.getTime());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(7, time.getTime());

        // A MOUTH code with index 1 is expected to move to the second motion: the prompt changes,
        // the countdown restarts at 10 and the first of the two dots turns disabled.
        sdk.onLivenessDetect(LFLivenessSDK.LFLivenessMotion.MOUTH.getValue(), 1, null, null, null);
        assertEquals(mouthNote, ((TextView) activity.findViewById(R.id.noteText)).getText().toString());
        assertEquals(10, time.getTime());
        if (dots != null) {
            assertEquals(2, dots.getChildCount());
            assertFalse(dots.getChildAt(0).isEnabled());
        }

        File dir = new File(activity.getFilesDir(), "liveness");
        File stale = new File(dir, "stale");
        // The write only succeeds if the screen has already created this directory; the stray file
        // reveals whether a later code clears it.
        Files.write(stale.toPath(), new byte[]{1});
        // The test treats this code as a restart: old results are deleted and the first dot is
        // enabled again. The next code must clear the directory too.
        sdk.onLivenessDetect(-2044447950, 1, null, null, null);
        assertFalse("a restart deletes the old results", stale.exists());
        if (dots != null) {
            assertTrue(dots.getChildAt(0).isEnabled());
        }
        Files.write(stale.toPath(), new byte[]{1});
        sdk.onLivenessDetect(-2044447949, 1, null, null, null);
        assertFalse(stale.exists());

        byte[] encrypted = {7, 7, 7};
        LFLivenessSDK.LFLivenessImageResult[] images = {new LFLivenessSDK.LFLivenessImageResult(new byte[]{1})};
        // This code, carrying encrypted bytes, video bytes and one image, is expected to finish
        // with RESULT_OK. The encrypted bytes go to LIVENESS_FILE_NAME in the same directory and
        // the video bytes to the path kept in KGReturnResult, and the image is kept because images
        // were requested.
        sdk.onLivenessDetect(-2044447951, 1, encrypted, new byte[]{9}, images);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent data = shadowOf(activity).getResultIntent();
        String path = data.getStringExtra(LivenessActivity.KEY_DETECT_LIVENESS_ENCRYPT_RESULT);
        assertEquals(new File(dir, LivenessActivity.LIVENESS_FILE_NAME).getAbsolutePath(), new File(path).getAbsolutePath());
        assertArrayEquals(encrypted, Files.readAllBytes(new File(path).toPath()));
        KGReturnResult result = (KGReturnResult) data.getSerializableExtra(LivenessActivity.KEY_DETECT_IMAGE_RESULT);
        assertEquals(1, result.getImages(result).length);
        String video = ReflectionHelpers.getField(result, "videoResultPath");
        assertArrayEquals(new byte[]{9}, Files.readAllBytes(new File(video).toPath()));

        File callersDir = new File(activity.getCacheDir(), "checks");
        // A caller's result path that ends in a separator replaces the default directory while
        // keeping LIVENESS_FILE_NAME, and with images off getImages returns null.
        Activity noImages = launch(screen, false, callersDir.getPath() + File.separator);
        sdkCallback(noImages).onLivenessDetect(-2044447951, 0, encrypted, null, images);
        Intent bareData = shadowOf(noImages).getResultIntent();
        KGReturnResult bare = (KGReturnResult) bareData.getSerializableExtra(LivenessActivity.KEY_DETECT_IMAGE_RESULT);
        assertNull(bare.getImages(bare));
        assertEquals(new File(callersDir, LivenessActivity.LIVENESS_FILE_NAME).getPath(),
                new File(bareData.getStringExtra(LivenessActivity.KEY_DETECT_LIVENESS_ENCRYPT_RESULT)).getPath());

        Activity back = launch(screen, false);
        // Back is expected to cancel with RESULT_CANCELED and a "result" string extra carrying the
        // cancel message.
        back.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(back).getResultCode());
        assertEquals("活体检测被取消!", shadowOf(back).getResultIntent().getStringExtra("result"));
    }

    @Test
    public void livenessActivityFollowsTheSdksCodes() throws Exception {
        livenessContract(LivenessActivity.class, "请眨眨眼", "请张张嘴");
    }

    @Test
    public void liveness2ActivityFollowsTheSdksCodes() throws Exception {
        livenessContract(Liveness2Activity.class, "眨眨眼", "张张嘴");
    }

    @Test
    public void bankCardScreenTogglesOrientationAndReturnsTheCard() {
        // Launched without extras: the overlay starts vertical, and the title's right icon is
        // shown as its toggle.
        BankCardActivity activity = Robolectric.buildActivity(BankCardActivity.class).setup().get();
        ViewGroup overlay = activity.findViewById(R.id.card_overlay);
        View toggle = activity.findViewById(R.id.iv_title_right);
        assertEquals(View.VISIBLE, toggle.getVisibility());
        assertTrue((Boolean) ReflectionHelpers.getField(overlay.getChildAt(0), "vertical"));

        // After the click the overlay still holds exactly one child, now horizontal.
        toggle.performClick();
        assertEquals(1, overlay.getChildCount());
        assertFalse((Boolean) ReflectionHelpers.getField(overlay.getChildAt(0), "vertical"));

        // The scanner is reached through getCardScanner by reflection; its camera field is the
        // shadowed Camera, so preview frames can be injected.
        Object scanner = ReflectionHelpers.callInstanceMethod(activity, "getCardScanner");
        Camera camera = ReflectionHelpers.getField(scanner, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // An NV21 frame is width×height luma bytes plus half as much chroma; a 640×480 preview,
        // for example, gives 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // The flag is static on LFBankCardScan, so it is reset at the end to keep it from reaching
        // other tests.
        LFBankCardScan.setCardInFrame(true);
        shadowOf(camera).invokePreviewCallback(frame);
        assertFalse("nothing is recognized before the detect delay", activity.isFinishing());

        // One second of looper time passes the detect delay, so the second frame is recognized and
        // the screen finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        shadowOf(camera).invokePreviewCallback(frame);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // removeData both returns the image and clears it from the shared singleton, so nothing
        // carries over; an 800×500 card image is expected.
        Bitmap card = (Bitmap) KGIntentTransportData.getInstance().removeData(CardActivity.KEY_CARD_IMAGE);
        assertEquals(800, card.getWidth());
        assertEquals(500, card.getHeight());
        LFBankCardScan.setCardInFrame(false);
    }
}
