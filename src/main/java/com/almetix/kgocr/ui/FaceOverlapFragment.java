/*
 * Front-camera preview for liveness detection. The SurfaceView's holder callbacks open and release
 * the camera. onResume builds an LFLivenessSDK from the motion sequence in the host activity's
 * intent, and onPause releases it. An init failure is mapped to a LivenessActivity result code and
 * passed to the host's onErrorHappen; a successful init reports DETECT_BEGIN_WAIT to the
 * registered callback. startLiveness and stopLiveness toggle a flag that gates the
 * LIVENESS_TIME_OUT report from onTimeEnd. Sensor readings are passed through to the SDK.
 */
package com.almetix.kgocr.ui;

import android.app.Activity;
import android.app.Fragment;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.almetix.kgocr.util.LivenessUtils;
import com.welvarex.liveness.LFLivenessSDK;

import java.io.IOException;

/**
 * 活体检测的摄像头预览：启动 LFLivenessSDK，把 SDK 的状态码交给注册的回调
 */
public class FaceOverlapFragment extends Fragment implements SurfaceHolder.Callback {
    private static final String TAG = "FaceOverlapFragment";
    /** 等待开始 */
    public static final int DETECT_BEGIN_WAIT = 5000;
    /** 检测超时 */
    public static final int LIVENESS_TIME_OUT = -2044447949;

    public interface OnLivenessCallBack {
        void onLivenessDetect(int value, int index, byte[] encrypt, byte[] video, LFLivenessSDK.LFLivenessImageResult[] imageResult);
    }

    /**
     * May be null; notifyCallBack checks it before each report.
     */
    private OnLivenessCallBack callBack;
    private LFLivenessSDK livenessSDK;
    private Camera camera;
    private boolean detecting;
    private int motionIndex;

    public void registerLivenessDetectCallback(OnLivenessCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SurfaceView preview = new SurfaceView(getActivity());
        preview.getHolder().addCallback(this);
        return preview;
    }

    @Override
    public void onResume() {
        super.onResume();
        Bundle extras = getActivity().getIntent().getExtras();
        // With no extras the sequence is null, which getMctionOrder turns into an empty motion
        // array.
        String sequence = extras == null ? null : extras.getString(LivenessActivity.EXTRA_MOTION_SEQUENCE);
        livenessSDK = new LFLivenessSDK(getActivity());
        // A motion name with no matching SDK constant makes valueOf throw here, inside onResume.
        int result = livenessSDK.init(LivenessUtils.getMctionOrder(sequence));
        if (result != LFLivenessSDK.INIT_OK) {
            Log.e(TAG, "活体检测 SDK 初始化失败: " + result);
            // An out-of-date SDK gets its own result code; every other init failure reports a
            // handle-creation error.
            onErrorHappen(result == LFLivenessSDK.INIT_FAIL_OUT_OF_DATE
                    ? LivenessActivity.RESULT_SDK_INIT_FAIL_OUT_OF_DATE : LivenessActivity.RESULT_CREATE_HANDLE_ERROR);
            return;
        }
        // Reached only after a successful init, telling the callback to wait for the start.
        notifyCallBack(DETECT_BEGIN_WAIT);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears the flag first so a countdown ending after pause reports nothing.
        stopLiveness();
        if (livenessSDK != null) {
            livenessSDK.release();
            livenessSDK = null;
        }
    }

    private void onErrorHappen(int resultCode) {
        Activity activity = getActivity();
        // Errors reach only these two host types; any other host drops the error silently.
        if (activity instanceof LivenessActivity) {
            ((LivenessActivity) activity).onErrorHappen(resultCode);
        } else if (activity instanceof Liveness2Activity) {
            ((Liveness2Activity) activity).onErrorHappen(resultCode);
        }
    }

    private void notifyCallBack(int value) {
        if (callBack != null) {
            // Status-only reports carry null encrypted data, video and images.
            callBack.onLivenessDetect(value, motionIndex, null, null, null);
        }
    }

    public void startLiveness() {
        // Takes effect only while an SDK exists, that is, between onResume and onPause.
        detecting = livenessSDK != null;
    }

    public void stopLiveness() {
        detecting = false;
    }

    /**
     * 当前动作的倒计时结束：报告超时
     */
    public void onTimeEnd() {
        if (detecting) {
            notifyCallBack(LIVENESS_TIME_OUT);
        }
    }

    public void addSequentialInfo(int sensorType, float[] values) {
        if (livenessSDK != null) {
            // Readings are dropped while no SDK exists.
            livenessSDK.addSequentialInfo(sensorType, values);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT);
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "打开摄像头失败: " + e);
            onErrorHappen(LivenessActivity.RESULT_CAMERA_ERROR_NOPRERMISSION_OR_USED);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The camera's lifetime follows the surface, not onResume or onPause.
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
