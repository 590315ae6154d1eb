/*
 * Checks the states MotionManager reports to its listener, fed through the Motion driver: a drive
 * counts only with accelerometer shaking, running reads as walking, and holdState follows gravity.
 */
package com.melridex.motion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MotionManagerTest {
    private final List<String> changes = new ArrayList<String>();
    private MotionManager manager;

    @Before
    public void setUp() {
        Motion.addSensors();
        manager = new MotionManager(RuntimeEnvironment.getApplication());
        manager.setStateListener(new StateListener() {
            @Override
            public void onStateChanged(int state, int lastState) {
                // Records each change as lastState>state; the first change shows -1 as the state
                // before any report.
                changes.add(lastState + ">" + state);
            }
        });
        assertTrue(manager.start());
    }

    @After
    public void tearDown() {
        manager.stop();
    }

    @Test
    public void drivingIsReportedOnlyOnceTheAccelerometerConfirmsIt() {
        Motion.report(1);
        Motion.report(4);
        // A calm accelerometer leaves the reported drive unconfirmed, so no 1>4 change appears
        // yet.
        Motion.accelWindows(manager, false);
        assertEquals("[-1>1]", changes.toString());

        Motion.report(4);
        Motion.accelWindows(manager, true);
        assertEquals("[-1>1, 1>4]", changes.toString());
    }

    @Test
    public void runningCountsAsWalkingAndRepeatsAreDropped() {
        Motion.report(2);
        Motion.report(3);
        Motion.report(1);
        // Running right after walking adds no entry, so 2, then 3, then 1 yields only two changes.
        assertEquals("[-1>2, 2>1]", changes.toString());
    }

    @Test
    public void holdStateFollowsTheMeanOfTheLastEightGravityReadings() {
        Motion.report(4);
        Motion.gravity(8, 0f, 9.8f, 0f);
        assertEquals(1, manager.holdState);
        // The mean of the last 8 readings: one flat reading still leaves the phone held.
        Motion.gravity(1, 9.8f, 0f, 0f);
        assertEquals(1, manager.holdState);
        // Now all eight latest readings are flat, with mean (9.8, 0, 0), so holdState drops to 0;
        // after the single flat reading the mean was (1.225, 8.575, 0).
        Motion.gravity(7, 9.8f, 0f, 0f);
        assertEquals(0, manager.holdState);
    }
}
