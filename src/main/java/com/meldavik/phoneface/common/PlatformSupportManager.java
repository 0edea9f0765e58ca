/*
 * Subclasses register implementation class names by minimum API level. build picks the class
 * registered at the highest level not above the running SDK_INT and creates it through its
 * no-argument constructor by reflection. It falls back to the default implementation when no level
 * qualifies or when creation fails.
 */
package com.meldavik.phoneface.common;

import android.os.Build;

import com.meldavik.utils.Logs;

import java.util.SortedMap;
import java.util.TreeMap;

/**
 * 按系统 API 版本选择实现类：取不高于当前版本的最高版本所登记的实现，否则用默认实现。
 */
public abstract class PlatformSupportManager<T> {
    private static final String TAG = PlatformSupportManager.class.getSimpleName();

    private final Class<T> managedInterface;
    private final T defaultImplementation;
    private final SortedMap<Integer, String> implementations = new TreeMap<>();

    protected PlatformSupportManager(Class<T> managedInterface, T defaultImplementation) {
        this.managedInterface = managedInterface;
        this.defaultImplementation = defaultImplementation;
    }

    protected final void addImplementationClass(int minVersion, String className) {
        // Registering the same level twice keeps the later class name.
        implementations.put(minVersion, className);
    }

    public final T build() {
        // headMap excludes its key, so adding 1 includes the current level. For example, on SDK 21
        // with entries 9 and 24, only 9 qualifies.
        SortedMap<Integer, String> available = implementations.headMap(Build.VERSION.SDK_INT + 1);
        if (available.isEmpty()) {
            return defaultImplementation;
        }
        String className = available.get(available.lastKey());
        try {
            return managedInterface.cast(Class.forName(className).getDeclaredConstructor().newInstance());
        } catch (ReflectiveOperationException e) {
            Logs.e(TAG, "不能创建 " + className + "：" + e);
            return defaultImplementation;
        }
    }
}
