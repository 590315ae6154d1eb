/*
 * A single accelerometer magnitude value paired with its millisecond timestamp.
 */
package com.melridex.motion;

public class AccelSample {
	public float value;
	public long timestamp;
	
	public AccelSample(float v, long t) {
		this.value = v;
		this.timestamp = t;
	}

}
