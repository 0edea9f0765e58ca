package com.taobao.weex.ui.component;

import android.content.Context;
import android.view.View;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.dom.WXDomObject;

/**
 * Stand-in for the Weex SDK (not served): the base of a component. WXSDKInstance creates its host
 * view and calls onRenderFinish; the page adds events and sets props by name.
 */
public abstract class WXComponent<T extends View> {
    private final WXSDKInstance instance;
    private final WXDomObject domObject;
    private T hostView;

    /**
     * This stub ignores parent, unlike Weex, whose component keeps it.
     */
    public WXComponent(WXSDKInstance instance, WXDomObject dom, WXVContainer parent) {
        this.instance = instance;
        this.domObject = dom;
    }

    protected abstract T initComponentHostView(Context context);

    public void createView() {
        hostView = initComponentHostView(instance.getContext());
    }

    public T getHostView() {
        return hostView;
    }

    public void onRenderFinish(int type) {
    }

    /** A page listens for event; the stand-in's components fire to the instance's listener anyway. */
    public void addEvent(String event) {
    }

    public WXSDKInstance getInstance() {
        return instance;
    }

    public String getRef() {
        return domObject.getRef();
    }
}
