/*
 * Tracks Bluetooth on and off broadcasts and passes them to registered BluetoothStateListener
 * objects. One shared instance is reached through getInstance, backed by BluetoothReceiverHolder.
 * The on and off cases update the cached enabled flag and call every listener in registration
 * order, while the turning-on and turning-off cases only log. isEnabled asks the adapter directly
 * and overwrites the cached flag with its answer.
 */
package com.melridex.service.scan;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 监听蓝牙的开启和关闭
 */
public class BluetoothReceiver extends BroadcastReceiver {
	private String tag = "BluetoothReceiver";
	private boolean enabled = false;
	private BluetoothAdapter adapter;
	/**
	 * An ArrayList, so a listener added twice is called twice, and removeListener drops only its
	 * first entry.
	 */
	private List listeners;

	public static BluetoothReceiver getInstance() {
		return BluetoothReceiverHolder.instance;
	}

	/**
	 * 构造函数
	 */
	public BluetoothReceiver() {
		this.adapter = BluetoothAdapter.getDefaultAdapter();
		this.listeners = new ArrayList();
	}

	public void addListener(BluetoothStateListener listener) {
		this.listeners.add(listener);
	}

	public void removeListener(BluetoothStateListener listener) {
		if (this.listeners == null) {
			return;
		}

		this.listeners.remove(listener);
	}

	public boolean isEnabled() {
		if (adapter.isEnabled()) {
			this.enabled = true;
		} else {
			this.enabled = false;
		}
		return this.enabled;
	}

	/**
	 * 接收广播
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// A missing EXTRA_STATE reads as 0, which matches no case and falls through to default.
		int blueState = intent.getIntExtra(
				BluetoothAdapter.EXTRA_STATE, 0);
		switch (blueState) {
		case BluetoothAdapter.STATE_TURNING_ON:
			Log.i(tag, "blueState: STATE_TURNING_ON");
			break;
		case BluetoothAdapter.STATE_ON:
			Log.i(tag, "blueState: STATE_ON");
			this.enabled = true;

			Iterator iter = listeners.iterator();
			while (iter.hasNext()) {
				BluetoothStateListener listener = (BluetoothStateListener) iter.next();
				// Listeners always receive null as the source activity from this receiver.
				listener.onBluetoothOn(null);
			}
			break;
		case BluetoothAdapter.STATE_TURNING_OFF:
			Log.i(tag, "blueState: STATE_TURNING_OFF");
			break;
		case BluetoothAdapter.STATE_OFF:
			Log.i(tag, "blueState: STATE_OFF");

			this.enabled = false;

			Iterator iterOFF = listeners.iterator();
			while (iterOFF.hasNext()) {
				BluetoothStateListener listener = (BluetoothStateListener) iterOFF.next();
				listener.onBluetoothOff(null);
			}
			break;
		default:
			break;
		}
	}
}
