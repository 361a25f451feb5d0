package com.bravebex.vr.magnet;

import android.content.Context;

public class MagnetSensorFactory {

    /**
     * Only one sensor exists at a time; it is replaced when start is called with a different callback.
     */
    private static MagnetSensor sensor;

    private static IMagnetEventCallback sensorCallback;

    public static void start(Context context, IMagnetEventCallback callbackMagnetEvent) {
        getSensor(context, callbackMagnetEvent).start();
    }

    public static void stop() {
        if (sensor != null) {
            sensor.stop();
        }
    }

    /**
     * Later calls with the same callback reuse the existing sensor; a different callback gets a new sensor.
     */
    private static MagnetSensor getSensor(Context context, IMagnetEventCallback callbackMagnetEvent) {
        if (sensor == null || sensorCallback != callbackMagnetEvent) {
            if (sensor != null) {
                sensor.stop();
            }
            sensor = new MagnetSensor(context, callbackMagnetEvent);
            sensorCallback = callbackMagnetEvent;
        }
        return sensor;
    }
}
