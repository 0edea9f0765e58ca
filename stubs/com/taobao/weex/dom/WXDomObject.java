package com.taobao.weex.dom;

/**
 * Stand-in for the Weex SDK (not served): a page node, known by its ref.
 */
public class WXDomObject {
    private final String ref;

    public WXDomObject(String ref) {
        this.ref = ref;
    }

    public String getRef() {
        return ref;
    }
}
