package com.welvarex.liveness;

import android.content.Context;

import java.io.Serializable;

/**
 * Stand-in for the liveness SDK (a vendor SDK with native code, not served). The SDK needs a
 * licence that this project does not have: init always refuses it as out of date, and no key is
 * made, so no detection ever starts through it.
 */
public class LFLivenessSDK {
    /** init succeeded */
    public static final int INIT_OK = 0;
    /** the SDK's licence is out of date */
    public static final int INIT_FAIL_OUT_OF_DATE = -1;

    public enum LFLivenessMotion {
        BLINK(0), MOUTH(1), NOD(2), YAW(3);

        private final int value;

        LFLivenessMotion(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** One image the SDK took during detection, JPEG encoded. */
    public static class LFLivenessImageResult implements Serializable {
        public byte[] image;

        public LFLivenessImageResult(byte[] image) {
            this.image = image;
        }
    }

    public LFLivenessSDK(Context context) {
    }

    /** Checks the licence and readies detection of the motions; the licence is always refused. */
    public int init(LFLivenessMotion[] motions) {
        return INIT_FAIL_OUT_OF_DATE;
    }

    /** Takes a sensor reading for the detection in progress; none runs without a licence. */
    public void addSequentialInfo(int sensorType, float[] values) {
    }

    public void release() {
    }
}
