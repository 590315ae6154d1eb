package com.melridex.mbsmap;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/**
 * Represents a task that sets the azimuth on the compass when a sensor changes.
 */
class CompassSensorListener implements SensorEventListener {
    final CompassView compass;

    CompassSensorListener(CompassView compass) {
        this.compass = compass;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // values[0] is the azimuth in degrees. It is negated, then normalized, so 90 becomes 270.
        float azimuth = event.values[0] * -1;
        //对顺时针角度进行归一化
        compass.targetAngle = compass.normalizeAngle(azimuth);
    }

}
