/*
 * Keeps one process-wide map from string keys to arbitrary objects, created lazily by the first
 * getInstance call; getData and removeData return null for a missing key.
 */
package com.almetix.kgocr.util;

import java.util.HashMap;
import java.util.Map;

/**
 * IntentTransportData
 */
public class KGIntentTransportData {
    private static KGIntentTransportData instance;
    private Map<String,Object> dataMap = new HashMap<>();

    private KGIntentTransportData() {
    }

    public static KGIntentTransportData getInstance() {
        if (instance == null) {
            // The second null check inside the lock stops two threads that both saw null from each
            // creating an instance.
            synchronized (KGIntentTransportData.class) {
                if (instance == null) {
                    instance = new KGIntentTransportData();
                }
            }
        }
        return instance;
    }

    public Object getData(String key) {
        return dataMap.get(key) ;
    }

    public void putData(String key , Object obj) {
        if( dataMap != null ){
            dataMap.put(key,obj);
        }
    }

    public Object removeData(String key) {
        return dataMap.remove(key);
    }
}
