/*
 * Settings screen with one switch for automatic updates over mobile data, stored as
 * MobileNetworkAutoUpdate in the multi-process BeaconServicePerf preferences; the back arrow and
 * the switch are handled by the Option listeners.
 */
package com.melridex.CarAssistant;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Switch;

public class OptionActivity extends android.support.v7.app.ActionBarActivity {
	
	private ImageView backButton;
	private Switch autoUpdateSwitch;
	
    /**
     * commit writes the value synchronously before returning.
     */
    public void saveAutoUpdate(boolean autoUpdate){
		SharedPreferences perf = getSharedPreferences("BeaconServicePerf", MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = perf.edit();  
		editor.putBoolean("MobileNetworkAutoUpdate", autoUpdate);
		editor.commit();
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.set_option);
	    backButton = (ImageView) this.findViewById(R.id.option_back_button);
	    autoUpdateSwitch = (Switch) this.findViewById(R.id.option_autoupdate_switch);
	    SharedPreferences perf = getSharedPreferences("BeaconServicePerf", MODE_MULTI_PROCESS);
	    // A missing key reads as true, so the switch starts on until a value is saved.
	    boolean isAutoUpdate=perf.getBoolean("MobileNetworkAutoUpdate", true);
	    autoUpdateSwitch.setChecked(isAutoUpdate);
	    backButton.setOnClickListener( new OptionBackListener(this));
	    autoUpdateSwitch.setOnCheckedChangeListener( new OptionCheckedListener(this));
	  
	}
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_right);
    }

    
}
