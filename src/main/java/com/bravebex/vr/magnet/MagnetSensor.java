/*
 * Watches magnetic-field readings for a quick jump and calls a callback when one occurs.
 * MagnetSensor runs a MagnetDetector on its own thread, which prepares a Looper, registers for the
 * fastest magnetometer updates and then loops. stop interrupts that thread and has the detector
 * unregister and quit its looper. start calls stop first, so an earlier run is shut down before a
 * new thread is launched.
 */
package com.bravebex.vr.magnet;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Looper;

import java.util.Arrays;
import java.util.LinkedList;

class MagnetSensor {
    private Thread thread;
    private final MagnetDetector detector;

    MagnetSensor(final Context context, IMagnetEventCallback callbackMagnetEvent) {
        detector = new MagnetDetector(context, callbackMagnetEvent);
    }

    void start() {
        stop();
        thread = new Thread(detector);
        thread.start();
    }

    void stop() {
        if (thread != null) {
            thread.interrupt();
            detector.stop();
        }
        thread = null;
    }

    private static class MagnetDetector implements Runnable, SensorEventListener {
        /**
         * Times are nanoseconds, matching SensorEvent timestamps: 0.2 s segment, 0.4 s window,
         * 0.35 s quiet period; NS_MAX_SAMPLES caps the sample count.
         */
        private static final long NS_SEGMENT_SIZE = 200_000_000, NS_WINDOW_SIZE = 400_000_000, NS_MAX_SAMPLES = 400, NS_WAIT_TIME = 350_000_000;

        private final SensorManager sensorManager;
        private final Sensor magnetometer;
        private Looper looper;

        /**
         * These are thresholds on field distances, not times: an event needs an older distance
         * below 30 and a recent one above 60.
         */
        private static int maxTime = 60;
        private static int minTime = 30;

        private LinkedList<float[]> sensorData;
        private LinkedList<Long> sensorTimes;
        /**
         * Scratch vector reused by computeOffsets; only its first three entries are written.
         */
        float[] offset = new float[4];

        /**
         * Timestamp of the last fired event; evaluation is skipped for 0.35 s after it.
         */
        private long lastTime = 0;
        private IMagnetEventCallback callbackMagnetEvent;

        MagnetDetector(Context context, IMagnetEventCallback callbackMagnetEvent) {
            sensorData = new LinkedList<>();
            sensorTimes = new LinkedList<>();
            sensorManager = ((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
            magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
            this.callbackMagnetEvent = callbackMagnetEvent;
        }

        private void update(float[] values, long timestamp) {
            sensorData.add(values);
            sensorTimes.add(timestamp);

            // Drops samples older than 0.4 s before this one, samples stamped after it, and any
            // beyond 400. The new sample always passes these tests, so the lists never end up
            // empty.
            while (sensorTimes.get(0) < timestamp - NS_WINDOW_SIZE ||
                    sensorTimes.get(0) > timestamp ||
                    sensorTimes.size() > NS_MAX_SAMPLES) {
                sensorData.remove(0);
                sensorTimes.remove(0);
            }

            evaluateModel(timestamp);
        }

        // Fires when an older sample is close to the latest reading while a recent one is far from it
        private void evaluateModel(long timestamp) {
            // Skips during the quiet period and until two samples exist.
            if(timestamp - lastTime < NS_WAIT_TIME || sensorData.size() < 2)
                return;

            float[] baseData = sensorData.getLast();

            // Counts samples at least 0.2 s old. For samples at t-0.38, t-0.25, t-0.1 and t s, i
            // is 2, so two samples form the older part and two the recent part.
            int i = 0;
            for(long time : sensorTimes){
                if(timestamp - time < NS_SEGMENT_SIZE)
                    break;
                i++;
            }

            float[] offsets = new float[sensorData.size()];
            computeOffsets(offsets, baseData);

            // If no sample is old, i is 0 and min stays +infinity, so nothing fires. The recent
            // part always holds the latest sample, so max is finite. Example: an older distance of
            // 10 and a recent one of 80 give 10 < 30 and 80 > 60, so the event fires.
            float min = computeMinimum(Arrays.copyOfRange(offsets, 0, i));
            float max = computeMaximum(Arrays.copyOfRange(offsets, i, sensorData.size()));

            if(min < minTime && max > maxTime) {
                lastTime = timestamp;

                if(callbackMagnetEvent != null){
                    callbackMagnetEvent.call();
                }
            }
        }

        /**
         * Fills offsets with each sample's Euclidean x, y, z distance from the latest reading, in
         * the same order as sensorTimes.
         */
        private void computeOffsets(float[] offsets, float[] baseData) {
            int i = 0;
            for(float[] data : sensorData){
                offset[0] = data[0] - baseData[0];
                offset[1] = data[1] - baseData[1];
                offset[2] = data[2] - baseData[2];
                offsets[i++] = (float) Math.sqrt(offset[0] * offset[0] + offset[1] * offset[1] + offset[2] * offset[2]);
            }
        }

        private float computeMaximum(float[] arr) {
            float max = Float.NEGATIVE_INFINITY;
            for (float f : arr)
                if (f > max)
                    max = f;
            return max;
        }

        private float computeMinimum(float[] arr) {
            float min = Float.POSITIVE_INFINITY;
            for (float f : arr)
                if (f < min)
                    min = f;
            return min;
        }

        @Override
        public void onSensorChanged(SensorEvent sensorEvent) {
            if (sensorEvent.sensor.equals(magnetometer)) {
                // All-zero readings are ignored. The values are cloned so that each stored sample
                // keeps its own array.
                if (sensorEvent.values[0] != 0 ||
                        sensorEvent.values[1] != 0 ||
                        sensorEvent.values[2] != 0) {
                    update(sensorEvent.values.clone(), sensorEvent.timestamp);
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int i) {

        }

        @Override
        public void run() {
            Looper.prepare();
            // Shares the detector's lock with stop(), so setting the looper and registering cannot
            // interleave with an unregister and quit.
            synchronized (this) {
                // A stop() that came before this point has already interrupted this thread.
                if (Thread.currentThread().isInterrupted()) {
                    return;
                }
                looper = Looper.myLooper();
                sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_FASTEST);
            }
            // Blocks until stop() quits the looper; the thread then ends.
            Looper.loop();
        }

        synchronized void stop() {
            // Unregisters first so that no further readings reach the window.
            sensorManager.unregisterListener(this);

            // looper is still null if stop() runs before run() has prepared it; that thread was
            // interrupted and returns without looping.
            if (looper != null) {
                looper.quit();
                looper = null;
            }
        }
    }
}
