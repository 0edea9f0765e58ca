package examples;

import com.meldavik.FaceSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs the camera face-liveness library as an app would: a CameraSurfaceView in an activity, frames
 * fed through Robolectric's camera shadow while a played person blinks and opens the mouth, and
 * prints what the callback receives.
 */
@RunWith(RobolectricTestRunner.class)
public class FaceExample {
    @Test
    public void blinkThenOpenMouth() throws Exception {
        FaceSession session = new FaceSession(FaceSession.config(1, 2));
        session.run(20000);
        // The surface is destroyed before anything is printed.
        session.view.surfaceDestroyed(session.view.getHolder());
        for (String event : session.events) {
            System.out.println("callback " + event);
        }
        // Only the size of each image is printed.
        for (byte[] jpeg : session.images) {
            System.out.println("image: JPEG of " + jpeg.length + " bytes");
        }
    }
}
