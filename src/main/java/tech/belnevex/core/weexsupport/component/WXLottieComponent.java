/*
 * A Weex component whose native view is a LottieAnimationView; Weex calls initComponentHostView to
 * build that view for each component instance.
 */
package tech.belnevex.core.weexsupport.component;

import android.content.Context;
import android.support.annotation.NonNull;

import com.airbnb.lottie.LottieAnimationView;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXVContainer;

/**
 * The "weex-lottie" component, hosting a LottieAnimationView.
 */
public class WXLottieComponent extends WXComponent<LottieAnimationView> {
    public WXLottieComponent(WXSDKInstance instance, WXDomObject dom, WXVContainer parent) {
        super(instance, dom, parent);
    }

    @Override
    protected LottieAnimationView initComponentHostView(@NonNull Context context) {
        // A fresh view with no animation loaded, built on the context Weex supplies.
        return new LottieAnimationView(context);
    }
}
