/*
 * Receives activity changes from the Samsung motion SDK and treats running as walking. Other
 * changes go straight to the state listener, but state 4 first starts accelerometer measurement so
 * that AccelListener can confirm driving before it is reported.
 */
package com.melridex.motion;

import com.samsung.android.sdk.motion.SmotionActivityNotification;

class ActivityChangeListener implements SmotionActivityNotification.ChangeListener {
    final MotionManager manager;

    ActivityChangeListener(MotionManager manager) {
        this.manager = manager;
    }

    @Override
    public void onChanged(SmotionActivityNotification.Info info) {

        manager.log.info("SmotionActivityNotification ++++  getAccuracy = " + info.getAccuracy()
                + " getTimeStamp = " + info.getTimeStamp());

        int currentState = info.getStatus();
        if (currentState == 3) {
            manager.log.warn("重定向跑步状态!");
            currentState = 2; // 把跑步状态(3)也设置为 走路(2)
        }
        // Any measurement in progress stops first. A repeated state 4 therefore just ends
        // measuring, while a new state 4 restarts it with an empty sample list and queue.
        manager.stopMeasure();

        if (currentState == manager.lastState) {
            manager.log.warn("过滤掉相同的状态: " + MotionManager.activityName(currentState));
            return;

        } else if (currentState == 4) {
            // 当前想进入开车状态，应该先进行测量，成功之后再告诉用户这个状态
            manager.startMeasure();
            return;
        }

        if (manager.stateListener != null) {
            manager.stateListener.onStateChanged(currentState, manager.lastState);
        }
        manager.lastState = currentState;
    }
}
