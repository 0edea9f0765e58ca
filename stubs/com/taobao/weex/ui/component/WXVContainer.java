package com.taobao.weex.ui.component;

/**
 * Stand-in for the Weex SDK (not served): the parent node type that components are built with.
 */
public class WXVContainer {
}
