package com.taobao.weex.bridge;

/**
 * Stand-in for the Weex SDK (not served): the page's callback. invoke answers once;
 * invokeAndKeepAlive answers and keeps the callback for more.
 */
public interface JSCallback {
    void invoke(Object data);

    void invokeAndKeepAlive(Object data);
}
