/*
 * Connects a JS page to a face liveness check followed by a server comparison against a person's
 * name and ID number. configSDKServerApiIdSecret must run first, because it stores the server URL,
 * app id and secret and captures the hosting Activity that later steps use.
 * liveDetectAndFaceCompare then stores the callback and user data, asks for camera and storage
 * permission on API 23+, and starts LivenessActivity once permission is granted. onActivityResult
 * passes the screen's result to dealDetectResult. On failure that sends an error answer; on
 * success it hands the encrypted liveness path to KGVerificationUtil, whose callback reports the
 * scores. Every answer goes through the stored JSCallback as the shared resultJson with
 * "isSuccess" set to "1" or "0".
 */
package com.melvitix.dev.sanyibank.module;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.melvitix.dev.sanyibank.utils.KGSpUtils;
import com.almetix.kgocr.result.KGVerificationUtil;
import com.almetix.kgocr.ui.LivenessActivity;
import com.almetix.kgocr.util.KGReturnResult;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

public class AlmeTixOCRModule extends WXModule{
    private final static String TAG= AlmeTixOCRModule.class.getSimpleName();
    /**
     * One code serves both the permission request and startActivityForResult, and both
     * onRequestPermissionsResult and onActivityResult switch on it to recognise this module's own
     * calls.
     */
    private static final int KG_KEY_TO_DETECT_REQUEST_CODE=1002;
    /**
     * Set only in configSDKServerApiIdSecret. startLiveness, requestPermisson and showToast
     * dereference it, so a check started before configuration fails on null.
     */
    private Activity context;
    /**
     * Read when each verification builds its KGVerificationUtil, so a new configuration takes
     * effect on the next check.
     */
    private String APP_ID, APP_SECRET, SERVER_URL;
    private KGVerificationUtil mVerificationUtil;
    /**
     * Taken from the liveness result intent and sent to the verifier. It can be null when the
     * intent carries no path.
     */
    private String livenessEncryptPath = "";
    private String name = "";
    private String id_number = "";
    /**
     * Replaced on every liveDetectAndFaceCompare call, so only the most recent caller receives the
     * answer.
     */
    private JSCallback   jsCallback;
    /**
     * This object is reused across calls and cleared when a new check starts.
     */
    private JSONObject   resultJson = new JSONObject();
    /**
     * Filled from the images in the result's KGReturnResult when the screen returns one.
     */
    private Bitmap[] liveness_result = null;
    /**
     * Casting the Weex instance's context to Activity throws ClassCastException if the page is not
     * hosted by an Activity.
     */
    @JSMethod
    public void configSDKServerApiIdSecret(String ServerIp , String AppId , String Secret) {
        SERVER_URL = ServerIp;
        APP_ID = AppId;
        APP_SECRET= Secret;
        context = (Activity) mWXSDKInstance.getContext();
    }
    /**
     * Parses userJson with fastjson and reads "name" and "idNo". For {"name":"A","idNo":"123"}
     * these become "A" and "123"; a missing key leaves the field null. Empty input only shows a
     * toast and never invokes the callback. On API 23+ nothing starts here; liveness begins from
     * onRequestPermissionsResult after the grant.
     */
    @JSMethod
    public void liveDetectAndFaceCompare( String userJson, JSCallback callback){
        if (!TextUtils.isEmpty( userJson) ) {
            jsCallback = callback;
            // Clearing drops keys left by the previous run, such as "error" after a failure or
            // "verifyScore" after a success, so they cannot leak into this answer.
            resultJson.clear();
            JSONObject jsonObject = JSONObject.parseObject(userJson);
            name = jsonObject.getString("name");
            id_number = jsonObject.getString("idNo");
            if (isMarshmallow()) {
                requestPermisson(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        KG_KEY_TO_DETECT_REQUEST_CODE);
            }else{
                Log.e("startLiveness","isMarshmallow");
                startLiveness();
            }
        }else{
            showToast("用户信息为空");
        }
    }
    /**
     * Output type and complexity come from KGSpUtils with the defaults "multiImg" and "hard". The
     * motion sequence is fixed to NOD, and the sound setting is read from the same store. If
     * launching throws, the exception is only printed and the JS callback receives no answer.
     */
    private void startLiveness() {
        try{
            Bundle bundle = new Bundle();
            bundle.putString("outType", getOutputType());
            bundle.putString("com.almetix.liveness.motionSequence", "NOD");
            bundle.putBoolean("soundNotice", KGSpUtils.getMusicTipSwitch(context));
            bundle.putString("complexity", getComplexity());
            Intent intent = new Intent();
            intent.setClass(context, LivenessActivity.class);
            intent.putExtras(bundle);
            intent.putExtra("key_detect_image_result", true);
            intent.putExtra("key_detect_video_result", true);
            context.startActivityForResult(intent, KG_KEY_TO_DETECT_REQUEST_CODE);
        }catch ( Exception e) {
            e.printStackTrace();
        }

    }
    private String getOutputType(){
        return KGSpUtils.getOutputType(context, "multiImg");
    }
    private String getComplexity(){
        return KGSpUtils.getComplexity(context, "hard");
    }
    private boolean isMarshmallow() {
        return Build.VERSION.SDK_INT>=Build.VERSION_CODES.M;
    }
    @TargetApi(Build.VERSION_CODES.M)
    private void requestPermisson(String[] permission ,int requestCode){
        context.requestPermissions( permission , requestCode);
    }
    /**
     * Maps 0 to BLINK, 1 to MOUTH, 2 to NOD and 3 to YAW. For example, position 2 gives "NOD"; any
     * other position gives an empty string.
     */
    private String getActionByPosition(int position){
        String action = "";
        switch (position){
            case 0:
                action = "BLINK";
                break;
            case 1:
                action = "MOUTH";
                break;
            case 2:
                action = "NOD";
                break;
            case 3:
                action = "YAW";
                break;
            default:
                break;
         }
         return action;
    }
    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("kgocr", "onActivityResultrequestCode   "+requestCode);
        switch (requestCode){
            case KG_KEY_TO_DETECT_REQUEST_CODE:
                dealDetectResult(data,resultCode);
                break;
            default:
                break;
        }
    }
    /**
     * 处理返回结果
     * @param data sdk返回的intent数据
     * @param resultCode intent返回的code
     */
    private void dealDetectResult(Intent data,int resultCode){
        // The liveness screen's own failure codes each get their message. Any code not listed
        // here, including other SDK codes, is answered as a failure with its code.
        switch (resultCode) {
            // Success sends no answer here. The JS reply is sent later from the verification
            // callback in toDetectResult.
            case Activity.RESULT_OK:
                detectSuccess(data);
                break;
            case Activity.RESULT_CANCELED:
                resultJson.put("isSuccess","0");
                resultJson.put("error","检测取消"); //失败原因
                if ( jsCallback != null){
                    jsCallback.invoke( resultJson.toJSONString());
                }
                break;
            case LivenessActivity.RESULT_SDK_INIT_FAIL_OUT_OF_DATE:
                resultJson.put("isSuccess","0");
                resultJson.put("error","License过期"); //失败原因
                if ( jsCallback != null){
                    jsCallback.invoke( resultJson.toJSONString());
                }
                break;
            case LivenessActivity.RESULT_CREATE_HANDLE_ERROR:
                resultJson.put("isSuccess","0");
                resultJson.put("error","SDK初始化失败"); //失败原因
                if ( jsCallback != null){
                    jsCallback.invoke( resultJson.toJSONString());
                }
                break;
            case LivenessActivity.RESULT_SDK_INIT_FAIL_APPLICATION_ID_ERROR:
                resultJson.put("isSuccess","0");
                resultJson.put("error","未替换包名，初始化失败"); //失败原因
                if ( jsCallback != null){
                    jsCallback.invoke( resultJson.toJSONString());
                }
                break;
            default:
                resultJson.put("isSuccess","0");
                resultJson.put("error","检测失败:" + resultCode); //失败原因
                if ( jsCallback != null){
                    jsCallback.invoke( resultJson.toJSONString());
                }
                break;
        }
    }
    /**
     * 活体检测结果处理
     * @param data 返回的intent
     */
    private void detectSuccess(Intent data){
        if (data != null) {
            KGReturnResult imageResult = (KGReturnResult) data
                    .getSerializableExtra("key_detect_image_result");
            if (imageResult != null) {
                // getImages is given the result object itself as its argument.
                liveness_result = imageResult.getImages(imageResult);
            }
        }
        // A RESULT_OK with no intent gives no path, which the verifier reports as a failure.
        livenessEncryptPath = data == null ? null : data.getStringExtra("key_livenessEncrypt_result");
        toDetectResult();
    }
    /**
     * 进行联网检测
     **/
    private void toDetectResult() {

        // A new verifier is built for every check from the configured values. If configuration
        // never ran, these values are null.
        mVerificationUtil = new KGVerificationUtil(APP_ID,
                APP_SECRET,SERVER_URL);
        // Exactly one of callback or fail is expected per request. The response's verify_score and
        // hack_score are copied as strings, so {"verify_score":0.9,"hack_score":0.1} becomes
        // {"isSuccess":"1","verifyScore":"0.9","hackScore":"0.1"}.
        mVerificationUtil.getVerifyResult(name, id_number,
                livenessEncryptPath, new KGVerificationUtil.IVerifyResultCallback() {
                    @Override
                    public void callback(String response) {
                        Log.v(TAG,"callback response:"+response);
                        // An empty server response shows a toast and is answered as a failure.
                        if (!TextUtils.isEmpty(response)){
                            JSONObject jsonObject = JSONObject.parseObject(response);
                            resultJson.put("isSuccess","1");
                            resultJson.put("verifyScore",jsonObject.getString("verify_score"));
                            resultJson.put("hackScore",jsonObject.getString("hack_score"));
                            if ( jsCallback != null){
                                jsCallback.invoke( resultJson.toJSONString());
                            }
                        }else{
                            showToast("信息为空");
                            resultJson.put("isSuccess","0");
                            resultJson.put("error","信息为空");
                            if ( jsCallback != null){
                                jsCallback.invoke( resultJson.toJSONString());
                            }
                        }
                    }
                    @Override
                    public void fail(String error) {
                        resultJson.put("isSuccess","0");
                        // The verifier's error text is passed to JS unchanged.
                        resultJson.put("error",error);
                        if ( jsCallback != null){
                            jsCallback.invoke( resultJson.toJSONString());
                        }
                        Log.v(TAG, "fail response:" + error);
                    }
                });
    }
    //===================================权限回调======================================================
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode){
            case KG_KEY_TO_DETECT_REQUEST_CODE:
                // If the permission request is interrupted, the arrays are empty, which counts as a
                // denial.
                if (grantResults != null && permissions != null ){
                    if (grantResults.length == 0) {
                        resultJson.put("isSuccess","0");
                        resultJson.put("error","权限不足，无法使用此功能");
                        if ( jsCallback != null){
                            jsCallback.invoke( resultJson.toJSONString());
                        }
                        return;
                    }
                    // Each result is logged with its permission name, so a partial grant can be
                    // seen in the log.
                    for (int i = 0; i < grantResults.length; i++) {
                        Log.d(TAG, "grantResults["+i+"]:"+grantResults[i]);
                        Log.d(TAG, "permissions["+i+"]:"+permissions[i]);
                        // The first denial reports a single failure and stops, so liveness never
                        // starts.
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            resultJson.put("isSuccess","0");
                            resultJson.put("error","权限不足，无法使用此功能");
                            if ( jsCallback != null){
                                jsCallback.invoke( resultJson.toJSONString());
                            }
                            return;
                        }
                    }
                    // Liveness starts only after every requested permission is granted.
                    startLiveness();
                }
                break;
            default:
                break;
        }
    }
    /**
     * The toast is posted through runOnUiThread, so it can be shown from a background callback
     * such as the verifier's.
     */
    private void showToast(final String message) {

        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context,message,Toast.LENGTH_SHORT).show();
            }
        });
    }

}
