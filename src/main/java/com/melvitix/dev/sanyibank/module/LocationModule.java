/*
 * Returns the device location to a JS caller using the AMap location client. getLocation stores
 * the callback and, on API 23+, checks coarse location permission, requesting it if needed;
 * startLoction then builds a new client with default options and starts it. The listener turns the
 * first non-null location into either a JSON object of coordinates and address parts or an "error"
 * answer, then stops the client. The client lives on until the next request or until the host
 * activity is destroyed; destroyLocation releases it at either point.
 */
package com.melvitix.dev.sanyibank.module;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationModule extends WXModule {

    /**
     * Reused for every success, so each fix overwrites the same keys. Several keys carry trailing
     * spaces, such as "province " and "subStreet  ", and JS readers must use them exactly as
     * written.
     */
    private JSONObject jsonObject = new JSONObject();
    /**
     * Replaced on each getLocation call. The listener and invokeError call it without a null
     * check, so they assume getLocation has already run.
     */
    private JSCallback jsCallback;
    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption locationOption = null;
    /**
     * Matched in onRequestPermissionsResult to recognise this module's own request.
     */
    private static final int KEY_TO_LOCATION_REQUEST_CODE=100;
    @TargetApi(Build.VERSION_CODES.M)
    private void requestPermisson(){
        if (ContextCompat.checkSelfPermission(mWXSDKInstance.getContext(), Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions((Activity) mWXSDKInstance.getContext(), new String[]{
                    Manifest.permission.ACCESS_COARSE_LOCATION}, KEY_TO_LOCATION_REQUEST_CODE);
        }else{
            startLoction();
        }
    }
    @JSMethod
    public void getLocation(JSCallback jsCallback) {
        Log.e("===","getLocation");
        this.jsCallback = jsCallback;
        if (isMarshmallow()) {
            requestPermisson();
        } else {
            startLoction();
        }
    }
    private boolean isMarshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
    /**
     * Each call builds a new client and destroys the previous one.
     */
    private void startLoction(){
        Log.e("===","startLoction");
        initLocation();
        locationClient.setLocationOption(locationOption);
        locationClient
                .startLocation();
    }
    private void initLocation(){
        // The old client is destroyed first, so repeated getLocation calls never leave two clients
        // running.
        destroyLocation();
        // The client is built on the application context, not the activity.
        locationClient = new AMapLocationClient( mWXSDKInstance.getContext().getApplicationContext());
        locationOption = getDefaultOption();
        locationClient.setLocationOption(locationOption);
        locationClient.setLocationListener(locationListener);
    }
    /**
     * Uses high accuracy without GPS priority, a 30000 ms network timeout and a 2000 ms interval,
     * and asks for address data. The client runs in continuous mode, so a single answer relies on
     * the listener stopping it after the first result.
     */
    private AMapLocationClientOption getDefaultOption(){
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//设置定位模式为高精度
        mOption.setGpsFirst(false);//设置是否gps优先
        mOption.setHttpTimeOut(30000);//设置网络请求超时时间
        mOption.setInterval(2000);//设置定位间隔
        mOption.setNeedAddress(true);//设置是否返回逆地理地址信息
        mOption.setOnceLocation(false);//设置是否单次定位
        mOption.setOnceLocationLatest(false);//设置是否等待wifi刷新
// This setter is static, so the HTTP protocol applies to every client in the process, not just to
// mOption.
AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);//设置网络请求的协议
        mOption.setSensorEnable(false);//设置是否使用传感器
        mOption.setWifiScan(true); //设置是否开启wifi扫描
        mOption.setLocationCacheEnable(true); //设置是否使用缓存定位

      return mOption;
    }
    /**
     * 定位监听
     */
    AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation location) {
            // A null location is ignored and the client keeps running until a non-null result
            // arrives.
            if (null != location) {

                StringBuffer sb = new StringBuffer();
                //errCode等于0代表定位成功，其他的为定位失败
                if(location.getErrorCode() == 0){
                  
                    sb.append("区            : " + location.getDistrict() + "\n");
                    sb.append("区域 码   : " + location.getAdCode() + "\n");
                    sb.append("地    址    : " + location.getAddress() + "\n");
                    Log.e("====", "定位成功" + sb.toString());
                    try {
                        // For example, a fix at latitude 31.2 and longitude 121.5 gives "lat":31.2
                        // and "lon":121.5 in the reply, next to the address fields.
                        jsonObject.put("lat",location.getLatitude());// 纬度
                        jsonObject.put("lon",location.getLongitude());// 经度
                        jsonObject.put("locationName ",location.getAddress());//地理位置详细描述
                        jsonObject.put("province ",location.getProvince());// 地址所在省份名
                        jsonObject.put("area",location.getCountry());// 区域
                        jsonObject.put("city",location.getCity());// 城市名
                        jsonObject.put("district ",location.getDistrict());//地区名称
                        jsonObject.put("street ",location.getStreet());// 街道名称
                        jsonObject.put("subStreet  ",location.getStreetNum());// 子街道(小区)
                        jsCallback.invoke(jsonObject.toString());
                    } catch ( JSONException e) {
                        e.printStackTrace();
                    }


                } else {

                    //定位失败
                    Log.e("====", "定位失败"+ location.getErrorCode());
                    // On failure, the user sees a toast asking them to enable location permission,
                    // and JS receives the error code.
                    Toast.makeText(mWXSDKInstance.getContext(),"定位失败！请在设置-打开定位权限", Toast.LENGTH_LONG).show();
                    invokeError("定位失败" + location.getErrorCode());
                }

                // Stopping after either outcome makes one getLocation call give one answer. The
                // client is kept for reuse until destroyLocation runs.
                stopLocation();
            }
        }
    };

    /**
     * Answers the JS caller with an "error" key.
     */
    private void invokeError(String error) {
        try {
            // For example, error code 12 gives {"error":"定位失败12"}.
            jsCallback.invoke(new JSONObject().put("error", error).toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 停止定位
     */
    private void stopLocation(){
        // 停止定位
        locationClient.stopLocation();
    }

    /**
     * 销毁定位
     */
    private void destroyLocation(){
        // The null check lets initLocation call this before any client exists and lets it run
        // twice without harm.
        if (null != locationClient) {
            /**
             * 如果AMapLocationClient是在当前Activity实例化的，
             * 在Activity的onDestroy中一定要执行AMapLocationClient的onDestroy
             */
            locationClient.onDestroy();
            locationClient = null;
            locationOption = null;
        }
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        // Releases the client along with the host activity.
        destroyLocation();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode){
            case KEY_TO_LOCATION_REQUEST_CODE:
                if (grantResults != null && permissions != null ){
                    // An interrupted request gives empty arrays, which count as a denial.
                    if (grantResults.length == 0) grantResults = new int[]{PackageManager.PERMISSION_DENIED};
                    for (int i = 0; i < grantResults.length; i++) {
                        Log.e("权限管理",""+grantResults[i]+"==");
                        // The first denied result sends one error and returns, so locating never
                        // starts.
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            invokeError("定位权限被拒绝");
                            return;
                        }
                    }
                    startLoction();
                }
                break;
            default:
                break;
        }
    }
}
