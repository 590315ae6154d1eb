/*
 * Runs on the compass's handler every 20 ms while the compass is not paused, easing currentAngle
 * toward targetAngle the shorter way round and asking the view to redraw. Each run reposts the
 * compass's rotateTask, so the loop stops only once paused is set.
 */
package com.melridex.mbsmap;

/**
 * Represents a task that updates the associated compass instance to face toward its target angle.
 */
class CompassRotationTask implements Runnable {
    final CompassView compass;

    CompassRotationTask(CompassView compass) {
        this.compass = compass;
    }

    @Override
    public void run() {

        if (!compass.paused) {
            if (compass.currentAngle != compass.targetAngle) {
                float adjustedTarget;
                // Picks the copy of the target within 180 degrees of currentAngle: current 350 and
                // target 10 give 10 - 350 = -340, so the adjusted target is 370, a 20-degree step
                // forward rather than 340 back.
                if (compass.targetAngle - compass.currentAngle > 180) {
                    adjustedTarget = compass.targetAngle - 360;
                } else if (compass.targetAngle - compass.currentAngle < -180) {
                    adjustedTarget = compass.targetAngle + 360;
                } else {
                    adjustedTarget = compass.targetAngle;
                }
                float diff = (adjustedTarget - compass.currentAngle);
                if (Math.abs(diff) > 1) {
                    diff = (diff > 0) ? 1 : -1;
                }
                // Example: a 20-degree gap clamps diff to 1, so the input is 0.3; the default
                // AccelerateInterpolator returns 0.09, and the angle moves 1.8 degrees before
                // normalizeAngle wraps it into 0..360.
                compass.currentAngle =
                            compass.normalizeAngle(compass.currentAngle
                                    + (compass.interpolator.getInterpolation(Math.abs(diff) > 1 ? 0.4f : 0.3f) * (adjustedTarget - compass.currentAngle)));
                compass.updateAngle(compass.currentAngle);
            }
            // Reposted even when already on target, so new sensor targets are picked up until
            // paused.
            compass.handler.postDelayed(compass.rotateTask, 20);
        }
    } 

}
