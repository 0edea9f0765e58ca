package com.taobao.weex;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Weex SDK's page instance (not served; it runs no JS and renders no page). It
 * plays the host's part that a page would use: modules are called by registered name and method
 * name, components are created by registered type with their props set by name, and events that a
 * component fires reach the listener that the caller sets. The activity's results, permission
 * results, pause and destroy are passed on to the module instances it created.
 */
public class WXSDKInstance {
    public interface OnEventListener {
        void onEvent(String ref, String type, Map<String, Object> data);
    }

    private final Context context;
    private final Map<String, WXModule> modules = new LinkedHashMap<>();
    private final List<WXComponent> components = new ArrayList<>();
    private ViewGroup renderContainer;
    private OnEventListener eventListener;
    private String bundleUrl;

    public WXSDKInstance(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void setRenderContainer(ViewGroup container) {
        renderContainer = container;
    }

    /** Takes the page's url; the stand-in has no JS engine, so nothing is rendered from it. */
    public void render(String url) {
        bundleUrl = url;
    }

    public String getBundleUrl() {
        return bundleUrl;
    }

    public void setOnEventListener(OnEventListener listener) {
        eventListener = listener;
    }

    /**
     * This stub hands the event only to the listener set here and drops it when none is set,
     * unlike Weex, which sends it to the page's script.
     */
    public void fireEvent(String ref, String type, Map<String, Object> data) {
        if (eventListener != null) {
            eventListener.onEvent(ref, type, data);
        }
    }

    /** Calls the module's @JSMethod by name, on the one module instance this page has of it. */
    public Object callModule(String name, String method, Object... args) throws Exception {
        WXModule module = modules.get(name);
        if (module == null) {
            Class<? extends WXModule> moduleClass = WXSDKEngine.getModuleClass(name);
            if (moduleClass == null) {
                throw new IllegalArgumentException("No module " + name);
            }
            module = moduleClass.getDeclaredConstructor().newInstance();
            module.mWXSDKInstance = this;
            modules.put(name, module);
        }
        return invoke(module, method, args);
    }

    /** Creates a component of a registered type with its host view, shown in the render container. */
    public WXComponent createComponent(String type, String ref) throws Exception {
        Class<? extends WXComponent> componentClass = WXSDKEngine.getComponentClass(type);
        if (componentClass == null) {
            throw new IllegalArgumentException("No component " + type);
        }
        WXComponent component = componentClass.getConstructor(WXSDKInstance.class, WXDomObject.class,
                WXVContainer.class).newInstance(this, new WXDomObject(ref), null);
        component.createView();
        if (renderContainer != null) {
            renderContainer.addView(component.getHostView());
        }
        components.add(component);
        return component;
    }

    /** Sets a component's attribute through its @WXComponentProp setter. */
    public void setComponentProp(WXComponent component, String name, String value) throws Exception {
        for (Method m : component.getClass().getMethods()) {
            WXComponentProp prop = m.getAnnotation(WXComponentProp.class);
            if (prop != null && prop.name().equals(name)) {
                m.invoke(component, value);
                return;
            }
        }
        throw new IllegalArgumentException("No prop " + name);
    }

    /** Calls a component's @JSMethod by name. */
    public Object callComponent(WXComponent component, String method, Object... args) throws Exception {
        return invoke(component, method, args);
    }

    /** Tells every component that the page has been laid out. */
    public void onRenderFinish() {
        for (WXComponent component : components) {
            component.onRenderFinish(0);
        }
    }

    private static Object invoke(Object target, String method, Object[] args) throws Exception {
        for (Method m : target.getClass().getMethods()) {
            if (m.getName().equals(method) && m.isAnnotationPresent(JSMethod.class) && m.getParameterCount() == args.length) {
                return m.invoke(target, args);
            }
        }
        throw new IllegalArgumentException("No method " + method);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (WXModule module : modules.values()) {
            module.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (WXModule module : modules.values()) {
            module.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public void onActivityPause() {
        for (WXModule module : modules.values()) {
            module.onActivityPause();
        }
    }

    public void onActivityDestroy() {
        for (WXModule module : modules.values()) {
            module.onActivityDestroy();
        }
    }
}
