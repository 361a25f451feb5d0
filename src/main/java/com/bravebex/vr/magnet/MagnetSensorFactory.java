package com.bravebex.vr.magnet;

import android.content.Context;

public class MagnetSensorFactory {

    /**
     * Only one sensor ever exists; it keeps the context and callback from the first start call.
     */
    private static MagnetSensor sensor;

    public static void start(Context context, IMagnetEventCallback callbackMagnetEvent) {
        getSensor(context, callbackMagnetEvent).start();
    }

    public static void stop() {
        if (sensor != null) {
            sensor.stop();
        }
    }

    /**
     * Later calls ignore their context and callback once the sensor exists.
     */
    private static MagnetSensor getSensor(Context context, IMagnetEventCallback callbackMagnetEvent) {
        if (sensor == null) {
            sensor = new MagnetSensor(context, callbackMagnetEvent);
        }
        return sensor;
    }
}
