/*
 * Registers one listener with the device's default sensor for each of four types at game rate.
 * Types the device lacks are skipped. Unregistering removes the listener from all its sensors at
 * once.
 */
package com.almetix.kgocr.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 活体检测用到的传感器：加速度、磁场、旋转矢量和重力
 */
public class KGSensorManager {
    private static final int[] SENSOR_TYPES = {Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD,
            Sensor.TYPE_ROTATION_VECTOR, Sensor.TYPE_GRAVITY};
    private final SensorManager sensorManager;

    public KGSensorManager(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void registerListener(SensorEventListener listener) {
        for (int type : SENSOR_TYPES) {
            Sensor sensor = sensorManager.getDefaultSensor(type);
            // getDefaultSensor returns null when the device has no sensor of that type.
            if (sensor != null) {
                sensorManager.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_GAME);
            }
        }
    }

    public void unregisterListener(SensorEventListener listener) {
        // The one-argument form unregisters the listener from every sensor it was registered with.
        sensorManager.unregisterListener(listener);
    }
}
