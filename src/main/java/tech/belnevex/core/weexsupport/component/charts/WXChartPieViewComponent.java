/*
 * Exposes PieChartView to Weex pages as a component that parses string attributes and forwards
 * them to the host view. The data attribute is a JSON array of objects with percent and color.
 * Valid entries become chart items, after which the view is given the list and asked to redraw.
 * onRenderFinish asks again, and with animation enabled each request rebuilds the animator, so the
 * animation restarts there.
 */
package tech.belnevex.core.weexsupport.component.charts;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;
import com.taobao.weex.utils.WXLogUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import tech.belnevex.core.weexsupport.util.ColorFormat;

public class WXChartPieViewComponent extends WXComponent<PieChartView> {

    public WXChartPieViewComponent(WXSDKInstance instance, WXDomObject dom, WXVContainer parent) {
        super(instance, dom, parent);
    }

    /**
     * A fresh view has animation off, a 2000 ms duration, Linear type and ratio 0.5 until
     * attributes change them.
     */
    @Override
    protected PieChartView initComponentHostView(@NonNull Context context) {
        PieChartView pieChartView = new PieChartView(context);
        return pieChartView;
    }

    @Override
    public void onRenderFinish(int pageHeight) {
        super.onRenderFinish(pageHeight);
        // Triggers the first draw or animation once the page has rendered.
        if (getHostView() != null) {
            getHostView().invalidateView();
        }
    }


    /**
     * 是否开启动画
     *
     * @param animEnable
     */
    @WXComponentProp(name = "animEnable")
    public void setAnimEnable(String animEnable) {
        // Boolean.parseBoolean yields true only for "true" in any letter case; any other non-empty
        // text turns animation off.
        if (!TextUtils.isEmpty(animEnable) && getHostView() != null) {
            getHostView().setAnimationEnable(Boolean.parseBoolean(animEnable.trim()));
        }
    }

    /**
     * 设置动画时长ms
     *
     * @param animDuration
     */
    @WXComponentProp(name = "animDuration")
    public void setAnimDuration(String animDuration) {
        // The value is milliseconds and is applied only to the next animator built.
        if (!TextUtils.isEmpty(animDuration) && getHostView() != null) {
            getHostView().setAnimDuration(Integer.parseInt(animDuration));
        }
    }


    /**
     * 中心圆弧所占大小比例
     *
     * @param ratio
     */
    @WXComponentProp(name = "ratio")
    public void setRatio(String ratio) {
        // Takes effect only at the next size change of the view.
        if (!TextUtils.isEmpty(ratio) && getHostView() != null) {
            getHostView().setRatio(Float.parseFloat(ratio));
        }
    }


    /**
     * 设置数据源
     * [{'percent':'0.11','color':'#546609'},{'percent':'0.11','color':'#445400'},{'percent':'0.11','color':'#436605'},{'percent':'0.41','color':'#644602'},{'percent':'0.1','color':'#547609'}]
     * @param data
     */
    @WXComponentProp(name = "data")
    public void setData(String data) {

        // Any exception thrown while parsing, such as a percent that is not a number, aborts the
        // whole array and keeps the view's previous data.
        try {
            if (!TextUtils.isEmpty(data)) {
                JSONArray jsonArray = new JSONArray(data);
                if (jsonArray != null) {
                    ArrayList<PieChartItem> items = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        if (jsonObject == null) {
                            WXLogUtils.d("饼状图数据为空，执行跳过忽略本条数据，数据项位置:" + i);
                            continue;
                        }
                        // Entries missing a required key are logged and skipped individually; the
                        // rest are still used.
                        if (!jsonObject.has("color")) {
                            WXLogUtils.d("饼状图数据项:" + i + " ，没有属性color,执行跳过忽略本条数据");
                            continue;
                        }
                        if (!jsonObject.has("percent")) {
                            WXLogUtils.d("饼状图数据项:" + i + " ，没有属性percent,执行跳过忽略本条数据");
                            continue;
                        }
                        // 验证颜色合法性
                        boolean colorOk = ColorFormat.isValidColor(jsonObject.getString("color"));
                        if (!colorOk) {
                            WXLogUtils.d("饼状图数据项:" + i + " ，color属性:" + jsonObject.getString("color") + " 配置错误,,正确格式如：#5f5f5f,执行跳过忽略本条数据");
                            continue;
                        }
                        PieChartItem pieChartItem = new PieChartItem();
                        // Percent is read as a string and parsed, so both 0.11 and "0.11" are
                        // accepted.
                        pieChartItem.setPercent(Float.parseFloat(jsonObject.getString("percent")));
                        pieChartItem.setColor(Color.parseColor(jsonObject.getString("color")));
                        items.add(pieChartItem);
                    }
                    // Handing over the list recomputes angles, and the redraw request starts the
                    // animation if enabled.
                    if (getHostView() != null) {
                        getHostView().setData(items);
                        getHostView().invalidateView();
                    }
                }
            }
        } catch (Exception e) {
            // Failures are only printed; nothing is reported back to the page.
            e.printStackTrace();
        }
    }

}
