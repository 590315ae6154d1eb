/*
 * On a press while the cover view is invisible, calls scheduleHide on SplashVideoActivity; other
 * actions are ignored.
 */
package com.melridex.CarAssistant;

import android.view.MotionEvent;
import android.view.View;

class SplashVideoTouchListener implements View.OnTouchListener {
	final SplashVideoActivity activity;

	SplashVideoTouchListener(SplashVideoActivity act) {
		activity = act;
	}

	public boolean onTouch(View v, MotionEvent event) {
		
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (activity.coverView.getVisibility() == View.INVISIBLE)
			{
				activity.scheduleHide();
			}
			
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_MOVE:
		default:
			break;
		}
		// Returning true consumes each event, so later events of the same gesture still reach this
		// listener.
		return true;
	}

}
