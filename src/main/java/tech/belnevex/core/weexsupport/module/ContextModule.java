/*
 * Exposes stage-context operations to JS. Every method except getDeviceInfo casts the instance
 * context to WeexActivity and forwards its arguments to stageContext, returning that result
 * unchanged. The cast means a context of any other type throws ClassCastException on every
 * forwarding call. Because every method is declared uiThread = false, Weex runs each call on its
 * JS thread, not the Android UI thread. getDeviceInfo is the exception: it reads only the system
 * status bar height from resources.
 */
package tech.belnevex.core.weexsupport.module;

import android.content.Context;
import android.content.res.Resources;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.utils.WXLogUtils;

import java.util.HashMap;
import java.util.Map;

import tech.belnevex.core.WeexActivity;

public class ContextModule extends WXModule {
    /**
     * Runs on the JS thread; whatever stageContext returns, including null, is handed back to JS.
     */
    @JSMethod(uiThread = false)
    public String getParam(String key) {
        return ((WeexActivity)mWXSDKInstance.getContext()).stageContext.getParam(key);
    }

    @JSMethod(uiThread = false)
    public void next() {
        ((WeexActivity)mWXSDKInstance.getContext()).stageContext.next();
    }

    @JSMethod(uiThread = false)
    public void finish() {
        ((WeexActivity)mWXSDKInstance.getContext()).stageContext.finish();
    }

    @JSMethod(uiThread = false)
    public void launchStage(String stage) {
        // Logs the requested stage name before the forward; the other methods log nothing.
        WXLogUtils.d(ContextModule.class.getSimpleName(),"ContextModule stage:" + stage);
        ((WeexActivity)mWXSDKInstance.getContext()).stageContext.launchStage(stage);
    }

    @JSMethod(uiThread = false)
    public void replaceStage(String stage) {
        ((WeexActivity)mWXSDKInstance.getContext()).stageContext.replaceStage(stage);
    }

    @JSMethod(uiThread = false)
    public String secureGetString(String key) {
        return ((WeexActivity)mWXSDKInstance.getContext()).stageContext.secureGetString(key);
    }

    @JSMethod(uiThread = false)
    public void secureSetString(String key, String value) {
        ((WeexActivity)mWXSDKInstance.getContext()).stageContext.secureSetString(key, value);
    }

    @JSMethod(uiThread = false)
    public String sessionGetString(String key) {
        return ((WeexActivity)mWXSDKInstance.getContext()).stageContext.sessionGetString(key);
    }

    @JSMethod(uiThread = false)
    public void sessionSetString(String key , String value) {
        ((WeexActivity)mWXSDKInstance.getContext()).stageContext.sessionSetString(key, value);
    }

    /**
     * The int from stageContext goes back to JS as is; its meaning comes from stageContext, not
     * from this module.
     */
    @JSMethod(uiThread = false)
    public int setToken(String token) {
        return ((WeexActivity)mWXSDKInstance.getContext()).stageContext.setToken(token);
    }

    @JSMethod(uiThread = false)
    public void clearToken() {
        ((WeexActivity)mWXSDKInstance.getContext()).stageContext.clearToken();
    }

    /**
     * Returns the int from stageContext.checkToken unchanged.
     */
    @JSMethod(uiThread = false)
    public int checkToken() {
        return ((WeexActivity)mWXSDKInstance.getContext()).stageContext.checkToken();
    }

    @JSMethod(uiThread = false)
    public String getTokenClaimString(String key) {
        return ((WeexActivity)mWXSDKInstance.getContext()).stageContext.getTokenClaimString(key);
    }

    /**
     * Returns stageContext's string directly; no splitting or parsing is done here.
     */
    @JSMethod(uiThread = false)
    public String getTokenClaimKeys() {
        return ((WeexActivity)mWXSDKInstance.getContext()).stageContext.getTokenClaimKeys();
    }

    @JSMethod(uiThread = false)
    public String getTimestamp() {
        return ((WeexActivity)mWXSDKInstance.getContext()).stageContext.getTimestamp();
    }

    @JSMethod(uiThread = false)
    public void setTimestamp(String timestamp) {
        ((WeexActivity)mWXSDKInstance.getContext()).stageContext.setTimestamp(timestamp);
    }

    @JSMethod(uiThread = false)
    public String envGet(String key) {
        return ((WeexActivity)mWXSDKInstance.getContext()).stageContext.envGet(key);
    }

    /**
     * Hashing happens entirely in stageContext; this method only passes the input through and
     * returns the result.
     */
    @JSMethod(uiThread = false)
    public String hashSHA256(String data) {
        return ((WeexActivity) mWXSDKInstance.getContext()).stageContext.hashSHA256(data);
    }

    @JSMethod(uiThread = false)
    public String getMappedFileUrl(String url) {
        return ((WeexActivity)mWXSDKInstance.getContext()).stageContext.getMappedFileUrl(url);
    }

    /**
     * Returns stageContext's int result for the scanned text without looking at it.
     */
    @JSMethod(uiThread = false)
    public int handleQRCode(String qrCode) {
        return ((WeexActivity) mWXSDKInstance.getContext()).stageContext.handleQRCode(qrCode);
    }

    @JSMethod(uiThread = false)
    public void shutdown() {
        ((WeexActivity) mWXSDKInstance.getContext()).stageContext.shutdown();
    }

    @JSMethod(uiThread = false)
    public String deviceSignature() {
        return ((WeexActivity) mWXSDKInstance.getContext()).stageContext.deviceSignature();
    }

    @JSMethod(uiThread = false)
    public Map<String, Object>  getDeviceInfo() {
        // Unlike the other methods, this does not cast to WeexActivity; any Context works here.
        Map<String, Object> resultMap = new HashMap<>();
        //Android 沉浸式状态栏高度
        Context appContext = mWXSDKInstance.getContext();
        Resources resources = appContext.getResources();
        // getIdentifier returns 0 when the platform has no such dimen, and the map then comes back
        // empty.
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            // The value is in pixels, not dp: a 24dp status bar at density 3.0 gives 72.
            resultMap.put("status_bar_height", resources.getDimensionPixelSize(resourceId));
        }
        return resultMap;
    }
}
