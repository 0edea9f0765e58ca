/*
 * Runs the inherited startup first, then registers three native modules with the Weex engine under
 * the names Weex pages use to reach them.
 */
package com.melvitix.dev.sanyibank;

import com.melvitix.dev.sanyibank.module.AlmeTixOCRModule;
import com.melvitix.dev.sanyibank.module.LocationModule;
import com.melvitix.dev.sanyibank.module.OCRModule;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.common.WXException;

import tech.belnevex.core.DefaultApplication;

/**
 * 应用入口：在框架初始化之后注册应用自己的 Weex 模块
 */
public class SanyiBankApplication extends DefaultApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            WXSDKEngine.registerModule("almetix-ocr", AlmeTixOCRModule.class);
            WXSDKEngine.registerModule("location", LocationModule.class);
            WXSDKEngine.registerModule("ocr", OCRModule.class);
        } catch (WXException e) {
            e.printStackTrace();
        }
    }
}
