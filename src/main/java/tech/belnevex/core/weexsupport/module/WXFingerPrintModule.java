/*
 * Exposes fingerprint checks to JS. identify cancels any earlier attempt, builds a new
 * FingerprintIdentify, and checks hardware and enrolment before it starts. Results go back through
 * one JS callback: "1" on success, readable message text otherwise. A mismatch keeps the callback
 * alive for further results, while the other outcomes end it. isHardwareEnable reports "0" or "1",
 * and pause or destroy cancels the attempt in progress.
 */
package tech.belnevex.core.weexsupport.module;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.utils.WXLogUtils;

import tech.belnevex.core.fingerprint.FingerprintIdentify;
import tech.belnevex.core.fingerprint.handler.FingerprintHandler;

/**
 * 指纹识别
 */

public class WXFingerPrintModule extends WXModule {
    /**
     * Replaced on each identify call, which first cancels the one before; it is cancelled on pause
     * or destroy.
     */
    private FingerprintIdentify mFingerprintIdentify;

    @JSMethod
    public void identify(final JSCallback callback){
        // Cancelling first stops the previous attempt from also reporting once the field is
        // replaced.
        if (mFingerprintIdentify != null){
            mFingerprintIdentify.cancelIdentify();
        }
        mFingerprintIdentify = new FingerprintIdentify(mWXSDKInstance.getContext());
        // Hardware is checked before enrolment, so a device with no sensor always gets the
        // unavailable message.
        if (!mFingerprintIdentify.isHardwareEnable()){
            if (callback != null){
                WXLogUtils.e("WXFingerPrintModule：指纹设备不可用");
                callback.invoke("指纹设备不可用");
            }
        }else if(!mFingerprintIdentify.hasEnrolledFingerprints()){
            if (callback != null) {
                WXLogUtils.e("WXFingerPrintModule：您没有设置手指指纹");
                callback.invoke("您没有设置手指指纹");
            }
        }else {
            // The first argument is passed through unchanged to FingerprintIdentify.startIdentify.
            mFingerprintIdentify.startIdentify(5, new FingerprintHandler.AuthCallback() {
                @Override
                public void onSucceed() {
                    if (callback != null){
                        // Success is the only result reported as "1"; every failure path sends
                        // message text instead.
                        callback.invoke("1");
                    }
                }

                /**
                 * 当指纹录入数据不匹配时会调用该方法
                 * @param availableTimes 剩余可用次数
                 */
                @Override
                public void onNotMatch(int availableTimes) {
                    if (callback != null){
                        WXLogUtils.e("WXFingerPrintModule：指纹不匹配,availableTimes:" + availableTimes);
                        // With 0 tries left nothing is sent here. invokeAndKeepAlive keeps the
                        // callback usable, so a later success or failure can still reach JS.
                        if (availableTimes != 0) {
                            callback.invokeAndKeepAlive("指纹不匹配");
                        }
                    }
                }

                /**
                 * 当一个错误发生时调用该方法
                 * @param errMsg 错误信息
                 */
                @Override
                public void onFailed(boolean isDeviceLocked,String errMsg) {
                    if (callback != null) {
                        WXLogUtils.e("WXFingerPrintModule：onFailed isDeviceLocked:" + isDeviceLocked + " ,errMsg:" + errMsg);
                        // A locked device gets a fixed message. Otherwise errMsg is passed on,
                        // with a default message when it is null.
                        if (isDeviceLocked) {
                            callback.invoke("您指纹输入错误次数太多，设备暂时已锁定");
                        } else {
                            callback.invoke(errMsg == null ? "指纹验证失败，请稍后再试" : errMsg);
                        }
                    }
                }

                /**
                 * 设备已锁定导致无法开始识别时调用该方法
                 */
                @Override
                public void onStartFailedByDeviceLocked() {
                    if (callback != null) {
                        WXLogUtils.e("WXFingerPrintModule：onStartFailedByDeviceLocked：设备暂时已锁定");
                        callback.invoke("设备暂时已锁定");
                    }
                }
            });
        }
    }

    @JSMethod
    public void isHardwareEnable(JSCallback callback){
        // Uses its own instance, so it neither touches nor cancels mFingerprintIdentify.
        FingerprintIdentify fingerprintIdentify = new FingerprintIdentify(mWXSDKInstance.getContext());
        if (!fingerprintIdentify.isHardwareEnable()){
            if(callback != null){
                callback.invoke("0");
            }
        }else{
            if(callback != null){
                callback.invoke("1");
            }
        }
    }

    @Override
    public void onActivityPause() {
        // Cancels any identification still running.
        super.onActivityPause();
        // Only a started identify has an instance to cancel; the field stays set afterwards, so a
        // later cancel repeats on the same object.
        if (mFingerprintIdentify != null){
            mFingerprintIdentify.cancelIdentify();
        }
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        // Same cancel as on pause, so an attempt cannot outlive the activity.
        if (mFingerprintIdentify != null){
            mFingerprintIdentify.cancelIdentify();
        }
    }
}
