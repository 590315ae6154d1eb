/*
 * Click handler for the success layout's button that finishes PushActivity through the handler's
 * activity reference.
 */
package com.melridex.CarAssistant;

import android.view.View;

class PushFinishClickListener implements View.OnClickListener {

	final PushActivityHandler handler;

	PushFinishClickListener(PushActivityHandler handler) {
		this.handler = handler;
	}

	@Override
	public void onClick(View v) {
		handler.activity.finish();
	}

}
