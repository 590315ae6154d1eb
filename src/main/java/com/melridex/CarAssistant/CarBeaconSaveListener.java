package com.melridex.CarAssistant;

import android.content.SharedPreferences;
import android.view.View;

class CarBeaconSaveListener implements View.OnClickListener {
	final cheweiActivity activity;
	final SharedPreferences.Editor editor;

	CarBeaconSaveListener(cheweiActivity act, SharedPreferences.Editor prefsEditor) {
		activity = act;
		editor = prefsEditor;
	}

	public void onClick(View v) {
		activity.minorValue = activity.minorInput.getText().toString().trim();
		activity.majorValue = activity.majorInput.getText().toString().trim();

		// Long.parseLong throws on an empty or non-numeric field; such input is not saved, so
		// commit() is never reached for it.
		editor.putLong("lastCarLocateTimeStamp", System.currentTimeMillis());
		try {
			editor.putLong("locationMinor", Long.parseLong(activity.minorValue));
			editor.putLong("locationMajor", Long.parseLong(activity.majorValue));
		} catch (NumberFormatException e) {
			return;
		}
		editor.putInt("MBS_CAR_SAVE_STATE", 2);
		editor.putBoolean("isNewBeacon", true);
		// commit() writes all keys together and synchronously.
		editor.commit();

	}

}
