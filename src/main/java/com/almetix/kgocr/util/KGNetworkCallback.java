package com.almetix.kgocr.util;

/**
 * Receives request outcomes; completed must be implemented, while failed does nothing unless
 * overridden.
 */
public abstract class KGNetworkCallback {
    public abstract void completed(String result);
    public void failed(int statusCode,String statusString){};
}
