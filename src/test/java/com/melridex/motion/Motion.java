/*
 * Drives Robolectric's shadowed sensor manager and the motion SDK's notification class so tests
 * can play out phone movement step by step. addSensors must run before a MotionManager is built.
 * report delivers an activity and drains the main looper. accelWindows and gravity push events to
 * every registered sensor listener, and both share one timestamp counter.
 */
package com.melridex.motion;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import com.samsung.android.sdk.motion.SmotionActivityNotification;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/** Test driver of the motion stand-in and the phone's sensors. */
public final class Motion {
    /**
     * Nanosecond timestamp shared by both feeders. It only grows, by 20,000,000 per accelerometer
     * event and by 1 per gravity reading, so every event is later than the one before.
     */
    private static long sensorTime = 0;

    private static SensorManager sensors() {
        return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
    }

    /** Gives the phone an accelerometer and a gravity sensor (before MotionManager is made). */
    public static void addSensors() {
        shadowOf(sensors()).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(sensors()).addSensor(ShadowSensor.newInstance(Sensor.TYPE_GRAVITY));
    }

    /** The motion SDK reports an activity (1 still, 2 walk, 3 run, 4 vehicle). */
    public static void report(int status) {
        SmotionActivityNotification.deliver(new SmotionActivityNotification.Info(status, 100, System.currentTimeMillis()));
        // Drains the main looper so that whatever the delivery posted has run before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Feeds ten one-second accelerometer windows of 30 samples 20 ms apart, each closed at once
     * instead of after a second: a car's shaking (swing of 4 m/s²) or a phone at rest.
     */
    public static void accelWindows(MotionManager manager, boolean shaking) {
        Sensor accel = sensors().getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        for (int w = 0; w < 10; w++) {
            // k runs to 30, so 31 events go out per window; zeroing lastTimeMs before the last one
            // lets that event close the window at once.
            for (int k = 0; k <= 30; k++) {
                if (k == 30) {
                    manager.lastTimeMs = 0;
                }
                // Shaking alternates 11.8 and 7.8 on z, while at rest z stays 9.8, so that window
                // shows no swing.
                float z = shaking ? 9.8f + (k % 2 == 0 ? 2f : -2f) : 9.8f;
                sensorTime += 20000000L;
                shadowOf(sensors()).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                        .setSensor(accel).setValues(new float[] {0f, 0f, z}).setTimestamp(sensorTime).build(), accel);
            }
        }
    }

    /** Feeds the gravity sensor n readings. */
    public static void gravity(int n, float x, float y, float z) {
        Sensor sensor = sensors().getDefaultSensor(Sensor.TYPE_GRAVITY);
        for (int k = 0; k < n; k++) {
            shadowOf(sensors()).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(sensor).setValues(new float[] {x, y, z}).setTimestamp(++sensorTime).build(), sensor);
        }
    }
}
