/*
 * Screen with major and minor input fields, a save button and a button back to OutsideActivity.
 * onCreate gives the save button CarBeaconSaveListener with an editor for the BeaconServicePerf
 * preferences, and gives the other button CheweiButtonListener. clearCarLocateData wipes the
 * stored car location from the preferences and from the location database.
 */
package com.melridex.CarAssistant;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import com.melridex.service.database.CarLocateDao;
import com.melridex.service.database.CarLocateDbHelper;

public class cheweiActivity extends Activity {

	public EditText majorInput;
	public EditText minorInput;
	private Button saveButton;
	private Button cheweiButton;
	private SharedPreferences prefs;

	/**
	 * Built once in onCreate, so every call to handleButtonClick starts the same intent.
	 */
	Intent outsideIntent;
	String majorValue;
	String minorValue;

	String mallId;
	String mallName;

	/**
	 * Resets the stored car location: timestamp 0, major -1, minor 0, both state flags 0. Then
	 * deletes all location rows and closes the database.
	 */
	final void clearCarLocateData() {

		// MODE_MULTI_PROCESS makes these preferences reload changes written by other processes;
		// onCreate opens the same file with MODE_PRIVATE.
		SharedPreferences prefs = getSharedPreferences("BeaconServicePerf",
				MODE_MULTI_PROCESS);

		SharedPreferences.Editor prefsEditor = prefs.edit();
		prefsEditor.putLong("lastCarLocateTimeStamp", 0);
		prefsEditor.putLong("locationMajor", -1);
		prefsEditor.putLong("locationMinor", 0);
		prefsEditor.putInt("MBS_CAR_SAVE_STATE", 0);
		prefsEditor.putInt("AppTracking_State", 0);
		// commit writes synchronously, so the preference reset is stored before the database rows
		// are deleted.
		prefsEditor.commit();

		CarLocateDbHelper helper = new CarLocateDbHelper(this, "melridexCarLocate-db",
				null);
		SQLiteDatabase sqlDb = helper.getWritableDatabase();
		CarLocateDao carDao = new CarLocateDao(sqlDb);
		// Removes every row through the DAO session.
		carDao.getBeaconSession().getBeaconBaseUnitDao().deleteAll();
		// Closing the helper also closes the writable database opened above.
		helper.close();
	}

	/** The "chewei" button: back to the home screen, which shows the car's place. */
	void handleButtonClick() {
		startActivity(outsideIntent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chewei);

		majorInput = (EditText) findViewById(R.id.majorInput);
		minorInput = (EditText) findViewById(R.id.minorInput);
		saveButton = (Button) findViewById(R.id.inputSave);
		cheweiButton = (Button) findViewById(R.id.chewei);

		prefs = getSharedPreferences("BeaconServicePerf",
				MODE_PRIVATE);
		// One editor is created here and handed to the save listener; its edits take effect only
		// when commit or apply is called on it.
		SharedPreferences.Editor prefsEditor = prefs.edit();
		outsideIntent = new Intent(this, OutsideActivity.class);

		saveButton.setOnClickListener(new CarBeaconSaveListener(this, prefsEditor));

		cheweiButton.setOnClickListener(new CheweiButtonListener(this));
	}
}
