package com.melridex.CarAssistant;

import android.widget.CompoundButton;

class OptionCheckedListener implements CompoundButton.OnCheckedChangeListener {
	final OptionActivity activity;

	OptionCheckedListener(OptionActivity act) {
		activity = act;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		activity.saveAutoUpdate(isChecked);
	}

}
