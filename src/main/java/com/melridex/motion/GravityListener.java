/*
 * Runs each gravity axis through the manager's per-axis filters and reads back the smoothed
 * values. It sets the manager's hold state to 1 when the y-z magnitude exceeds 8 and neither y nor
 * z is at or below -5.
 */
package com.melridex.motion;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/**
 * 重力传感器的监听
 */
class GravityListener implements SensorEventListener {
    final MotionManager manager;

    GravityListener(MotionManager manager) {
        this.manager = manager;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {

        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];

        manager.xFilter.add(x);
        manager.yFilter.add(y);
        manager.zFilter.add(z);

        x = manager.xFilter.getValue();
        y = manager.yFilter.getValue();
        z = manager.zFilter.getValue();
        final float yzMagnitude = (float) Math.sqrt(y * y + z * z);
        int holdState;
        // Example: y=9 and z=2 give sqrt(85)≈9.2, so holdState becomes 1; y=2 and z=-9 have the
        // same magnitude but fail the z bound.
        if (yzMagnitude > 8 && y > -5 && z > -5) {
            holdState = 1;
        } else {
            holdState = 0;
        }
        manager.holdState = holdState;
    }
}
