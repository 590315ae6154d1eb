/*
 * Keeps the last size values in a ring buffer together with a running sum, so getValue needs only
 * one division.
 */
package com.melridex.motion.filter;

/**
 * 滑动平均: the mean of the last size values, or of all values while fewer have been added.
 */
public class MovingAverageFilter implements Filter {
    private final float[] values;
    private int count = 0;
    private int next = 0;
    private float sum = 0;

    public MovingAverageFilter(int size) {
        values = new float[size];
    }

    @Override
    public void add(float value) {
        // Once full, the oldest value leaves the sum as the new one takes its slot.
        if (count == values.length) {
            sum -= values[next];
        } else {
            count++;
        }
        values[next] = value;
        sum += value;
        // E.g. size 3 after adding 2, 4, 6 and 8: the 2 is dropped, sum becomes 18 and the mean 6.
        next = (next + 1) % values.length;
    }

    @Override
    public float getValue() {
        // Returns 0 before the first add, which avoids dividing by zero.
        return count == 0 ? 0 : sum / count;
    }
}
