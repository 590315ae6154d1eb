/*
 * Contract for starting, stopping and observing a motion detector.
 */
package com.melridex.motion;

public interface MotionDetector {
	void setStateListener(StateListener listener);
	/**
	 * 开启检测
	 */
	boolean start();
	
	/**
	 * 停检测
	 */
	void stop();
}
