package app.core;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Reports a shake when the buffered samples span at least 250 ms and at least 75% of them exceed
 * the threshold. Sample nodes are recycled through a pool so that sensor events do not allocate
 * once the pool is warm.
 */
public final class ShakeDetector implements SensorEventListener {
    public SensorManager sensorManager = null;
    public Sensor sensor = null;

    public interface ShakeListener {
        void onShake();
    }
    private final ShakeListener shakeListener;
    public ShakeDetector(ShakeListener shakeListener) {
        super();
        this.shakeListener = shakeListener;
    }
    /**
     * Threshold is in m/s². Gravity alone is about 9.8, so a resting device stays below it.
     */
    private int threshold = 13;
    static final class Sample {
        Sample next;
        long timestamp;
        boolean above;
    }
    static final class SamplePool {
        Sample head;
    }
    static final class SampleQueue {
        Sample head;
        Sample tail;
        int size, trueCount;
        final SamplePool pool = new SamplePool();
    }
    private final SampleQueue samples = new SampleQueue();
    public boolean startListening(SensorManager manager) {
        // A non-null sensor means this listener is already registered, so a second call must not
        // register it again.
        if (sensor != null) {
            // Already started! Nothing to do.
            return true;
        }

        sensor = manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor != null) {
            sensorManager = manager;
            manager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_FASTEST);
        }
        return sensor != null;
    }
    @Override
    public void onSensorChanged(SensorEvent se) {
        final float x = se.values[0];
        final float y = se.values[1];
        final float z = se.values[2];

        // Squared magnitude of the acceleration vector, compared against the squared threshold.
        final float magnitudeSquared = x * x + y * y + z * z;
        // Comparing squared values avoids a square root. With a threshold of 13 the cutoff is 169.
        final boolean moving = magnitudeSquared > threshold * threshold;
        final long timestamp = se.timestamp;
        final SampleQueue sampleQueue = samples;
        // SensorEvent timestamps are in nanoseconds, so this value is 500 ms.
        final long MAX_SAMPLE_INTERVAL = 500000000L;
        final long minTimestamp = timestamp - MAX_SAMPLE_INTERVAL;

        // Trim any samples older than MAX_SAMPLE_INTERVAL, but keep at least 4 samples in the
        // buffer. (ie, if it takes > 500 ms to get 4 samples, then include those older samples.)
        while (sampleQueue.size >= 4 && sampleQueue.head != null &&
                minTimestamp - sampleQueue.head.timestamp > 0L) {
            // Remove sample from head of queue and return to pool.
            final Sample oldest = sampleQueue.head;
            if (oldest.above) {
                sampleQueue.trueCount--;
            }
            sampleQueue.size--;
            sampleQueue.head = oldest.next;
            if (sampleQueue.head == null) {
                sampleQueue.tail = null;
            }

            final SamplePool pool = sampleQueue.pool;
            oldest.next = pool.head;
            pool.head = oldest;
        }

        // Add new sample to tail of queue, and re-use an object in the pool if available.
        final SamplePool pool = sampleQueue.pool;
        final Sample inserted;
        if (pool.head == null) {
            inserted = new Sample();
        } else {
            inserted = pool.head;
            pool.head = inserted.next;
        }
        inserted.timestamp = timestamp;
        inserted.above = moving;
        // A node taken from the pool still links to the old pool chain, so its next link must be
        // cleared.
        inserted.next = null;
        if (sampleQueue.tail != null) {
            sampleQueue.tail.next = inserted;
        }
        sampleQueue.tail = inserted;
        if (sampleQueue.head == null) {
            sampleQueue.head = inserted;
        }
        sampleQueue.size++;
        if (moving) {
            sampleQueue.trueCount++;
        }

        // Check if we should signal a shake: only if the samples span at least 250 ms and
        // at least 75% of them are "moving".
        final SampleQueue queue = samples;
        // (size >> 1) + (size >> 2) is about 75%, rounded down. For example, a size of 10 needs 5
        // + 2 = 7 moving samples.
        final boolean alertShake = queue.tail != null && queue.head != null &&
                queue.tail.timestamp - queue.head.timestamp >= 250000000L &&
                queue.trueCount >= (queue.size >> 1) + (queue.size >> 2);
        if (alertShake) {
            // Clear all samples
            while (queue.head != null) {
                final Sample sample = queue.head;
                queue.head = sample.next;
                sample.next = queue.pool.head;
                queue.pool.head = sample;
            }
            queue.tail = null;
            queue.size = queue.trueCount = 0;

            shakeListener.onShake();
        }
    }
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}
