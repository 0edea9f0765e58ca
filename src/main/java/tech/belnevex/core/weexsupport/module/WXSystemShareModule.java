package tech.belnevex.core.weexsupport.module;

import com.taobao.weex.common.WXModule;

/**
 * The "system-share" module.
 */
public class WXSystemShareModule extends WXModule {
}
