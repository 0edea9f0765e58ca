package com.meldavik;

import com.meldavik.phoneface.ui.config.CameraFaceConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.Arrays;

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
        session.eyeDistance = 300;
        session.run(300);
        assertEquals(Arrays.asList("living:11"), session.steps());
        session.eyeDistance = 20;
        session.run(300);
        assertEquals(Arrays.asList("living:11", "living:10"), session.steps());
        session.eyeDistance = 100;
        session.run(10000);
        assertEquals(Arrays.asList("living:11", "living:10", "living:2", "take", "living:100", "result:SUCCESS:1"),
                session.steps());
    }

    @Test
    public void activedOneEndsAfterOneBlink() throws Exception {
        CameraFaceConfig config = FaceSession.config(2, 3);
        config.setActived(1);
        session = new FaceSession(config);
        session.run(10000);
        assertEquals(Arrays.asList("living:1", "take", "living:100", "result:SUCCESS:1"), session.steps());
    }

    @Test
    public void emptyActionListCapturesWithoutLiveness() throws Exception {
        session = new FaceSession(FaceSession.config());
        session.run(10000);
        assertEquals(Arrays.asList("living:100", "result:SUCCESS:1"), session.steps());
    }

    @Test
    public void countdownEndsInATimeout() throws Exception {
        CameraFaceConfig config = FaceSession.config(2);
        config.setTimeoutS(2);
        session = new FaceSession(config);
        session.performs = false;
        session.run(8000);
        assertTrue(session.events.toString(), session.events.toString().matches(".*progress:[01]/2.*"));
        assertEquals(Arrays.asList("living:2", "error:TIMEOUT"), session.steps());
    }

    @Test
    public void moreThanTenLowConfidenceFramesFail() throws Exception {
        session = new FaceSession(FaceSession.config(1));
        session.confidence = 100;
        session.run(10000);
        assertEquals(Arrays.asList("living:1", "error:LOW_CONFIDENCE"), session.steps());
    }
}
