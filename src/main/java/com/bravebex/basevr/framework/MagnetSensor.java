/*
 * Watches the magnetic field sensor for a brief swing away from the current reading and posts a
 * MagnetEvent on the default EventBus when it sees one. MagnetSensor runs a single MagnetDetector
 * on its own thread. That thread prepares a Looper, registers for readings at the fastest rate,
 * and then loops until stopped. Each non-zero reading goes into a 400 ms history, and detectShake
 * compares the newest reading with the readings before it.
 */
package com.bravebex.basevr.framework;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bravebex.basevr.events.MagnetEvent;

import de.greenrobot.event.EventBus;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;

class MagnetSensor {
    @Nullable
    private Thread thread;
    @NonNull
    private final MagnetDetector detector;

    MagnetSensor(Context context) {
        detector = new MagnetDetector(context);
    }

    void start() {
        // Stopping first ensures that only one thread and one listener registration exist at a
        // time, even though the same detector object is reused.
        stop();
        thread = new Thread(detector);
        thread.start();
    }

    void stop() {
        if (thread != null) {
            // If run has not yet reached its synchronized block, the interrupt makes it return
            // without registering. If it has, detector.stop unregisters the listener and quits the
            // looper. Both paths lock on the detector, so they cannot interleave.
            thread.interrupt();
            detector.stop();
        }
        thread = null;
    }

    private static class MagnetDetector implements SensorEventListener, Runnable {
        @Nullable
        private Looper looper;
        @NonNull
        private final SensorManager sensorManager;
        @NonNull
        private final Sensor sensor;
        @NonNull
        private EventBus eventBus;
        /**
         * This is scratch space reused by computeDistances; only the first three slots are
         * written.
         */
        float[] delta = new float[4];

        /**
         * This is the nanosecond timestamp of the last posted event, and it drives the 350 ms
         * cooldown.
         */
        private long lastEventTime = 0;
        private LinkedList<float[]> readings;
        private LinkedList<Long> timestamps;

        /**
         * These thresholds are compared with distances between field readings, which are in the
         * sensor's units (microtesla).
         */
        private static int minThreshold = 30;
        private static int maxThreshold = 60;

        MagnetDetector(Context context) {
            eventBus = EventBus.getDefault();

            readings = new LinkedList<>();
            timestamps = new LinkedList<>();

            sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        }

        private void addSample(float[] reading, long timestamp) {
            readings.add(reading);
            timestamps.add(timestamp);

            // Drop samples older than 400 ms, newer than the current one, or beyond 400 entries
            while (timestamps.get(0) < timestamp - 400000000 || timestamps.get(0) > timestamp || timestamps.size() > 400) {
                //Remove the oldest reading and timestamp
                readings.remove(0);
                timestamps.remove(0);
            }

            detectShake(timestamp);
        }

        private float minValue(float[] array) {
            float min = Float.POSITIVE_INFINITY;
            for (float value : array) {
                if (value < min) {
                    min = value;
                }
            }
            return min;
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
            //do nothing
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event.sensor.equals(sensor)) {
                // All-zero readings are skipped. The clone keeps each stored sample separate from
                // the event's own array.
                if (event.values[0] != 0 || event.values[1] != 0 || event.values[2] != 0) {
                    addSample(event.values.clone(), event.timestamp);
                }
            }
        }

        @Override
        public void run() {
            // The Looper is prepared before myLooper is called, so looper is non-null once
            // registration happens.
            Looper.prepare();
            synchronized (this) {
                // A stop() that came before this point has already interrupted this thread.
                if (Thread.currentThread().isInterrupted()) {
                    return;
                }
                looper = Looper.myLooper();

                sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_FASTEST);
            }

            // This call blocks until stop quits the looper.
            Looper.loop();
        }

        private void detectShake(long timestamp) {
            long longestWindowOfInterest = 350000000;// 350 ms in ns
            long window = 200000000;// 200 ms in ns

            // No event is posted within 350 ms of the previous one, and detection needs at least
            // two samples.
            if (timestamp - lastEventTime < longestWindowOfInterest || readings.size() < 2) {
                return;
            }

            float[] current = readings.getLast();
            // windowLocation becomes the index of the first sample less than 200 ms old. For
            // samples at -300, -250, -150, -50 and 0 ms, it is 2.
            int windowLocation = 0;

            //find the window of interest
            for (Long t : timestamps) {
                if (timestamp - t < window) {
                    break;
                }
                windowLocation++;
            }
            // no sample inside the window
            if (windowLocation == timestamps.size()) {
                windowLocation = 0;
            }

            float[] differences = new float[readings.size()];
            computeDistances(differences, current);

            // Samples before windowLocation are the older part and the rest are recent. An event
            // fires when some older reading lies within 30 of the current one and some recent
            // reading lies more than 60 away, for example an older distance of 10 and a recent
            // distance of 75. If windowLocation is 0, the older range is empty, min stays at
            // +infinity, and no event fires.
            float min = minValue(Arrays.copyOfRange(differences, 0, windowLocation));
            float max = maxValue(Arrays.copyOfRange(differences, windowLocation, readings.size()));

            if (min < minThreshold && max > maxThreshold) {
                lastEventTime = timestamp;
                eventBus.post(new MagnetEvent());
            }
        }

        /**
         * Each entry in differences is the Euclidean distance from that reading to current, in
         * list order; the caller sizes the array to readings.size().
         */
        private void computeDistances(float[] differences, float[] current) {
            int i = 0;
            for (float[] reading : readings) {
                //calculate the distance between current and reading
                delta[0] = reading[0] - current[0];
                delta[1] = reading[1] - current[1];
                delta[2] = reading[2] - current[2];

                differences[i] = (float) Math.sqrt(delta[0] * delta[0] + delta[1] * delta[1] + delta[2] * delta[2]);

                i++;
            }
        }

        private float maxValue(float[] array) {
            float max = Float.NEGATIVE_INFINITY;

            for (float value : array) {
                if (value > max) {
                    max = value;
                }
            }
            return max;
        }

        /**
         * This is synchronized with the registration block in run, so registering and
         * unregistering cannot overlap.
         */
        synchronized void stop() {
            sensorManager.unregisterListener(this);
            if (looper != null) {
                looper.quit();
                looper = null;
            }
        }
    }
}
