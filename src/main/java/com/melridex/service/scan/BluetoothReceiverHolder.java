/*
 * Holds the shared BluetoothReceiver, which the JVM builds when this class is first loaded through
 * getInstance.
 */
package com.melridex.service.scan;

/**
 * 初始化单例
 */
class BluetoothReceiverHolder {
	final static BluetoothReceiver instance = new BluetoothReceiver();
}
