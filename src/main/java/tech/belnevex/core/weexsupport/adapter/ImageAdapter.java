package tech.belnevex.core.weexsupport.adapter;

import com.taobao.weex.adapter.IWXImgLoaderAdapter;

/**
 * The app's image adapter for Weex.
 */
public class ImageAdapter implements IWXImgLoaderAdapter {
}
