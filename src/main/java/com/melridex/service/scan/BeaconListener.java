package com.melridex.service.scan;

import java.util.List;

/**
 * 用于监听和上报扫描到的Beacon列表
 */
public interface BeaconListener {
    /**
     * 扫描到一些Beacon, 用于更新扫描列表或者上报扫描结果
     * @param beaconList 扫描到的Beacon列表
     */
    void onBeaconsScanned(List beaconList);
}
