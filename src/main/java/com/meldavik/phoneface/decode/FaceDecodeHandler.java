/*
 * Runs a camera face-liveness session on the decode thread's looper. Each message 0 carries an
 * NV21 frame that is converted to RGB, centre-cropped and passed to the SsDuck SDK; a frame with a
 * face then goes through an eye-distance check and the check for the current action in the
 * configured list. Each passed action stores one RGB frame, notifies the callback and moves on;
 * when the steps finish, the stored frames are cropped, encoded with RgbToJpg and sent to the
 * camera handler as message 8. A CountdownTask posts message 222 ticks with the seconds left, and
 * startTimer restarts it for each action. Nearly all state lives in fields shared by the per-frame
 * checks, above all stepCount and eyeBuffer, whose meaning changes with the current action.
 */
package com.meldavik.phoneface.decode;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.meldavik.phoneface.common.executor.TaskExecutor;
import com.meldavik.phoneface.common.executor.TaskExecutorBuilder;
import com.meldavik.phoneface.model.result.Result;
import com.meldavik.phoneface.ui.camera.open.GingerbreadOpenCameraInterface;
import com.meldavik.phoneface.ui.config.CameraFaceCallback;
import com.meldavik.phoneface.ui.config.CameraFaceConfig;
import com.meldavik.phoneface.ui.config.CameraHandler;
import com.meldavik.phoneface.ui.view.CameraSurfaceView;
import com.meldavik.utils.Logs;
import com.meldavik.yuvtorgb.ImageNdk;
import com.smartshino.face.FaceAttr;
import com.smartshino.face.SsDuck;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Must be created on a thread with a prepared Looper, since the no-argument Handler constructor
 * binds to the current thread's looper; DecodeThread creates it inside run after Looper.prepare.
 */
public final class FaceDecodeHandler extends Handler {
    private static final String TAG = FaceDecodeHandler.class.getSimpleName();

    /**
     * Receives the per-frame status messages (2, 3, 8, 11, 666, 222) and runs the posted callback
     * Runnables; several senders check it for null first.
     */
    private final CameraHandler cameraHandler;
    private SsDuck faceSdk;
    /**
     * Cleared by message 1; after that every message is only logged.
     */
    private boolean running = true;
    /**
     * Shared counter whose meaning depends on the running check: frames seen in collectFrame, a
     * seed flag in checkAngle (0 means the next value starts a new range), the next buffer index
     * in checkEyeClose and qualifying frames in checkTimedLiveness. Each path that stores a frame
     * sets it back to 0, so the next action starts fresh.
     */
    private int stepCount = 0;
    /**
     * Set together with resultReady whenever the last frame is stored; finishDetection needs both
     * plus a non-null result to build the output.
     */
    private boolean stepsFinished = false;
    private boolean resultReady = false;
    /**
     * While false, the countdown task keeps counting but posts no ticks; cancelTimer clears it and
     * startTimer sets it.
     */
    private boolean timerEnabled = true;
    /**
     * Set when finishDetection's completion branch runs and never cleared, so every later frame
     * message is only logged.
     */
    private boolean livenessDone = false;
    /**
     * Becomes true on the first frame with a face; that frame restarts the timer so the configured
     * timeout replaces the 20-second default.
     */
    private boolean faceFound = false;
    /**
     * Action code checked on in-range frames; -1 means no action, which stores the frame at once.
     */
    private int currentAction = -1;
    private int lastActionIndex = -1;
    /**
     * Per-action counts of the in-range frames onAction has seen for that action; the notice goes
     * out only while a count is 0, so onLiving fires once per entry into an action. The too-far,
     * too-close and complete counts work the same way.
     */
    private int yawLeftCount;
    private int yawRightCount;
    private int mouthOpenCount;
    private int eyeCloseCount;
    private int nodCount;
    private int nodUpCount;
    private int nodDownCount;
    private int turnCount;
    private int tooFarCallCount;
    private int tooCloseCallCount;
    private int completeCount;
    private int timedEyeCount;
    /**
     * Actions still to do, head first; advanceAction removes the head, and an empty list ends the
     * steps.
     */
    private List<Integer> actionList = new ArrayList<Integer>();
    /**
     * Out-of-range eye-distance frames; they reset only when a frame lands in range, so the three
     * needed before a prompt need not be consecutive.
     */
    private int tooCloseFrames = 0;
    private int tooFarFrames = 0;
    /**
     * 采集的图片数据
     */
    private ArrayList<byte[]> frames = new ArrayList<byte[]>();
    private CameraSurfaceView surfaceView;
    private FaceAttr faceAttr = new FaceAttr();
    /**
     * Read once from the camera manager; it picks the rotation passed to the NV21 conversion.
     */
    private int orientation;
    /**
     * Size of the centre crop sent to SsMobiFrame: 360 x 440, each side capped at the frame's
     * size.
     */
    private int decodeHeight;
    private int decodeWidth;
    private TaskExecutor executor;
    /**
     * 超时定时器
     */
    private CountdownTask timerTask;
    private CameraFaceConfig config;
    private CameraFaceCallback callback;
    private int noFaceCount = 0;
    /**
     * Time of the last face frame or last retry message; notifyRetry uses it to space message 666
     * at least 300 ms apart.
     */
    private long lastResetTime = -1;
    /**
     * Width and height of the current frame; the same array goes to the native conversion as its
     * size argument.
     */
    int[] frameSize = new int[2];
    /**
     * Allocated anew for each frame in detectFace, so each reference stored in frames points to
     * its own frame's buffer.
     */
    byte[] rgbData = null;
    byte[] cropData = null;
    /**
     * Set non-null on every frame that reaches checkDistance and cleared after output;
     * finishDetection needs it non-null.
     */
    Result result = null;
    /**
     * Detection time summed over face frames for checkTimedLiveness; a frame without a face or a
     * stored frame resets it.
     */
    long accumulatedMs = 0;
    /**
     * 定时任务执行时间记录
     */
    private long maxValueTime = 0, minValueTime = 0;
    /**
     * Time of the last capture notice; checkDistance skips frames for 1000 ms after it, then sets
     * it back to -1.
     */
    private long lastTakeTime = -1;
    /**
     * Latest frame with eye degree 0 during the blink check, stored in preference to the current
     * frame when the blink passes.
     */
    byte[] eyeClosedFrame = null;
    /**
     * 缓存资源
     */
    private int[] eyeBuffer;
    /**
     * Companions to eyeBuffer in checkEyeClose, filled at the same stepCount index; eyeBuffer
     * alone also serves checkAngle as [max, min].
     */
    int[] nodBuffer = new int[4];
    int[] turnBuffer = new int[4];
    /**
     * 置信度不足的帧数,超过10次通知失败
     */
    int lowConfidenceCount = -1;
    /**
     * 超时时间
     */
    int timeoutLeft = 20, timeoutTotal = 20;
    /**
     * 锁
     */
    final byte[] lock = new byte[0];
    int spareCount = 0;
    /**
     * Time detectFace took for the latest frame, covering conversion, crop and SsMobiFrame but not
     * the attribute reads.
     */
    private long detectCostMs;

    FaceDecodeHandler(final CameraSurfaceView fragment) {
        cameraHandler = fragment.getBaseCameraHandler();
        this.surfaceView = fragment;
        orientation = fragment.getCameraManager().getOrientation();
        config = fragment.getFaceConfig();
        callback = fragment.getFaceCallback();
        // loadActions clears the list before refilling it, so this first fill leaves no
        // duplicates.
        actionList.addAll(config.getCheckActionList());

        executor = new TaskExecutorBuilder().build();
        faceSdk = SsDuck.getInstance(fragment.getContext());

        // With no face yet, startTimer keeps the default 20/20 and starts a countdown at once.
        startTimer();
        eyeBuffer = new int[4];
        loadActions();
    }

    /**
     * Used when live checks are off: stores only the fourth frame of each run of four (stepCount
     * 1, 2, 3, then 4 > 3), then blocks the decode thread for one second before marking the steps
     * finished.
     */
    private void collectFrame(byte[] rgbFrame) {
        stepCount++;
        if (stepCount > 3) {
            frames.add(rgbFrame);
            sleep(1000);
            stepCount = 0;
            stepsFinished = true;
            resultReady = true;
        }
    }


    /**
     * Each frame sends exactly one of message 3 (no data or no face) or message 2 (through
     * finishDetection) when cameraHandler is set. A no-face frame clears the timed-blink total and
     * may send a retry notice; a face frame runs the distance and action checks and then tries to
     * finish.
     */
    private void handleFrame(final byte[] yuv, int width, int height) {
        if (yuv == null) {
            Logs.e(TAG, "数据data为空");
            if (cameraHandler != null) {
                Message.obtain(cameraHandler, 3).sendToTarget();
            }
        } else {
            Logs.i(TAG, "yuv length:" + yuv.length);
            // detectFace fills frameSize, rgbData and faceAttr, which the later steps read.
            if (!detectFace(yuv, width, height)) {
                Logs.d(TAG, "正在找脸！");
                accumulatedMs = 0;
                notifyRetry(faceFound);
                if (cameraHandler != null) {
                    Message.obtain(cameraHandler, 3).sendToTarget();
                }
            } else {
                if (!faceFound) {
                    faceFound = true;
                    startTimer();
                }
                checkDistance();
                finishDetection();
                noFaceCount = 0;
                // Recorded so that a face frame also pushes back notifyRetry's next 300 ms window.
                lastResetTime = System.currentTimeMillis();
            }
        }
    }

    /**
     * For camera id 0 the angle equals orientation; for other ids 90 and 270 are swapped.
     * Orientations other than 0, 90, 180 and 270 skip the conversion and leave rgb all zeros.
     */
    private void convertToRgb(byte[] yuv, byte[] rgb, int[] size) {
        Logs.e(TAG, "DoRotate旋转前宽：" + frameSize[0] + ",高：" + frameSize[1]);
        long s = System.currentTimeMillis();
        if (GingerbreadOpenCameraInterface.sCameraId == 0) {
            switch (orientation) {
                case 0:
                    ImageNdk.nativeNV21ToRGB24(yuv, rgb, size, 0);
                    break;
                case 90:
                    ImageNdk.nativeNV21ToRGB24(yuv, rgb, size, 90);
                    break;
                case 180:
                    ImageNdk.nativeNV21ToRGB24(yuv, rgb, size, 180);
                    break;
                case 270:
                    ImageNdk.nativeNV21ToRGB24(yuv, rgb, size, 270);
                    break;
            }
            Logs.d(TAG, "decodeArray:orientation=" + orientation);
        } else {
            switch (orientation) {
                case 0:
                    ImageNdk.nativeNV21ToRGB24(yuv, rgb, size, 0);
                    break;
                case 90:
                    ImageNdk.nativeNV21ToRGB24(yuv, rgb, size, 270);
                    break;
                case 180:
                    ImageNdk.nativeNV21ToRGB24(yuv, rgb, size, 180);
                    break;
                case 270:
                    ImageNdk.nativeNV21ToRGB24(yuv, rgb, size, 90);
                    break;
            }
            Logs.d(TAG, "decodeArray:orientation=" + orientation);
        }
        long e = System.currentTimeMillis();
            /*设置识别框大小*/
        decodeWidth = 360;
        decodeHeight = 440;
        if (frameSize[0] < decodeWidth) {
            decodeWidth = frameSize[0];
        }
        if (frameSize[1] < decodeHeight) {
            decodeHeight = frameSize[1];
        }
        Logs.d(TAG, "nv21ToRGB24花费时间 " + (e - s) + "ms");
    }

    /**
     * Feeds only turned degrees of -2 or more to checkAngle, so the range is built from one side
     * of centre plus 2 degrees of slack.
     */
    private void checkYawLeft(int turnedDegree) {
        if (turnedDegree >= -2) {
            checkAngle(turnedDegree, config.getTurnLeftDegree(), "YawLeft");
        }
    }

    /**
     * Tracks the largest value (eyeBuffer[0]) and smallest (eyeBuffer[1]) since stepCount was 0,
     * with the time each was last set; the action passes when max minus min exceeds target and the
     * two times lie within 2000 ms, in either order. Example: target 15 and values 0, 6, 20 within
     * a second give 20 - 0 = 20 > 15, so rgbData is stored and advanceAction runs.
     */
    private void checkAngle(int value, int target, String tag) {
        Logs.d(TAG, tag + " 当前值======" + value);

        // The first call after a reset seeds both ends with the current value, so the range starts
        // at 0.
        if (stepCount == 0) {
            ++stepCount;
            eyeBuffer[0] = value;
            eyeBuffer[1] = value;
            maxValueTime = System.currentTimeMillis();
            minValueTime = maxValueTime;
        }

        if (value > eyeBuffer[0]) {
            eyeBuffer[0] = value;
            maxValueTime = System.currentTimeMillis();
        } else if (value <= eyeBuffer[1]) {
            eyeBuffer[1] = value;
            minValueTime = System.currentTimeMillis();
        }

        int fabs = eyeBuffer[0] - eyeBuffer[1];
        long fabsTime = Math.abs(minValueTime - maxValueTime);
        // A span over 2000 ms restarts tracking from the next value instead of passing; a span at
        // or under target keeps stepCount at 1 so the range keeps growing.
        if (fabs > target) {
            if (fabsTime > 2000) {
                Logs.e(TAG, tag + " fabsTime:" + fabsTime);
                stepCount = 0;
            } else {
                Logs.i(TAG, tag + " fabs：" + fabs + " fabsTime:" + fabsTime + "ms");
                stepCount = 0;
                frames.add(rgbData);
                advanceAction();
            }
        }
    }

    /**
     * The second head-position value is fed only when at least -2; checkNodDown feeds it only when
     * at most 2.
     */
    private void checkNodUp(int[] heads) {
        int noded = heads[1];
        if (noded >= -2) {
            checkAngle(noded, config.getNodUpDegree(), "NodUp");
        }
    }

    private void checkNodDown(int[] heads) {
        int noded = heads[1];
        if (noded <= 2) {
            checkAngle(noded, config.getNodDownDegree(), "NodDown");
        }
    }

    /**
     * Mirror of checkYawLeft: only values of 2 or less reach checkAngle.
     */
    private void checkYawRight(int turnedDegree) {
        if (turnedDegree <= 2) {
            checkAngle(turnedDegree, config.getTurnRightDegree(), "YawRight");
        }
    }


    /**
     * Blocks the handler's thread, so frames queue meanwhile; an interrupt ends the wait early and
     * is only logged.
     */
    private void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Logs.e(TAG, "InterruptedException");
            e.printStackTrace();
        }
    }

    /**
     * Sends message 666 only after a face has been seen and at least 300 ms after lastResetTime,
     * and clears stepCount so the current check restarts. Example: face frame at 0 ms, no-face
     * frames at 100 and 350 ms: only the 350 ms frame sends, and the next can go no earlier than
     * 650 ms.
     */
    private void notifyRetry(boolean faceFound) {
        if (faceFound && System.currentTimeMillis() - lastResetTime >= 300) {
            lastResetTime = System.currentTimeMillis();
            stepCount = 0;
            Message.obtain(cameraHandler, 666).sendToTarget();
        }
    }

    /**
     * Passes a selector and one of faceAttr's arrays to SsMobiIsoGo; a negative return counts as
     * failure.
     */
    private boolean isoCheck(int i, int[] local_array) {
        return faceSdk.SsMobiIsoGo(i, local_array, 0, 0,
                SsDuck.ENV_SET) >= 0;
    }

    /**
     * Crops a centred width x height block of rgbData into a new buffer and calls Alginit with
     * that size before SsMobiFrame uses it. Example: a 640 x 480 frame cropped to 360 x 440 uses
     * rect {140, 20, 360, 440}.
     */
    private byte[] cropFrame(int width, int height) {
        long s = System.currentTimeMillis();
        byte[] pcData3 = new byte[width * height * 3];
        int[] rect = new int[]{frameSize[0] / 2 - width / 2, frameSize[1] / 2 - height / 2, width, height};
        faceSdk.CropImg(pcData3, rect, rgbData, frameSize[0], frameSize[1], 0, SsDuck.ENV_SET);
        Logs.d(TAG, "裁剪后宽:" + width + ",高:" + height);

        faceSdk.Alginit(width, height);

        long e = System.currentTimeMillis();
        Logs.d(TAG, "cropImg时间：" + (e - s) + "ms");

        return pcData3;
    }

    /**
     * Rebuilds actionList from the config and makes its head the current action; when getActived()
     * returns 1 the current action is forced to 1 whatever the list holds.
     */
    private void loadActions() {
        actionList.clear();
        actionList.addAll(config.getCheckActionList());
        // An empty action list means nothing to check: currentAction stays -1, distance is checked
        // as in any session, and checkLiveness captures the first face frame in range and marks
        // the steps finished, so finishDetection ends the session with it.
        if (!config.getCheckActionList().isEmpty()) {
            currentAction = actionList.get(0);
        }
        if (config.getActived() == 1)
            currentAction = 1;
    }

    /**
     * Returns true only when SsMobiFrame returns a positive value and all six attribute reads
     * succeed; the attribute reads are not made when the frame check fails.
     */
    private boolean detectFace(byte[] yuv, int width, int height) {
        frameSize[0] = width;
        frameSize[1] = height;
        long startTime = System.currentTimeMillis();
        rgbData = new byte[width * height * 3];
        convertToRgb(yuv, rgbData, frameSize);
        int ret = runFrameCheck();
        long endTime = System.currentTimeMillis();
        detectCostMs = endTime - startTime;
        return ret > 0 && checkAllAttributes();
    }

    /**
     * Compares the eye distance with the configured range only when no capture happened in the
     * last second. Three out-of-range frames on one side send action 11 or 10 and reset stepCount;
     * an in-range frame goes on to the action check.
     */
    private void checkDistance() {
        // Set before the distance checks, so any face frame, in range or not, meets
        // finishDetection's non-null condition.
        result = new Result("FIND_FACE", null);
        int distance_max = config.getDistanceEyesMax();
        int distance_min = config.getDistanceEyesMin();
        double distanceEye = eyeDistance();
        if (lastTakeTime == -1 || System.currentTimeMillis() - lastTakeTime >= 1000) {
            lastTakeTime = -1;
            Logs.d(TAG, "distanceEyes=" + distanceEye);
            if (distanceEye > distance_max) {
                tooCloseFrames++;
                if (tooCloseFrames >= 3) {
                    stepCount = 0;
                    onAction(11);
                }
            } else if (distanceEye < distance_min) {
                tooFarFrames++;
                if (tooFarFrames >= 3) {
                    stepCount = 0;
                    onAction(10);
                }
            } else {
                checkLiveness();
            }
        }
    }

    /**
     * Codes 1 to 9 and 100 notify once per entry and count repeats; 10 and 11 also clear every
     * action count, so after a distance prompt the current action is announced again on the next
     * in-range frame. Any other code, such as -1 or -2, does nothing.
     */
    private void onAction(int action) {
        switch (action) {
            case 1: // 眨眼

                resetDistanceCounters();
                if (eyeCloseCount == 0) {
                    notifyLiving(action);
                }
                eyeCloseCount += 1;
                break;
            case 2: // 张嘴
                resetDistanceCounters();
                if (mouthOpenCount == 0) {
                    notifyLiving(action);
                }
                mouthOpenCount += 1;
                break;
            case 3: // 左摇
                resetDistanceCounters();
                if (yawLeftCount == 0) {
                    notifyLiving(action);
                }
                yawLeftCount += 1;
                break;
            case 4: // 右摇
                resetDistanceCounters();
                if (yawRightCount == 0) {
                    notifyLiving(action);
                }
                yawRightCount += 1;
                break;
            case 5: // 上摇
                resetDistanceCounters();
                if (nodUpCount == 0) {
                    notifyLiving(action);
                }
                nodUpCount += 1;
                break;
            case 6: // 下摇
                resetDistanceCounters();
                if (nodDownCount == 0) {
                    notifyLiving(action);
                }
                nodDownCount += 1;
                break;
            case 7: // 转头
                resetDistanceCounters();
                if (turnCount == 0) {
                    notifyLiving(action);
                }
                turnCount += 1;
                break;
            case 8: // 点头
                resetDistanceCounters();
                if (nodCount == 0) {
                    notifyLiving(action);
                }
                nodCount += 1;
                break;
            case 9: // 超时眨眼
                resetDistanceCounters();
                if (timedEyeCount == 0) {
                    notifyLiving(action);
                }
                timedEyeCount += 1;
                break;

            // Clearing the opposite prompt's count lets switching between the two distance prompts
            // notify each time.
            case 10: { // 太远

                resetStepCounters();
                completeCount = 0;
                tooCloseCallCount = 0;
                if (tooFarCallCount == 0) {
                    notifyLiving(action);
                }
                tooFarCallCount += 1;

            }
            break;
            case 11: { // 太近
                resetStepCounters();
                completeCount = 0;
                tooFarCallCount = 0;
                if (tooCloseCallCount == 0) {
                    notifyLiving(action);
                }
                tooCloseCallCount += 1;

            }
            break;
            case 100: { // 完成
                tooFarCallCount = 0;
                tooCloseCallCount = 0;
                if (completeCount == 0) {
                    notifyLiving(action);
                }
                completeCount += 1;
            }
            break;
        }
    }


    /**
     * Sends message 2 for every face frame; once the steps are finished and a result exists, it
     * ends the session: the timer stops, the completion notice goes out, and each stored frame is
     * centre-cropped to the configured image size (capped at the frame size), rotated and encoded
     * with RgbToJpg, with the list sent as message 8.
     */
    private void finishDetection() {
        if (cameraHandler != null) {
            Message.obtain(cameraHandler, 2).sendToTarget();
        }
        // livenessDone is set before the empty check, so a session with no stored frames also
        // stops taking frames.
        if (result != null && stepsFinished && resultReady) {
            livenessDone = true;
            timerEnabled = false;
            onAction(100);
            cancelTimer();

            if (frames.size() <= 0) {
                Logs.e(TAG, "采集图片数据失败");
                return;
            }
            // Example: a configured 480 x 640 image on a 360 x 640 frame gives 360 x 640 and rect
            // {0, 0, 360, 640}.
            int tmp_width = config.getImgWidth();
            int tmp_height = config.getImgHeight();
            if (frameSize[0] < tmp_width) {
                tmp_width = frameSize[0];
            }
            if (frameSize[1] < tmp_height) {
                tmp_height = frameSize[1];
            }
            // pcData and imgBuf are shared by every frame in the loop, so each encoded result must
            // be copied out before the next frame overwrites them.
            byte[] pcData = new byte[tmp_width * tmp_height * 3];
            byte[] imgBuf = new byte[tmp_width * tmp_height * 3];
            ArrayList<byte[]> arrayList = new ArrayList<byte[]>();
            long s = System.currentTimeMillis();
            for (int i = 0; i < frames.size(); i++) {
                if (frames.get(i) != null) {
                    int[] rec = new int[]{frameSize[0] / 2 - (tmp_width) / 2, frameSize[1] / 2 - (tmp_height) / 2,
                            tmp_width, tmp_height};
                    faceSdk.CropImg(pcData, rec, frames.get(i), frameSize[0], frameSize[1], 0, SsDuck.ENV_SET);
                    int[] imgSize = new int[2];
                    imgSize[0] = tmp_width;
                    imgSize[1] = tmp_height;
                    faceSdk.DoRotate(pcData, imgSize, -1000);
                    int size = faceSdk.RgbToJpg(pcData, tmp_width, tmp_height, imgBuf, 0, 0);
                    byte[] images = new byte[size];
                    // Only the encoded part of imgBuf is copied.
                    System.arraycopy(imgBuf, 0, images, 0, size);
                    arrayList.add(images);
                }
            }
            long e = System.currentTimeMillis();
            Logs.d(TAG, "转化图像花费时间 " + (e - s) + " ms");
            Message.obtain(cameraHandler, 8, arrayList).sendToTarget();
            // frames becomes null here, and handleFrame is not reached again because livenessDone
            // stays true.
            stepCount = 0;
            stepsFinished = false;
            resultReady = false;
            if (frames != null) {
                frames.clear();
                frames = null;
            }
            result = null;
        }
    }

    /**
     * Runs onLiving on the camera handler's thread; nothing is posted when either the callback or
     * the handler is null.
     */
    private void notifyLiving(final int type) {
        if (callback == null || cameraHandler == null) return;
        cameraHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onLiving(type);
            }
        });
    }

    /**
     * Crops with the size convertToRgb just chose and returns SsMobiFrame's result unchanged;
     * detectFace treats only positive values as a face.
     */
    private int runFrameCheck() {
        long start = System.currentTimeMillis();
        cropData = cropFrame(decodeWidth, decodeHeight);
        long e = System.currentTimeMillis();
        int tcInt = faceSdk.SsMobiFrame(cropData, 0, 1, SsDuck.ENV_SET);
        Logs.d(TAG, "tcInt=" + tcInt);
        long t = System.currentTimeMillis();
        Logs.e(TAG, "SsMobiFrame接口: " + tcInt + " 花费时间" + (t - e) + "ms");
        Logs.d(TAG, "单帧时间: " + (t - start) + "ms");
        return tcInt;
    }

    /**
     * && stops at the first failing read, so the later attribute reads are not made for this
     * frame.
     */
    private boolean checkAllAttributes() {
        return isoCheck(10004, faceAttr.getClarityArray())
                && isoCheck(5, faceAttr.getEyePoints())
                && isoCheck(6, faceAttr.getEyeArrayDegree())
                && isoCheck(8, faceAttr.getMouthArrayDegree())
                && isoCheck(0, faceAttr.getHeadPosition())
                && isoCheck(10007, faceAttr.getArrayConfidence());
    }

    /**
     * Reached only for frames in the distance range; clears both distance counters, announces the
     * current action through onAction, then runs its check. With live checks off, frames go
     * through collectFrame instead.
     */
    private void checkLiveness() {
        tooCloseFrames = 0;
        tooFarFrames = 0;
        if (config.isCheckLive()) {
            onAction(currentAction);
            switch (currentAction) {
                case 1:
                    // 眨眼
                    checkEyeClose();
                    break;

                case 2:
                    // 张嘴
                    checkMouthOpen();
                    break;

                case 3:
                    // 左摇
                    checkYawLeft(faceAttr.getTurnedDegree());
                    break;

                case 4:
                    // 右摇
                    checkYawRight(faceAttr.getTurnedDegree());
                    break;

                case 5:
                    // 上摇
                    checkNodUp(faceAttr.getHeadPosition());
                    break;

                case 6:
                    // 下摇
                    checkNodDown(faceAttr.getHeadPosition());
                    break;
                case 7:
                    // 转头
                    checkAngle(faceAttr.getTurnedDegree(), config.getTurnLeftDegree(), "Turn");
                    break;
                case 8:
                    // 点头
                    checkAngle(faceAttr.getNodDegree(), config.getNodUpDegree(), "Nod");
                    break;
                case 9:
                    // 超时眨眼
                    checkTimedLiveness();
                    break;
                case -1:
                    // 没有动作：直接采集这一帧
                    frames.add(rgbData);
                    stepsFinished = true;
                    resultReady = true;
                    break;
            }
        } else {
            onAction(-2);
            collectFrame(rgbData);
        }


    }

    /**
     * Euclidean distance between the points (p[0], p[1]) and (p[2], p[3]) of the eye-point array;
     * for example (100, 200) and (160, 280) give sqrt(3600 + 6400) = 100.
     */
    private double eyeDistance() {
        int[] temp = faceAttr.getEyePoints();
        return Math.sqrt((temp[2] - temp[0]) * (temp[2] - temp[0]) + (temp[3] - temp[1]) * (temp[3] - temp[1]));
    }

    /**
     * Waits until at least 600 ms of detection time has gathered since the last reset, then counts
     * frames with eye degree 0, turn in (-6, 14), nod in (-12, 12) and confidence above the config
     * value; the second such frame is stored and the action advances. Example: at 150 ms per
     * frame, the fourth face frame is the first one judged. Failing frames do not reset stepCount.
     */
    private void checkTimedLiveness() {
        accumulatedMs += detectCostMs;
        if (accumulatedMs < 600) {
            return;
        }
        int closeEye = faceAttr.getEyeDegree();
        int mouthDegree = faceAttr.getMouthDegree();
        int turnedDegree = faceAttr.getTurnedDegree();
        int nodDegree = faceAttr.getNodDegree();
        int confidence = faceAttr.getConfidence();
        Logs.d(TAG, "confidence=" + confidence);

        Logs.d(TAG, "closeEye当前值======" + closeEye);
        Logs.d(TAG, "mouthDegree当前值======" + mouthDegree);
        Logs.d(TAG, "turnedDegree当前值======" + turnedDegree);
        Logs.d(TAG, "nodDegree当前值======" + nodDegree);

        Logs.i(TAG, "default confidence:" + config.getConfidence());
        if (closeEye == 0) {
            if (turnedDegree < 14 && turnedDegree > -6) {
                if (nodDegree < 12 && nodDegree > -12) {
                // 置信度
                    if (confidence > config.getConfidence()) {
                        stepCount++;
                        // 保存帧
                        if (stepCount >= 2) {
                            stepCount = 0;
                            accumulatedMs = 0;
                            frames.add(rgbData);
                            // 进入下一个动作
                            advanceAction();
                        }
                    }
                }
            }
        }
    }

    /**
     * lowConfidenceCount starts at -1 and is not reset here, so the 12th low-confidence frame and
     * each one after sends message 11. Within turn (-15, 15) and nod (-10, 10), four samples are
     * buffered and judged together; leaving those bounds restarts the sample count.
     */
    private void checkEyeClose() {
        int wearGlasses = 0;
        int closeEye = faceAttr.getEyeDegree();
        int turnedDegree = faceAttr.getTurnedDegree();
        int nodDegree = faceAttr.getNodDegree();

        int confidence = faceAttr.getConfidence();
        if (confidence < config.getConfidence()) {
            lowConfidenceCount++;
            Logs.e(TAG, "置信度:" + confidence);
            if (lowConfidenceCount > 10)
                Message.obtain(cameraHandler, 11).sendToTarget();
            return;
        }

        if (turnedDegree > -15 && turnedDegree < 15) {
            if (nodDegree > -10 && nodDegree < 10) {
                // Frames with eye degree 0 are kept so the stored image can be one of them rather
                // than the frame that completed the sample.
                if (closeEye == wearGlasses) {
                    eyeClosedFrame = rgbData;
                }

                int fabsEye = 0;
                int fabsNod = 0;
                int fabsTurn = 0;
                Logs.d(TAG, "closeEye当前值======" + closeEye);
                if (stepCount < eyeBuffer.length) {
                    Logs.d(TAG, "closeEye缓存值======" + stepCount + " :" + closeEye);
                    eyeBuffer[stepCount] = closeEye;
                    nodBuffer[stepCount] = nodDegree;
                    turnBuffer[stepCount] = turnedDegree;
                    ++stepCount;
                }
                // Example: eye values 40, 35, 0, 38 sort to 0, 35, 38, 40, a spread of 40 with a
                // minimum of 0 under 30; if the nod and turn spreads stay within 10 and 15 and
                // clarity beats getDefinitionAsk, a frame is stored.
                if (stepCount >= eyeBuffer.length) {
                    stepCount = 0;
                    // Sorting is in place; the next four samples overwrite the buffers from index
                    // 0.
                    Arrays.sort(eyeBuffer);
                    Arrays.sort(nodBuffer);
                    Arrays.sort(turnBuffer);
                    fabsEye = eyeBuffer[eyeBuffer.length - 1] - eyeBuffer[0];
                    fabsNod = nodBuffer[nodBuffer.length - 1] - nodBuffer[0];
                    fabsTurn = turnBuffer[turnBuffer.length - 1] - turnBuffer[0];

                    if (fabsNod > 10 || fabsTurn > 15) {
                        Logs.e(TAG, "动作幅度过大 " + "fabsNod:" + fabsNod + " fabsTurn:" + fabsTurn);
                        return;
                    }

                    Logs.d(TAG, "closeEye闭眼差值：" + fabsEye);
                    if (fabsEye > 0) {
                        if (eyeBuffer[0] < 30) {
                            int sharp = faceAttr.getClarity();
                            Logs.d(TAG, "sharp=" + sharp);
                            // 清晰度是否达到要求
                            if (sharp > config.getDefinitionAsk()) {
                                frames.add(((eyeClosedFrame == null) ? rgbData : eyeClosedFrame));
                                // With getActived() equal to 1, the blink ends the whole session
                                // at once: the list and timer are left as they are and no next
                                // action is picked.
                                if (config.getActived() == 1) {
                                    resultReady = true;
                                    stepsFinished = true;
                                    notifyTake();
                                } else
                                    advanceAction();
                            }
                        }
                    }
                }
            } else {
                Logs.e(TAG, "点头角度大 noded:" + nodDegree);
                stepCount = 0;
            }
        } else {
            Logs.e(TAG, "转头角度大 turened:" + turnedDegree);
            stepCount = 0;
        }
    }

    /**
     * Same confidence and pose gates as checkEyeClose, then checkAngle on the mouth degree against
     * getOpenMouthDegree.
     */
    private void checkMouthOpen() {
        int turnedDegree = faceAttr.getTurnedDegree();
        int nodDegree = faceAttr.getNodDegree();
        int mouthDegree = faceAttr.getMouthDegree();

        int confidence = faceAttr.getConfidence();
        if (confidence < config.getConfidence()) {
            lowConfidenceCount++;
            Logs.e(TAG, "置信度:" + confidence);
            if (lowConfidenceCount > 10)
                Message.obtain(cameraHandler, 11).sendToTarget();
            return;
        }

        if (turnedDegree > -15 && turnedDegree < 15) {
            if (nodDegree > -10 && nodDegree < 10) {
                checkAngle(mouthDegree, config.getOpenMouthDegree(), "OpenMouth");
            } else {
                Logs.e(TAG, "点头角度大 noded:" + nodDegree);
                stepCount = 0;
            }
        } else {
            Logs.e(TAG, "转头角度大 turened:" + turnedDegree);
            stepCount = 0;
        }

    }

    /**
     * 开始计时
     */
    private synchronized void startTimer() {
        // The running countdown is always cancelled first, and none is started once the steps are
        // finished. After a face is found the timeout comes from the config: the full getTimeoutS
        // when getActived is 0 or 1, and for 2 getTimeoutS divided by getAction per step, for
        // example 30 / 3 = 10 seconds. Before that, timeoutLeft keeps its value, 20 at
        // construction.
        cancelTimer();
        if (stepsFinished && resultReady) {
            // 计时停止
        } else {
            if (faceFound) {
                Logs.d(TAG, "onTimerAction开始计时！");
                int action = config.getAction();
                int actived = config.getActived();
                int timeoutS = (int) config.getTimeoutS();
                if (actived == 0) {
                    timeoutLeft = timeoutS;
                    timeoutTotal = timeoutS;
                } else if (actived == 1) {
                    timeoutLeft = timeoutS;
                    timeoutTotal = timeoutS;
                } else if (actived == 2) {
                    timeoutLeft = timeoutS / action;
                    timeoutTotal = timeoutLeft;
                }
            }
            timerTask = new CountdownTask();
            // The task is handed to the executor and reads timeoutLeft and timeoutTotal as set
            // just above.
            executor.execute(timerTask);
            timerEnabled = true;
        }
    }

    /**
     * 超时倒计时任务
     */
    private final class CountdownTask extends AsyncTask<Object, Integer, Object> {
        /**
         * Posts one tick with the starting values before the first sleep, whatever timerEnabled
         * holds.
         */
        @Override
        protected Object doInBackground(Object... params) {
            if (cameraHandler == null) {
                Logs.e(TAG, "fragment.getHandler()为空");
                return null;
            }
            Message firstMsg = cameraHandler.obtainMessage();
            firstMsg.what = 222;
            firstMsg.arg1 = timeoutLeft;
            firstMsg.arg2 = timeoutTotal;
            cameraHandler.sendMessage(firstMsg);
            try {
                synchronized (lock) {
                    // The loop holds lock for the whole countdown and ends once timeoutLeft drops
                    // below zero or the task is cancelled. cancelTimer sets timeoutLeft to -1. From
                    // the start value 20, ticks 19 down to -1 are posted, 21 in all, while
                    // timerEnabled stays true.
                    while (timeoutLeft >= 0) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            Logs.e(TAG, "InterruptedException");
                            e.printStackTrace();
                        } catch (Exception e) {
                            Logs.e(TAG, "Exception");
                            e.printStackTrace();
                        }
                        // A task cancelled by startTimer stops here, so it never counts down the
                        // next task's timeoutLeft.
                        if (isCancelled()) {
                            break;
                        }
                        Message msg = cameraHandler.obtainMessage();
                        msg.what = 222;
                        msg.arg1 = --timeoutLeft;
                        msg.arg2 = timeoutTotal;
                        if (timerEnabled) {
                            cameraHandler.sendMessage(msg);
                        }
                    }
                }
            } catch (Exception e) {

            }
            return null;
        }
    }

    /**
     * 取消超时定时器
     */
    private synchronized void cancelTimer() {
        // Clearing timerEnabled first stops ticks at once; cancel(true) marks the task cancelled,
        // which its loop checks after each sleep, and timeoutLeft = -1 ends the loop condition.
        timerEnabled = false;
        if (timerTask != null) {
            Logs.d(TAG, "timerActionCancel停止超时检测");
            timerTask.cancel(true);
            timeoutLeft = -1;
            timerTask = null;
        }
    }

    /**
     * Resets counters and sends the capture notice, which pauses distance checks for one second.
     * It then drops the finished action and either ends the steps or makes the next action
     * current, and restarts the timer, which startTimer skips once finished.
     */
    private void advanceAction() {
        resetStepCounters();
        notifyTake();
        if (removeCurrentAction()) {
            stepsFinished = true;
            resultReady = true;
        } else {
            currentAction = actionList.get(0);
        }
        startTimer();
    }

    /**
     * Also returns true for an empty list, so a call with nothing left still ends the steps.
     */
    private boolean removeCurrentAction() {
        if (!actionList.isEmpty())
            actionList.remove(0);
        return actionList.isEmpty();
    }

    /**
     * lastTakeTime is set even without a callback, so the one-second pause after a capture always
     * applies.
     */
    private void notifyTake() {
        lastTakeTime = System.currentTimeMillis();
        if (callback == null) return;
        cameraHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onTake();
            }
        });
    }

    /**
     * Zeroing these makes onAction announce the current action again; completeCount is included so
     * a later completion notifies again.
     */
    private void resetStepCounters() {
        eyeCloseCount = 0;
        yawLeftCount = 0;
        yawRightCount = 0;
        mouthOpenCount = 0;
        nodCount = 0;
        nodUpCount = 0;
        nodDownCount = 0;
        turnCount = 0;
        completeCount = 0;
        timedEyeCount = 0;
    }

    private void resetDistanceCounters() {
        tooCloseCallCount = 0;
        tooFarCallCount = 0;
    }

    /**
     * Message 0 carries a frame (obj NV21 bytes, arg1 width, arg2 height) and is ignored once
     * liveness is done; 1 stops the looper and cancels the countdown; 9 restarts it. Other codes
     * are dropped.
     */
    @Override
    public void handleMessage(Message message) {

        if (!running)
            Logs.e(TAG, "消息队列已经关闭");
        else {
            switch (message.what) {
                case 0:
                    if (livenessDone) {
                        Logs.d(TAG, "检活完毕");
                    } else {
                        byte[] data = (byte[]) message.obj;
                        handleFrame(data, message.arg1, message.arg2);
                    }
                    break;
                case 1:
                    running = false;
                    // Looper.quit discards queued messages, so frames still waiting are never
                    // handled.
                    Looper.myLooper().quit();
                    cancelTimer();
                    break;
                case 9:
                    startTimer();
                    break;
            }
        }
    }

}
