package com.taobao.weex.common;

/**
 * Stand-in for the Weex SDK (not served): a registration failure.
 */
public class WXException extends Exception {
    public WXException(String message) {
        super(message);
    }
}
