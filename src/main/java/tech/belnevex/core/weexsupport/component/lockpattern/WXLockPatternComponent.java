/*
 * Wraps a LockPatternView as a Weex component and bridges it to JS. Once rendering finishes, a
 * listener turns each drawn pattern into a string of cell indexes. That string is sent to JS as an
 * "onComplete" event, but only if addEvent saw that event name first. The props pass colors, line
 * width, stealth mode, ratio and preselected cells to the view, and only when it already exists.
 * The JS methods clear and error reset the drawing; error shows the error state for 1500 ms, then
 * runs clear.
 */
package tech.belnevex.core.weexsupport.component.lockpattern;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;
import com.taobao.weex.utils.WXLogUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tech.belnevex.core.weexsupport.util.ColorFormat;

public class WXLockPatternComponent extends WXComponent<LockPatternView> {
    /** Fire event when the user finish pattern. */
    boolean onComplete = false;
    public WXLockPatternComponent(WXSDKInstance instance, WXDomObject dom, WXVContainer parent) {
        super(instance, dom, parent);
    }


    @Override
    protected LockPatternView initComponentHostView(@NonNull Context context) {
        return new LockPatternView(context);
    }

    /**
     * On render finish
     *
     * @param type finish type
     */
    @Override
    public void onRenderFinish(int type) {
        super.onRenderFinish(type);
        // The listener is attached only when the host view already exists at render finish;
        // otherwise no pattern events are ever delivered.
        if (getHostView() != null) {
            getHostView().invalidateView();
            getHostView().setOnPatternListener(new LockPatternView.OnPatternListener() {
                @Override
                public void onPatternStart() {
                    // Drops a clear posted by clear() with a 500 ms delay, so a pattern started
                    // inside that window is not wiped, then returns the view to default mode.
                    getHostView().removePostClearPatternRunnable();
                    getHostView().setPattern(LockPatternView.DisplayMode.DEFAULT);
                }

                @Override
                public void onPatternComplete(List<LockPatternView.Cell> pattern) {
                    if (pattern != null) {
                        // Indexes are appended with no separator, so cells with indexes 1, 2 and 5
                        // give "125"; an empty list gives "".
                        StringBuffer inputPattern = new StringBuffer();
                        for (int i=0; i<pattern.size(); i++) {
                            inputPattern.append(pattern.get(i).getIndex());
                        }
                        // A null pattern fires nothing; otherwise the event goes out only if JS
                        // registered onComplete.
                        if (onComplete) {
                            fireEvent("onComplete", inputPattern.toString());
                        }
                    }


                }
            });
        }
    }

    /**
     * 默认颜色
     */
    @WXComponentProp(name = "normalColor")
    public void setNormalColor(String color) {
        // Null or empty values are ignored, and an invalid format is logged and dropped. A value
        // set before the host view exists is not stored anywhere, so it is lost.
        if(!TextUtils.isEmpty(color)){
            // This runs before Color.parseColor, which throws IllegalArgumentException on text it
            // cannot parse.
            if(!ColorFormat.isValidColor(color)){
                WXLogUtils.d("normalColor:格式不正确");
                return;
            }
            if(getHostView() != null){
                getHostView().setDefaultColor(Color.parseColor(color));
            }
        }
    }

    /**
     * 被选中的颜色
     */
    @WXComponentProp(name = "selectColor")
    public void setSelectColor(String color){
        // Same rules as setNormalColor: empty is ignored, an invalid format is logged and dropped,
        // and nothing is kept without a host view.
        if(!TextUtils.isEmpty(color)){
            if(!ColorFormat.isValidColor(color)){
                WXLogUtils.d("selectColor:格式不正确");
                return;
            }
            if(getHostView() != null){
                getHostView().setSelectColor(Color.parseColor(color));
            }
        }
    }

    /**
     * 错误状态的颜色
     */
    @WXComponentProp(name = "errorColor")
    public void setErrorColor(String color){
        // Same checks as the other color props, applied to the color used in ERROR display mode.
        if(!TextUtils.isEmpty(color)){
            if(!ColorFormat.isValidColor(color)){
                WXLogUtils.d("errorColor:格式不正确");
                return;
            }
            if(getHostView() != null){
                getHostView().setErrorColor(Color.parseColor(color));
            }
        }
    }

    /**
     * 线的宽度
     */
    @WXComponentProp(name = "lineWidth")
    public void setLineWidth(String lineWidth){
        if(!TextUtils.isEmpty(lineWidth)){
            if(getHostView() != null){
                // Float.parseFloat takes plain numbers only: "4" becomes 4.0f, while "4px" throws
                // NumberFormatException.
                getHostView().setLineWidth(Float.parseFloat(lineWidth));
            }
        }
    }

    /**
     * 是否为隐身模式
     */
    @WXComponentProp(name = "inStealthMode")
    public void setInStealthMode(String inStealthMode){
        if(!TextUtils.isEmpty(inStealthMode)){
            if(getHostView() != null){
                // After trimming, only "true" in any letter case gives true; "1" or "yes" gives
                // false.
                getHostView().setInStealthMode(Boolean.parseBoolean(inStealthMode.trim()));
            }
        }
    }

    /**
     * 设置比例
     */
    @WXComponentProp(name = "ratio")
    public void setRatio(String ratio){
        if(!TextUtils.isEmpty(ratio)){
            if(getHostView() != null){
                // Parsed the same way as lineWidth, so a non-numeric value throws
                // NumberFormatException.
                getHostView().setRatio(Float.parseFloat(ratio));
            }
        }
    }

    /**
     * 设置默认的手势密码，反显密码
     */
    @WXComponentProp(name = "defaultSelected")
    public void setDefaultSelected(String defaultSelected){
        if(!TextUtils.isEmpty(defaultSelected)){
            if(getHostView() != null){
                // The string is passed to the view unparsed; its format is whatever
                // setDefaultSelectedCell expects.
                getHostView().setDefaultSelectedCell(defaultSelected);
            }
        }
    }

    /**
     * Clear the view
     */
    @JSMethod
    public void clear() {
        if (getHostView() != null) {
            // Schedules a clear after 500 ms and switches to default mode at once; onPatternStart
            // cancels that pending clear.
            getHostView().postClearPatternRunnable(500);
            getHostView().setPattern(LockPatternView.DisplayMode.DEFAULT);
        }
    }

    /**
     * Clear view while error occur
     */
    @JSMethod
    public void error() {
        if (getHostView() != null) {
            getHostView().setPattern(LockPatternView.DisplayMode.ERROR);

            // The Handler binds to the calling thread's looper, which is the UI thread because
            // @JSMethod defaults to uiThread = true. The pattern is therefore fully cleared about
            // 1500 + 500 = 2000 ms after error().
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    clear();
                }
            }, 1500);
        }
    }


    /**
     * 添加事件
     * @param event
     */
    @Override
    public void addEvent(String event) {
        // Registration only counts when the host view exists. Event names other than "onComplete"
        // are not recorded.
        if(getHostView() != null){
            if (!TextUtils.isEmpty(event)) {
                if (event.equals("onComplete")) {
                    onComplete = true;
                }
            }
        }

    }

    /**
     * Fire the event.
     *
     * @param eventType The type of event to occur.
     * @param result    The data to be describled.
     */
    private void fireEvent(String eventType, String result) {
        if (eventType != null) {
            Map<String, Object> eventResult;
            // The payload is a single entry, {"text": pattern}, sent to this component's ref.
            eventResult = new HashMap<>(2);
            eventResult.put("text", result);
            getInstance().fireEvent(getRef(), eventType, eventResult);
        }
    }
}
