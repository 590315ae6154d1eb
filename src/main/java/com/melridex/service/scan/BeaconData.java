package com.melridex.service.scan;

import android.bluetooth.BluetoothDevice;

/**
 * Beacon设备数据，包括信号强度、设备广播数据等
 */
public class BeaconData {
    /**
     * Plain holder with public fields. scanRecord keeps the array passed to the constructor,
     * without copying.
     */
    public BluetoothDevice device;
    public int rssi;
    public byte[] scanRecord;

    /**
     * 初始化构造函数
     * @param device 扫描到的设备
     * @param rssi 扫描到设备的信号强度
     * @param scanRecord 扫描到设备广播数据
     */
    public BeaconData(BluetoothDevice device, int rssi, byte[] scanRecord) {
        this.device = device;
        this.rssi = rssi;
        this.scanRecord = scanRecord;
    }
}
