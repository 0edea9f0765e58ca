/*
 * Plays whole liveness sessions through FaceSession, which feeds preview frames and records each
 * callback as a string. Each test builds a config from action numbers, may change eye distance,
 * confidence or whether the person moves, runs until a result, an error or a named event, and
 * compares the steps without progress ticks. Running with a named event pauses a session so its
 * face can change before the next run continues it.
 */
package com.meldavik;

import com.meldavik.phoneface.ui.config.CameraFaceConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FaceLivenessTest {
    private FaceSession session;

    @After
    public void stop() {
        if (session != null) {
            session.view.surfaceDestroyed(session.view.getHolder());
        }
    }

    @Test
    public void everyActionCompletesAndTheResultHasOneCroppedJpegPerCapture() throws Exception {
        // Nine actions, numbered 1 to 9, are each expected to be announced and then captured,
        // followed by 100 and a successful result holding nine images, each cropped to the
        // configured 40×30.
        session = new FaceSession(FaceSession.config(1, 2, 3, 4, 5, 6, 7, 8, 9));
        session.run(30000);
        assertEquals(Arrays.asList("living:1", "take", "living:2", "take", "living:3", "take", "living:4", "take",
                "living:5", "take", "living:6", "take", "living:7", "take", "living:8", "take", "living:9", "take",
                "living:100", "result:SUCCESS:9"), session.steps());
        for (byte[] jpeg : session.images) {
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(jpeg));
            assertEquals(40, image.getWidth());
            assertEquals(30, image.getHeight());
        }
    }

    @Test
    public void tooCloseAndTooFarAreAnnouncedAfterThreeFrames() throws Exception {
        session = new FaceSession(FaceSession.config(2));
        // 300 is above the configured maximum of 180 and 20 is below the minimum of 80; each run
        // stops at its announcement, so the distance can change mid-session.
        session.eyeDistance = 300;
        session.run(10000, "living:11");
        assertEquals(Arrays.asList("living:11"), session.steps());
        session.eyeDistance = 20;
        session.run(10000, "living:10");
        assertEquals(Arrays.asList("living:11", "living:10"), session.steps());
        // Back in range, the session resumes with action 2 and finishes after its single capture.
        session.eyeDistance = 100;
        session.run(10000);
        assertEquals(Arrays.asList("living:11", "living:10", "living:2", "take", "living:100", "result:SUCCESS:1"),
                session.steps());
    }

    @Test
    public void activedOneEndsAfterOneBlink() throws Exception {
        CameraFaceConfig config = FaceSession.config(2, 3);
        // With actived set to 1 the session is expected to end after a blink, even though the list
        // holds only actions 2 and 3.
        config.setActived(1);
        session = new FaceSession(config);
        session.run(10000);
        assertEquals(Arrays.asList("living:1", "take", "living:100", "result:SUCCESS:1"), session.steps());
    }

    @Test
    public void emptyActionListAnnouncesDistanceThenCapturesTheFirstFrameInRangeTurned() throws Exception {
        // An empty list leaves only the distance check, and the result holds one image with no
        // take event.
        session = new FaceSession(FaceSession.config());
        session.eyeDistance = 20;
        session.run(10000, "living:10");
        assertEquals(Arrays.asList("living:10"), session.steps());
        session.eyeDistance = 100;
        session.run(10000);
        assertEquals(Arrays.asList("living:10", "living:100", "result:SUCCESS:1"), session.steps());
        // the front camera turns frames 270 degrees: the white left half of the frame is the lower half
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(session.images.get(0)));
        // At x 20 of 40 width, y 2 is near the top and y 27 near the bottom of 30; the low byte of
        // getRGB is blue, below 64 dark and above 192 light.
        assertTrue((image.getRGB(20, 2) & 0xff) < 64 && (image.getRGB(20, 27) & 0xff) > 192);
    }

    @Test
    public void countdownTicksTheWholeTimeoutThenFails() throws Exception {
        CameraFaceConfig config = FaceSession.config(2);
        // With a 3-second timeout and a person who never moves, the action can never pass, so the
        // run must last about the full timeout.
        config.setTimeoutS(3);
        session = new FaceSession(config);
        session.performs = false;
        long start = System.currentTimeMillis();
        session.run(8000);
        assertTrue(System.currentTimeMillis() - start >= 2900);
        List<String> ticks = new ArrayList<>(session.events);
        // Removing the steps leaves only progress ticks; the last four must count down from 3 to
        // 0.
        ticks.removeAll(session.steps());
        assertEquals(Arrays.asList("progress:3/3", "progress:2/3", "progress:1/3", "progress:0/3"),
                ticks.subList(ticks.size() - 4, ticks.size()));
        assertEquals(Arrays.asList("living:2", "error:TIMEOUT"), session.steps());
    }

    @Test
    public void moreThanTenLowConfidenceFramesFail() throws Exception {
        session = new FaceSession(FaceSession.config(1));
        // Confidence 100 is far below the 900 the other tests use, and the test expects the
        // session to fail on it right after the first announcement.
        session.confidence = 100;
        session.run(10000);
        assertEquals(Arrays.asList("living:1", "error:LOW_CONFIDENCE"), session.steps());
    }
}
