/*
 * Callback that receives the new and the previous activity state codes.
 */
package com.melridex.motion;

/**
 * 状态回调接口
 */
public interface StateListener {
    void onStateChanged(int state, int lastState);
}
