package tech.belnevex.core.weexsupport.module;

import com.taobao.weex.common.WXModule;

/**
 * The "qr-code" module.
 */
public class WXQRModule extends WXModule {
}
