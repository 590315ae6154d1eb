package com.melridex.service.scan;

/**
 * 监听蓝牙的开关事件
 */
public interface BluetoothStateListener {
    /**
     * 蓝牙已打开
     */
    void onBluetoothOn(String srcActivity);
    /**
     * 蓝牙已关闭
     */
    void onBluetoothOff(String srcActivity);
}
