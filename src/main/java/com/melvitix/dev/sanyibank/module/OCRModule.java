/*
 * Lets a JS caller take a photo or pick an image from the gallery and returns it as Base64 text.
 * The JS entry points startCamera and startGallery set flag to 0 or 1, store the callback, clear
 * resultJson and, on API 23+, request camera and storage permission. The permission result then
 * uses flag to choose the matching launcher. Both launchers use request code 100. onActivityResult
 * turns the outcome into {"isSuccess":"1","imgBase64":...} or an "isSuccess":"0" answer with an
 * "error" message.
 */
package com.melvitix.dev.sanyibank.module;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.melvitix.dev.sanyibank.utils.Utils;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

public class OCRModule extends WXModule {
    /**
     * Differs from the liveness module's code. Both modules receive the same permission callbacks,
     * so a shared code would let a grant for one start the other's flow.
     */
    private static final int KEY_TO_CAMERA_REQUEST_CODE=1003;
    /**
     * Captured again on every JS entry. Both launchers and the result handlers use it.
     */
    private Activity context;
    private JSCallback   mCallback;
    /**
     * 0 means camera and 1 means gallery. onRequestPermissionsResult reads it to choose the
     * launcher, and onActivityResult reads it to decide whether to delete the camera's placeholder
     * entry.
     */
    private int flag;
    private JSONObject   resultJson = new JSONObject();
    @JSMethod
    public void startCamera(JSCallback callback){
        context = (Activity) mWXSDKInstance.getContext();
        flag = 0;
        mCallback = callback;
        resultJson.clear();
        if (isMarshmallow()) {//6.0以上动态权限处理
            requestPermisson(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE}, KEY_TO_CAMERA_REQUEST_CODE);
        }else{
            startCamera();
        }
    }
    /**
     * An empty MediaStore image row is inserted and its uri is passed as EXTRA_OUTPUT, so the
     * camera writes the full image there. photoUri keeps that uri for onActivityResult. The
     * literal 100 must match the case in onActivityResult.
     */
    private void startCamera(){
        if (hasSdcard()){
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            ContentValues values = new ContentValues();
            photoUri = context.getContentResolver().insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            context.startActivityForResult(intent, 100);
        }else {
            // Without mounted external storage, JS gets a failure and no camera is launched.
            resultJson.put("isSuccess","0");
            resultJson.put("error","设备没有SD卡");
            mCallback.invoke( resultJson.toJSONString());
        }
    }


    private boolean isMarshmallow() {
        return Build.VERSION.SDK_INT>=Build.VERSION_CODES.M;
    }
    @TargetApi(Build.VERSION_CODES.M)
    private void requestPermisson(String[] permission ,int requestCode){
        // Activity.requestPermissions delivers its answer to onRequestPermissionsResult, which
        // must see the same request code.
        context.requestPermissions( permission , requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode){
            case KEY_TO_CAMERA_REQUEST_CODE:
                if (grantResults != null && permissions != null ){
                    // An interrupted request gives empty arrays, which count as a denial.
                    if (grantResults.length == 0) grantResults = new int[]{PackageManager.PERMISSION_DENIED};
                    for (int i = 0; i < grantResults.length; i++) {
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            resultJson.put("isSuccess","0");
                            resultJson.put("error","权限不够，请去设置-打开相机及存储权限");
                            mCallback.invoke( resultJson.toJSONString());
                            return;
                        }
                    }
                    // flag was set by whichever JS entry made the request, so the grant resumes
                    // that same flow.
                    if (flag == 0 ){//拍照处理
                        startCamera( );
                    }else{//图库处理
                        startGallery();
                    }

                }
                break;
            default:
                break;
        }
    }

    @JSMethod
    public void startGallery( JSCallback mCallback){
        context = (Activity) mWXSDKInstance.getContext();
        this.mCallback = mCallback;
        flag = 1;
        resultJson.clear();
        if (isMarshmallow()) {//6.0以上动态权限处理
            requestPermisson(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE}, KEY_TO_CAMERA_REQUEST_CODE);
        }else{
            startGallery();
        }
    }
    public void startGallery( ){
        if (hasSdcard()){
            Intent mOpenGalleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
            mOpenGalleryIntent.setType("image/*");
            context.startActivityForResult(mOpenGalleryIntent, 100);
        }else {
            resultJson.put("isSuccess","0");
            resultJson.put("error","设备没有SD卡");
            mCallback.invoke( resultJson.toJSONString());
        }

    }
    /**
     * Only MEDIA_MOUNTED counts as present, so read-only storage is treated as absent.
     */
    private boolean hasSdcard() {
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * Holds the camera's placeholder uri between startCamera and onActivityResult, and is replaced
     * by the picked image's uri for the gallery.
     */
    private Uri photoUri;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        switch (requestCode) {
            case 100://如果是图库或者拍照
                // A cancelled capture or pick is answered as a failure; the empty entry inserted
                // for the camera is removed.
                if (resultCode != Activity.RESULT_OK) {
                    if (flag == 0 && photoUri != null) {
                        context.getContentResolver().delete(photoUri, null, null);
                    }
                    resultJson.put("isSuccess","0");
                    resultJson.put("error","取消选取图片");
                    mCallback.invoke( resultJson.toJSONString());
                    break;
                }
                // A null intent, as from the camera, keeps the inserted photoUri.
                if (intent != null) {
                    photoUri = intent.getData();
                    if (photoUri == null ){
                        showMsg("选取图片失败");
                        resultJson.put("isSuccess","0");
                        resultJson.put("error","选取图片失败");
                        mCallback.invoke( resultJson.toJSONString());
                        break;
                    }
                }
                // The image at photoUri is read into a bitmap and Base64-encoded on the calling
                // thread before the answer is sent.
                String galleryStr = Utils.bitmapToBase64(Utils.getBitmapFromUri(context,photoUri));
                resultJson.put("isSuccess","1");
                resultJson.put("imgBase64",galleryStr);
                mCallback.invoke( resultJson.toJSONString());
                // falls through
            default:
                // The superclass handler runs for every other request code and after a successful
                // read. The failure paths break out before reaching it.
                super.onActivityResult(requestCode, resultCode, intent);
                break;
        }
    }
    private void showMsg(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
