package com.melridex.motion.filter;

/**
 * 传感器数值的过滤器
 */
public interface Filter {
    /**
     * 加入一个新值
     */
    void add(float value);

    /**
     * 过滤后的值
     */
    float getValue();
}
