package tech.belnevex.core.weexsupport.adapter;

import com.taobao.weex.adapter.IWXHttpAdapter;

/**
 * The app's network adapter for Weex.
 */
public class HttpAdapter implements IWXHttpAdapter {
}
