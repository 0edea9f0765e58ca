package com.meldavik;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Looper;

import com.meldavik.phoneface.model.LiveCode;
import com.meldavik.phoneface.model.result.Result;
import com.meldavik.phoneface.ui.config.CameraFaceCallback;
import com.meldavik.phoneface.ui.config.CameraFaceConfig;
import com.meldavik.phoneface.ui.view.CameraSurfaceView;
import com.smartshino.face.SsDuck;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs a CameraSurfaceView in an activity under Robolectric and plays the person in front of the
 * camera: each preview frame the view asks for is fed through the camera shadow, with the face's
 * attributes set on the face SDK stand-in for the action the view last announced.
 */
public class FaceSession implements CameraFaceCallback {
    /**
     * Callbacks may arrive off the test thread, and every iteration holds this list's lock.
     */
    public final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    public final List<byte[]> images = new ArrayList<>();
    public final CameraSurfaceView view;
    private final SsDuck face;
    /**
     * The value is -1 until an action below 10 is announced. Until then pose() sets no movement.
     */
    private int announced = -1;
    private int frame;
    /** Eye distance of the face; 100 is in the configured range. */
    public int eyeDistance = 100;
    public int confidence = 900;
    /** False: the person keeps still. */
    public boolean performs = true;

    public static CameraFaceConfig config(Integer... actions) {
        CameraFaceConfig config = new CameraFaceConfig();
        List<Integer> list = new ArrayList<>();
        // With no actions the list is empty rather than null.
        Collections.addAll(list, actions);
        config.setCheckActionList(list);
        // Eye distances from 80 to 180 are in range, so the default of 100 passes.
        config.setDistanceEyesMin(80);
        config.setDistanceEyesMax(180);
        config.setDefinitionAsk(50);
        config.setOpenMouthDegree(15);
        config.setTurnLeftDegree(8);
        config.setTurnRightDegree(8);
        config.setNodUpDegree(8);
        config.setNodDownDegree(8);
        config.setTimeoutS(10);
        config.setImgWidth(40);
        config.setImgHeight(30);
        return config;
    }

    public FaceSession(CameraFaceConfig config) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Camera 0 is registered as a front camera turned 270 degrees before the view opens it.
        info.orientation = 270;
        ShadowCamera.addCameraInfo(0, info);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new CameraSurfaceView(activity);
        view.setFaceConfig(config);
        view.setFaceCallback(this);
        activity.setContentView(view);
        face = SsDuck.getInstance(activity);
        face.setFaceInView(true);
        view.surfaceCreated(view.getHolder());
    }

    /** Feeds frames until the callback has a result or an error, or the time is up. */
    public void run(long maxMillis) throws InterruptedException {
        // The prefix "error:LOW" matches LOW_CONFIDENCE.
        run(maxMillis, "result", "error:TIMEOUT", "error:LOW");
    }

    /** Feeds frames until the callback has an event that starts with one of ends, or the time is up. */
    public void run(long maxMillis, String... ends) throws InterruptedException {
        Camera camera = ReflectionHelpers.getField(view.getCameraManager(), "camera");
        Object dispatcher = ReflectionHelpers.getField(view.getCameraManager(), "previewFrameDispatcher");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // the frame fed: grey chroma, the left half of the picture white and the right half black
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(nv21, (byte) 128);
        for (int i = 0; i < size.width * size.height; i++) {
            nv21[i] = (byte) (i % size.width < size.width / 2 ? 255 : 0);
        }
        long end = System.currentTimeMillis() + maxMillis;
        while (System.currentTimeMillis() < end && !seen(ends)) {
            shadowOf(Looper.getMainLooper()).idle();
            // Frames are fed only once the dispatcher has its handler. Until then the loop sleeps
            // briefly instead of spinning.
            if (ReflectionHelpers.getField(dispatcher, "handler") != null) {
                pose();
                shadowOf(camera).invokePreviewCallback(nv21);
            } else {
                Thread.sleep(2);
            }
        }
        // A last idle delivers the callbacks posted by the final frame.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean seen(String... ends) {
        synchronized (events) {
            for (String event : events) {
                for (String prefix : ends) {
                    if (event.startsWith(prefix)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /** Sets the face for the next frame: still on even frames, the announced action on odd ones. */
    private void pose() {
        // The && short-circuits, so frame counts only while performs is true. Each move follows a
        // still frame.
        boolean move = performs && frame++ % 2 == 1;
        int eye = 0, mouth = 0, turned = 0, nod = 0;
        if (move) {
            switch (announced) {
                case 1: eye = 40; break;
                // 20 is above the openMouthDegree of 15, and the turns and nods of ±10 are above
                // the configured 8.
                case 2: mouth = 20; break;
                // Actions 3 and 7 share one pose, as do 5 and 8.
                case 3: case 7: turned = 10; break;
                case 4: turned = -10; break;
                case 5: case 8: nod = 10; break;
                case 6: nod = -10; break;
            }
        }
        face.setAttribute(10004, 100);
        // The two points are eyeDistance apart horizontally.
        face.setAttribute(5, 100, 200, 100 + eyeDistance, 200);
        face.setAttribute(6, eye);
        face.setAttribute(8, mouth);
        face.setAttribute(0, turned, nod, 0);
        face.setAttribute(10007, confidence);
    }

    @Override
    public void onProgress(int current, int total) {
        events.add("progress:" + current + "/" + total);
    }

    @Override
    public void onLiving(int action) {
        // Values of 10 and above do not change the pose.
        if (action < 10) {
            announced = action;
        }
        events.add("living:" + action);
    }

    @Override
    public void onTake() {
        events.add("take");
    }

    @Override
    public void onResult(Result result, List<byte[]> imgList) {
        // The images are added before the event, so a run that stops on "result" already sees
        // them.
        images.addAll(imgList);
        events.add("result:" + result.getCode() + ":" + imgList.size());
    }

    @Override
    public void onLivingError(LiveCode liveCode) {
        events.add("error:" + liveCode);
    }

    /** The events other than progress ticks. */
    public List<String> steps() {
        List<String> steps = new ArrayList<>();
        // The copy is made under the lock so that callbacks cannot change the list mid-iteration.
        synchronized (events) {
            for (String event : events) {
                if (!event.startsWith("progress")) {
                    steps.add(event);
                }
            }
        }
        return steps;
    }
}
