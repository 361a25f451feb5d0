/*
 * Holds one lazily created MagnetSensor; the context is used only on the first start, and stop
 * does nothing before any start.
 */
package com.bravebex.basevr.framework;

import android.content.Context;

public class MagnetSensorFactory {
    private static MagnetSensor sensor;

    private static MagnetSensor getInstance(final Context context) {
        if (sensor == null) {
            sensor = new MagnetSensor(context);
        }
        return sensor;
    }

    public static void start(final Context context) {
        getInstance(context).start();
    }

    public static void stop() {
        if (sensor != null) {
            sensor.stop();
        }
    }
}
