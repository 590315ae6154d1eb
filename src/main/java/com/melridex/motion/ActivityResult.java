/*
 * Holds one second's analysis: extrema counts, mean rate and mean amplitude, all read by
 * AccelListener's significance test.
 */
package com.melridex.motion;

class ActivityResult {
    final MotionManager manager;
    /** 波峰的个数 */
    int peakCount;
    /** 波谷的个数 */
    int valleyCount;
    /** 变化速率: 各次振幅除以相邻波谷间时间(秒)的平均值 */
    float rate;
    float avgAmplitude; // 平均振幅：波峰与较低波谷之差的绝对值的平均数

    ActivityResult(MotionManager manager) {
        this.manager = manager;
    }
}
