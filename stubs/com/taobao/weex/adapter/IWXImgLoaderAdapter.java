package com.taobao.weex.adapter;

/**
 * Stand-in for the Weex SDK's image adapter, which is not served. The stand-in renders no page,
 * so it loads no image through the adapter: the type only carries the app's choice.
 */
public interface IWXImgLoaderAdapter {
}
