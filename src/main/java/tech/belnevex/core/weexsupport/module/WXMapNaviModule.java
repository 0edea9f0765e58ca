/*
 * Exposes a JavaScript-callable Weex module method that takes a JSON route request, checks it, and
 * hands the route to an installed map app. openMap parses the string and validates the origin and
 * destination coordinates in a fixed order, logging a format template and stopping at the first
 * failure. It then asks the package manager which of two map apps are present, shows a picker
 * listing only those, and in the click listener builds an app-specific URI and launches it with an
 * explicit package. convertBaiduMode and getAppName supply parts of those URIs, and the
 * alertDialog field links the dialog that openMap shows to its listener.
 */
package tech.belnevex.core.weexsupport.module;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.utils.WXLogUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class WXMapNaviModule extends WXModule {

    /**
     * Holds the most recent picker dialog; each successful openMap call overwrites it, and the
     * click listener reads it to dismiss the dialog.
     */
    AlertDialog alertDialog;

    /**
     * Expects a JSON string with origin and destination objects, each holding non-empty lat and
     * lon values, plus optional name fields and an optional mode. It returns nothing to
     * JavaScript; every outcome is a log line, a toast, a dialog or a started activity.
     */
    @JSMethod
    public void openMap(String json){
        // A null or empty string stops here, before any parsing, so JSONObject never sees it.
        if (TextUtils.isEmpty(json)) {
            // Each validation failure logs the same format template with a different prefix and
            // then falls out of the if/else chain, so only the first problem found is reported.
            WXLogUtils.e("准备调起系统已安装的地图应用 参数不能为空,请参考格式："+"{\n" +
                    "\t\"origin\"： {\n" +
                    "\t\t\"lat\"：\n" +
                    "\t\t\"11\", //纬度(必输)\n" +
                    "\t\t\"lon\"：\n" +
                    "\t\t\"11\", //经度(必输)\n" +
                    "\t\t\"name\"：\n" +
                    "\t\t\"起点名称\" //(可选)\n" +
                    "\t},\n" +
                    "\t\"destination\"： {\n" +
                    "\t\t\"lat\"：\n" +
                    "\t\t\"11\", //纬度(必输)\n" +
                    "\t\t\"lon\"：\n" +
                    "\t\t\"11\", //经度(必输)\n" +
                    "\t\t\"name\"：\n" +
                    "\t\t\"终点名称\" //(可选)\n" +
                    "\t},\n" +
                    "\tmode: \"0\" //可选  0 驾车（默认）1(公交) 2(步行） 3(骑行)\n" +
                    "}");
        }else{

            // This catch covers parsing and dialog setup only; the click listener runs later,
            // after openMap has returned, so exceptions thrown there are not caught here.
            try {

                // Malformed JSON makes this constructor throw JSONException, which goes straight
                // to the catch below.
                final JSONObject jsonObject = new JSONObject(json);
                // Checks run in order: origin key, origin object, origin lat/lon, destination key,
                // destination object, destination lat/lon; destination is not inspected until
                // origin passes.
                if (!jsonObject.has("origin")) {
                    WXLogUtils.e("准备调起系统已安装的地图应用 origin参数不能为空,请参考格式："+"{\n" +
                        "\t\"origin\"： {\n" +
                        "\t\t\"lat\"：\n" +
                        "\t\t\"11\", //纬度(必输)\n" +
                        "\t\t\"lon\"：\n" +
                        "\t\t\"11\", //经度(必输)\n" +
                        "\t\t\"name\"：\n" +
                        "\t\t\"起点名称\" //(可选)\n" +
                        "\t},\n" +
                        "\t\"destination\"： {\n" +
                        "\t\t\"lat\"：\n" +
                        "\t\t\"11\", //纬度(必输)\n" +
                        "\t\t\"lon\"：\n" +
                        "\t\t\"11\", //经度(必输)\n" +
                        "\t\t\"name\"：\n" +
                        "\t\t\"终点名称\" //(可选)\n" +
                        "\t},\n" +
                        "\tmode: \"0\" //可选  0 驾车（默认）1(公交) 2(步行） 3(骑行)\n" +
                        "}");

                }else{

                    // getJSONObject throws JSONException when the value is not an object, for
                    // example "origin":"x", so that case ends in the catch rather than the null
                    // check.
                    final JSONObject origin = jsonObject.getJSONObject("origin");
                    if (origin==null){
                        WXLogUtils.e("准备调起系统已安装的地图应用 参数不能为空,请参考格式："+"{\n" +
                                "\t\"origin\"： {\n" +
                                "\t\t\"lat\"：\n" +
                                "\t\t\"11\", //纬度(必输)\n" +
                                "\t\t\"lon\"：\n" +
                                "\t\t\"11\", //经度(必输)\n" +
                                "\t\t\"name\"：\n" +
                                "\t\t\"起点名称\" //(可选)\n" +
                                "\t},\n" +
                                "\t\"destination\"： {\n" +
                                "\t\t\"lat\"：\n" +
                                "\t\t\"11\", //纬度(必输)\n" +
                                "\t\t\"lon\"：\n" +
                                "\t\t\"11\", //经度(必输)\n" +
                                "\t\t\"name\"：\n" +
                                "\t\t\"终点名称\" //(可选)\n" +
                                "\t},\n" +
                                "\tmode: \"0\" //可选  0 驾车（默认）1(公交) 2(步行） 3(骑行)\n" +
                                "}");
                    }else{

                        //起点
                        if (!origin.has("lat")||TextUtils.isEmpty(origin.optString("lat"))||!origin.has("lon")||TextUtils.isEmpty(origin.optString("lon"))){
                            // Reached when origin lacks lat or lon or either one has an empty
                            // string form; a numeric lat such as 30.5 passes, since optString
                            // turns it into "30.5".
                            WXLogUtils.e("准备调起系统已安装的地图应用 lat或者lon参数不能为空,请参考格式："+"{\n" +
                                    "\t\"origin\"： {\n" +
                                    "\t\t\"lat\"：\n" +
                                    "\t\t\"11\", //纬度(必输)\n" +
                                    "\t\t\"lon\"：\n" +
                                    "\t\t\"11\", //经度(必输)\n" +
                                    "\t\t\"name\"：\n" +
                                    "\t\t\"起点名称\" //(可选)\n" +
                                    "\t},\n" +
                                    "\t\"destination\"： {\n" +
                                    "\t\t\"lat\"：\n" +
                                    "\t\t\"11\", //纬度(必输)\n" +
                                    "\t\t\"lon\"：\n" +
                                    "\t\t\"11\", //经度(必输)\n" +
                                    "\t\t\"name\"：\n" +
                                    "\t\t\"终点名称\" //(可选)\n" +
                                    "\t},\n" +
                                    "\tmode: \"0\" //可选  0 驾车（默认）1(公交) 2(步行） 3(骑行)\n" +
                                    "}");
                        }else{

                            //终点
                            if (!jsonObject.has("destination")){
                                WXLogUtils.e("准备调起系统已安装的地图应用 destination参数不能为空,请参考格式："+"{\n" +
                                        "\t\"origin\"： {\n" +
                                        "\t\t\"lat\"：\n" +
                                        "\t\t\"11\", //纬度(必输)\n" +
                                        "\t\t\"lon\"：\n" +
                                        "\t\t\"11\", //经度(必输)\n" +
                                        "\t\t\"name\"：\n" +
                                        "\t\t\"起点名称\" //(可选)\n" +
                                        "\t},\n" +
                                        "\t\"destination\"： {\n" +
                                        "\t\t\"lat\"：\n" +
                                        "\t\t\"11\", //纬度(必输)\n" +
                                        "\t\t\"lon\"：\n" +
                                        "\t\t\"11\", //经度(必输)\n" +
                                        "\t\t\"name\"：\n" +
                                        "\t\t\"终点名称\" //(可选)\n" +
                                        "\t},\n" +
                                        "\tmode: \"0\" //可选  0 驾车（默认）1(公交) 2(步行） 3(骑行)\n" +
                                        "}");
                            }else{

                                // As with origin, a non-object destination value throws and is
                                // handled by the catch.
                                final JSONObject destination = jsonObject.getJSONObject("destination");

                                if (destination==null){
                                    WXLogUtils.e("准备调起系统已安装的地图应用 参数不能为空,请参考格式："+"{\n" +
                                            "\t\"origin\"： {\n" +
                                            "\t\t\"lat\"：\n" +
                                            "\t\t\"11\", //纬度(必输)\n" +
                                            "\t\t\"lon\"：\n" +
                                            "\t\t\"11\", //经度(必输)\n" +
                                            "\t\t\"name\"：\n" +
                                            "\t\t\"起点名称\" //(可选)\n" +
                                            "\t},\n" +
                                            "\t\"destination\"： {\n" +
                                            "\t\t\"lat\"：\n" +
                                            "\t\t\"11\", //纬度(必输)\n" +
                                            "\t\t\"lon\"：\n" +
                                            "\t\t\"11\", //经度(必输)\n" +
                                            "\t\t\"name\"：\n" +
                                            "\t\t\"终点名称\" //(可选)\n" +
                                            "\t},\n" +
                                            "\tmode: \"0\" //可选  0 驾车（默认）1(公交) 2(步行） 3(骑行)\n" +
                                            "}");
                                }else{

                                    //终点
                                    if (!destination.has("lat")||TextUtils.isEmpty(destination.optString("lat"))||!destination.has("lon")||TextUtils.isEmpty(destination.optString("lon"))){
                                        // Same coordinate rule as for origin, applied to
                                        // destination after origin has already passed.
                                        WXLogUtils.e("准备调起系统已安装的地图应用 lat或者lon参数不能为空,请参考格式："+"{\n" +
                                                "\t\"origin\"： {\n" +
                                                "\t\t\"lat\"：\n" +
                                                "\t\t\"11\", //纬度(必输)\n" +
                                                "\t\t\"lon\"：\n" +
                                                "\t\t\"11\", //经度(必输)\n" +
                                                "\t\t\"name\"：\n" +
                                                "\t\t\"起点名称\" //(可选)\n" +
                                                "\t},\n" +
                                                "\t\"destination\"： {\n" +
                                                "\t\t\"lat\"：\n" +
                                                "\t\t\"11\", //纬度(必输)\n" +
                                                "\t\t\"lon\"：\n" +
                                                "\t\t\"11\", //经度(必输)\n" +
                                                "\t\t\"name\"：\n" +
                                                "\t\t\"终点名称\" //(可选)\n" +
                                                "\t},\n" +
                                                "\tmode: \"0\" //可选  0 驾车（默认）1(公交) 2(步行） 3(骑行)\n" +
                                                "}");
                                    }else{

                                        // Labels are added in a fixed order, so when both apps are
                                        // installed the first row maps to com.baidu.BaiduMap and
                                        // the second to com.autonavi.minimap.
                                        final ArrayList<String> items = new ArrayList<>();
                                        // Each probe is a separate package manager lookup; an app
                                        // that is absent simply adds no row.
                                        if (isInstallPackage("com.baidu.BaiduMap")){
                                            items.add("百度地图");
                                        }
                                        if (isInstallPackage("com.autonavi.minimap")){
                                            items.add("高德地图");
                                        }

                                        // With neither app installed no dialog is created, and
                                        // alertDialog keeps whatever value an earlier call left in
                                        // it.
                                        if (items.isEmpty()){
                                            Toast.makeText(mWXSDKInstance.getContext(),"未安装高德高徒或者百度地图",Toast.LENGTH_SHORT).show();
                                        }else{
                                            // Copies the labels into an array so the listener can
                                            // index them by the tapped position which.
                                            final String[] its = items.toArray(new String[items.size()]);
                                            if (its != null){
                                                // The builder uses the Weex instance context, which
                                                // must be able to host a window, normally an
                                                // Activity, for show() to work.
                                                AlertDialog.Builder builder = new AlertDialog.Builder(mWXSDKInstance.getContext());
                                                builder.setTitle("请选择地图");
                                                // Rows set through setItems dismiss the dialog on
                                                // their own when tapped, and the listener then
                                                // launches the chosen app.
                                                builder.setItems(its, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        String uri;
                                                        Intent intent;
                                                        // Dispatch compares the tapped label, so these
                                                        // strings must stay identical to the ones added to
                                                        // items above, or the tap falls through to the
                                                        // dismiss branch.
                                                        if ("百度地图".equals(its[which])){
                                                            // Builds a Baidu direction URI such as
                                                            // origin=latlng:30,120|name:A&destination=latlng:31,121|name:B&mode=driving.
                                                            // Names are URI-encoded; a missing "name" becomes an
                                                            // empty string after "name:".
                                                            uri = "baidumap://map/direction?" +
                                                                    "origin=latlng:"+origin.optString("lat")+","+origin.optString("lon")+"|name:"+Uri.encode(origin.optString("name",""))+
                                                                    "&destination=latlng:"+destination.optString("lat")+","+destination.optString("lon")+"|name:"+Uri.encode(destination.optString("name",""))+
                                                                    "&mode="+convertBaiduMode(jsonObject.optString("mode",""));

                                                            // ACTION_VIEW with the custom scheme tells the
                                                            // target app to open its route planner with the
                                                            // encoded origin, destination and mode.
                                                            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                                                            // Binding the intent to one package keeps Android
                                                            // from offering another handler of the same scheme
                                                            // or showing a chooser.
                                                            intent.setPackage("com.baidu.BaiduMap");
                                                            // The route values are read from origin, destination
                                                            // and jsonObject at tap time; the final locals
                                                            // captured by the listener make that possible.
                                                            mWXSDKInstance.getContext().startActivity(intent);

                                                        }else if ("高德地图".equals(its[which])){
                                                            // Builds a route URI where slat/slon/sname and
                                                            // dlat/dlon/dname carry the endpoints, the app label
                                                            // from getAppName fills the path, dev is fixed at 0,
                                                            // and t takes the mode string unchanged, defaulting
                                                            // to "0". For example mode "2" gives t=2 here, while
                                                            // convertBaiduMode turns the same value into
                                                            // walking.
                                                            uri = "androidamap://route/"+getAppName(mWXSDKInstance.getContext())+"/?"+
                                                                    "slat="+origin.optString("lat")+"&slon="+origin.optString("lon")+"&sname="+Uri.encode(origin.optString("name",""))+
                                                                    "&dlat="+destination.optString("lat")+"&dlon="+destination.optString("lon")+"&dname="+Uri.encode(destination.optString("name",""))+
                                                                    "&dev=0"+
                                                                    "&t="+jsonObject.optString("mode","0");

                                                            // Launched the same way as the other branch: view
                                                            // intent, explicit package, instance context.
                                                            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                                                            intent.setPackage("com.autonavi.minimap");
                                                            mWXSDKInstance.getContext().startActivity(intent);
                                                        }else{
                                                            if (alertDialog!=null)
                                                                alertDialog.dismiss();
                                                        }
                                                    }
                                                });
                                                // Stores the dialog before showing it, so that the
                                                // listener can reach it through the field.
                                                alertDialog = builder.create();
                                                // Shows the picker and returns at once; the chosen
                                                // app is started later on the UI thread, when a row
                                                // is tapped.
                                                alertDialog.show();
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

            } catch (Exception e) {
                // Parse errors and thrown lookups end here and are logged with their stack trace;
                // nothing is reported back to the JavaScript caller.
                WXLogUtils.e("准备调起系统已安装的地图应用 ",e);
            }
        }
    }

    /**
     * Maps the numeric mode codes to the travel-mode words placed in the direction URI: "0"
     * driving, "1" transit, "2" walking, "3" riding. An empty or unknown value such as "5" falls
     * back to driving, so the URI always carries a valid mode.
     */
    final String convertBaiduMode(String mode){
        // openMap passes optString("mode",""), so a request without a mode arrives here empty and
        // gets driving.
        if (TextUtils.isEmpty(mode)){
            return "driving";
        }else if ("0".equals(mode)){
            return "driving";
        }else if ("3".equals(mode)){
            return "riding";
        }else if ("1".equals(mode)){
            return "transit";
        }else if ("2".equals(mode)){
            return "walking";
        }else{
            return "driving";
        }
    }

    /**
     * Asks the PackageManager whether the package is installed; the manifest's queries make the
     * map apps visible to it.
     */
    private boolean isInstallPackage(String packageName) {
        // Flag 0 asks for no extra package details; only whether the lookup succeeds matters.
        try {
            mWXSDKInstance.getContext().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            // NameNotFoundException means the package is not installed or not visible to this app,
            // so its row is left out of the picker.
            return false;
        }
    }


    /**
     * Resolves this app's visible label through its label resource and returns it for the route
     * URI path.
     */
    final String getAppName(Context ctx){
        String appName = null;
        try {
            PackageManager packageManager = ctx.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(ctx.getPackageName(), 0);
            // When the label is declared as a literal string rather than a resource, labelRes is 0
            // and getString throws, so the catch below returns null.
            appName = ctx.getResources().getString(packageInfo.applicationInfo.labelRes);
        }catch(Exception e){
            // Any failure is logged and swallowed, leaving appName null.
            WXLogUtils.e(WXMapNaviModule.class.getSimpleName(),e);
        }
        // Returns null rather than throwing, so building the route URI goes on even when the label
        // lookup fails.
        return appName;
    }
}
