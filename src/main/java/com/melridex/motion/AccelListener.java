/*
 * Turns each accelerometer event into one magnitude sample and adds it to the manager's shared
 * sample list. About once per wall-clock second it hands that batch to
 * MotionManager.analyzeSamples and pushes the result into the manager's ten-slot result queue. The
 * merge threshold depends on the screen state and on the hold state written by GravityListener.
 * Once the queue is full, it checks how many recent results were significant, and if enough were,
 * it stops measuring and reports state 4.
 */
package com.melridex.motion;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/**
 * 加速度传感器监听
 */
class AccelListener implements SensorEventListener {
    final MotionManager manager;

    AccelListener(MotionManager manager) {
        this.manager = manager;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float factor;
        int nQueueCount;
        int nSignificantCount;
        // 取三轴加速度平方和的平方根作为单值
        final double lastValue = Math.sqrt(event.values[0] * event.values[0] +
                event.values[1] * event.values[1] +
                event.values[2] * event.values[2]);
        // SensorEvent timestamps are in nanoseconds, so dividing by 1,000,000 gives milliseconds,
        // the unit analyzeSamples expects when it turns amplitude per interval into a per-second
        // rate.
        final AccelSample sample = new AccelSample((float) lastValue, event.timestamp / 1000000);
        manager.accelSamples.add(sample);

        long currentTimeMillis = System.currentTimeMillis();
        // Analysis is paced by wall-clock time, not event time; startMeasure resets lastTimeMs, so
        // the first batch spans a full second.
        if (currentTimeMillis - manager.lastTimeMs > 1000) { // 1s处理一次
            manager.lastTimeMs = currentTimeMillis;
            boolean screenOnNow = manager.powerManager.isScreenOn();
            int holdState = manager.holdState;

            manager.log.info("屏幕状态: " + "prev=" + manager.screenOn + " " + "current=" + screenOnNow + " 手持状态: " + holdState);
            // When the screen goes from on to off, results computed with the other threshold are
            // dropped, and the queue must refill before a decision.
            if (manager.screenOn && !screenOnNow) {
                manager.resultQueue.clear();
            }
            manager.screenOn = screenOnNow;

			/* 亮屏+手持状态时 0.05, 否则 0.01 */
            float threshold = 0.01f; // 过滤的阀值
            if (manager.screenOn && holdState == 1) {
                threshold = 0.05f;
            }

            //插入分析结果，back push
            manager.resultQueue.push(manager.analyzeSamples(manager.accelSamples, threshold));

            if (manager.resultQueue.isFull()) { // 当队列填满时(约10秒后)
                nQueueCount = manager.resultQueue.size();
                nSignificantCount = 0;

                ActivityResult result;
                // 遍历分析结果, 找到显著性的结果
                for (int i = 0; i < nQueueCount; i++) {
                    result = (ActivityResult) manager.resultQueue.peek(i);
                    if (result != null) {
                        if (result.peakCount > 10
                                && result.valleyCount > 10
                                && result.rate > 7) {
                            ++nSignificantCount;
                        }
                    }
                }

                // A null result (fewer than 10 samples that second) still counts in nQueueCount
                // but never as significant. With 10 results of which 9 qualify, factor is 0.9 and
                // driving is reported; with 7 it is 0.7 and nothing happens.
                factor = (float) nSignificantCount / nQueueCount;
                manager.log.info("nQueueCount = " + nQueueCount
                        + " nSignificantCount = " + nSignificantCount
                        + " factor = " + factor);
                if (factor > 0.8) {    //超过80%为显著的，就认定当前为开车状态
                    // stopMeasure unregisters both sensor listeners and releases the wake lock, so
                    // no more batches are analyzed once driving is reported.
                    manager.stopMeasure();
                    if (manager.stateListener != null) {
                        // 4 = 开车
                        manager.stateListener.onStateChanged(4,
                                manager.lastState);
                    }
                    manager.lastState = 4;
                }
            } else {
                manager.log.info("mAccelResultQueue.size() = " + manager.resultQueue.size());
            }
            // Clearing here, after each analysis, keeps every batch to the samples of roughly one
            // second.
            manager.accelSamples.clear();
        }
    }
}
