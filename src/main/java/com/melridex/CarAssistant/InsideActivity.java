/*
 * Shows the indoor map of the mall where the car was last located, with a slide-up panel holding
 * the mall's logo, name and floor text. onCreate binds BeaconService and starts listening to
 * Bluetooth state. onStart rebuilds the map and panel through refreshMallView and registers a
 * receiver for the BEACON_ACTION broadcast. onResume restarts a 20 second timer and finishes the
 * screen when Bluetooth is off or no parking save is active. State is shared through the
 * multi-process SharedPreferences file BeaconServicePerf, whose locationMajor key picks the mall,
 * and onStop finishes the screen, so every visit starts a new instance.
 */
package com.melridex.CarAssistant;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melridex.CarAssistant.Layout.SlidingUpPanelLayout;
import com.melridex.TheApp;
import com.melridex.map.BeaconUpdateListener;
import com.melridex.map.FeedbackIconProvider;
import com.melridex.map.FloorFeedbackListener;
import com.melridex.map.MallDataUtil;
import com.melridex.map.IndoorMapFragment;
import com.melridex.mbsmap.BeaconInfo;
import com.melridex.mbsmap.ImageLoader;
import com.melridex.service.BeaconRemoteService;
import com.melridex.service.BeaconService;
import com.melridex.service.RecordParkingPositionCallback;
import com.melridex.service.database.AdEntry;
import com.melridex.service.database.CarLocateDao;
import com.melridex.service.database.CarLocateDbHelper;
import com.melridex.service.database.MallRecord;
import com.melridex.service.scan.BluetoothReceiver;
import com.melridex.service.scan.BluetoothStateListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Receives beacon and wrong-floor callbacks from the map fragment, supplies its feedback icon, and
 * gets Bluetooth on and off events from the shared BluetoothReceiver.
 */
public class InsideActivity extends android.support.v7.app.ActionBarActivity implements BeaconUpdateListener, FloorFeedbackListener, FeedbackIconProvider,
						BluetoothStateListener{
	private Toolbar toolbar;
	SlidingUpPanelLayout slidingPanel;
	RelativeLayout rootLayout;
	TextView floorText;
	TextView nameText;
	TextView addressText;
	TextView timeText;
	private TextView parkText;
	private ImageView backButton;
	private TextView navigateText;
	Handler handler;
	private BluetoothAdapter bluetoothAdapter;
	private LinearLayout fragmentContainer;
	private Bundle savedState;
	
	LinearLayout panelContainer = null;
	private BluetoothReceiver bluetoothReceiver;
	private ImageLoader imageLoader;
    private LinearLayout infoLayout;
    private List<MallRecord> malls = new ArrayList<MallRecord>();
    private String mallId = null;
    private InsideReceiver beaconReceiver;
    private Timer timer;
    private TimerTask timerTask;
    /**
     * True only when bindService reported that binding started; onDestroy unbinds only in that
     * case and then resets it.
     */
    private boolean serviceBound=false;
    LinearLayout overlayLayout;
    BeaconRemoteService beaconService;
    IndoorMapFragment mapFragment;
    boolean needsRefresh=true;
    /**
     * When false, dispatchTouchEvent swallows every touch; onActivityResult clears it in the same
     * step that shows the overlay.
     */
    boolean touchEnabled=true;
    private ServiceConnection serviceConnection= new InsideServiceConnection(this);
    RecordParkingPositionCallback beaconCallback= new InsideServiceListener(this);
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev){
		// Returning true without calling super marks the event as consumed, so no view receives
		// it.
		if (touchEnabled){
		
		    return super.dispatchTouchEvent(ev);
		}
		return true;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		savedState=savedInstanceState;
		
		imageLoader = new ImageLoader();
		toolbar=(Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		fragmentContainer=(LinearLayout) findViewById(R.id.indoor_map_container);
		slidingPanel=(SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
		rootLayout=(RelativeLayout) findViewById(R.id.main_content);
		panelContainer=(LinearLayout) findViewById(R.id.panel_container);
		overlayLayout=(LinearLayout) findViewById(R.id.Indoor_overlay_container);
		malls = ((TheApp)getApplication()).getMallList();
		parkText= (TextView) this.findViewById(R.id.map_park_text);
		backButton= (ImageView) this.findViewById(R.id.logo);
		
		// Enables the adapter if needed and registers the receiver; onPause later unregisters it
		// and onResume registers it again.
		initBluetooth();
		
		rootLayout.getViewTreeObserver().addOnPreDrawListener( new InsidePreDrawListener(this));
		
		slidingPanel.collapsePanel();
		
        handler = new InsideHandler(this);
        
        slidingPanel.setPanelSlideListener(new InsideSlideListener(this));
        
        bindBeaconService();  
        
        parkText.setOnClickListener(new InsideCloseListener(this));
        //监听按钮点击事件
        backButton.setOnClickListener(new InsideBackListener(this));
		
}
	    private void bindBeaconService(){
		    	 // The action is the remote interface's class name, and setClassName pins the
		    	 // intent to BeaconService in this package.
		    	 Intent intent= new Intent(BeaconRemoteService.class.getName());
		         intent.setClassName(this,BeaconService.class.getName());
		         serviceBound=bindService(intent,serviceConnection,Context.BIND_AUTO_CREATE);
		        	  
		   }
		      
		@Override
		public void onBeaconUpdate(BeaconInfo beacon) {
			
			Log.d("floorwrongCallback","onBeaconUpdate");
			
			// floorText is assigned only in refreshMallView, so this relies on onStart having
			// built the panel first.
			floorText.setText(beacon.floorName+"层"+beacon.brief);
		}
	
	    @Override
	    protected void onDestroy()
	    {
	    	
	    	if (mapFragment!=null)
	    		mapFragment.releaseMap();
	    	
			if(serviceBound){
				unbindService(serviceConnection);
				serviceBound=false;
			}
			// The listener that initBluetooth added in onCreate.
			bluetoothReceiver.removeListener(this);
			super.onDestroy();
		}

	    /**
	     * Clears the saved parking position: locationMajor goes back to the -1 default that its
	     * readers use, and a save state of 0 makes isCarSaveActive return false. It then deletes
	     * every row of the beacon base unit table in the melridexCarLocate-db database.
	     */
	    final void resetCarLocateState(){
			
	    	SharedPreferences perf = getSharedPreferences("BeaconServicePerf", MODE_MULTI_PROCESS);
	         
	    	SharedPreferences.Editor editor = perf.edit();  
	    	editor.putLong("lastCarLocateTimeStamp",0);
	    	editor.putLong("locationMajor",-1L);
	    	editor.putLong("locationMinor",0);
	    	editor.putInt("MBS_CAR_SAVE_STATE",0);
	    	editor.putInt("AppTracking_State",0);
	    	// commit writes synchronously, so the preferences are reset before the database rows
	    	// are deleted.
	    	editor.commit(); 	
	    	
	    	CarLocateDbHelper helper= new CarLocateDbHelper(this, "melridexCarLocate-db", null);
	    	SQLiteDatabase sqlDb=helper.getWritableDatabase();
	    	CarLocateDao carDao= new CarLocateDao(sqlDb);
	    	carDao.getBeaconSession().getBeaconBaseUnitDao().deleteAll();
			
		}
	  
	    /**
	     * The Bluetooth receiver, this screen's listener on it and the refresh timer are stopped
	     * while paused. onResume recreates them.
	     */
	    @Override
	    protected void onPause() {
	        unregisterReceiver(bluetoothReceiver);
	        bluetoothReceiver.removeListener(this);
	        super.onPause();
	        if(timer!=null||timerTask!=null){
	    		timer.cancel();
	    		timerTask.cancel();
	    	}
	    }
	      
		@Override
	    protected void onResume() {
	        super.onResume();
	        // Re-adds, on the same singleton, the listener that onPause removed.
	        bluetoothReceiver = BluetoothReceiver.getInstance();
	        bluetoothReceiver.addListener(this);
	        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
	        this.registerReceiver(bluetoothReceiver, filter);
	        boolean bluetoothAvailable = bluetoothReceiver.isEnabled();
            boolean isCarSave=isCarSaveActive();
            // finish only schedules the close, so the timer below is still started in this call.
            if (!bluetoothAvailable||!isCarSave) {
            	this.finish();
            }
            if(timer!=null||timerTask!=null){
        		timer.cancel();
        		timerTask.cancel();
        	}
            
            // A new timer is created on each resume; the task runs at once and then every 20 *
            // 1000 = 20000 ms until onPause cancels it.
            timer= new Timer();
            timerTask= new InsideTimerTask(this);
            timer.schedule(timerTask, 0, 20 * 1000);
            
	    }

	 	@Override
		protected void onStart(){
			super.onStart();
			slidingPanel.collapsePanel();
			SharedPreferences perf = getSharedPreferences("BeaconServicePerf", MODE_MULTI_PROCESS);
			
			// The flag is cleared before it is acted on, so a new beacon triggers the red point
			// and the ad screen only once.
			boolean isNewBeacon=perf.getBoolean("isNewBeacon", false);
			
			if(isNewBeacon){
				SharedPreferences.Editor editor = perf.edit();  
		    	editor.putBoolean("isNewBeacon", false);
		    	editor.commit();
				this.markRedPointIfNeeded();
				MallDataUtil mallDataUtil= MallDataUtil.getInstance(this,"melridexCarLocate-db");
				List<AdEntry> ads= mallDataUtil.getAllAdsModels();
				// PushActivity is opened only when the ad table has rows; it picks the ad for the
				// current mall itself.
				if(ads.size()!=0){
					Intent intent= new Intent(this,PushActivity.class);
		        	intent.putExtra("parksuccess", true);
		    		startActivity(intent);
	    		}
			}
			
			refreshMallView();
			// A new receiver is created on each start, and onStop unregisters it.
			beaconReceiver = new InsideReceiver(this);
			IntentFilter filter = new IntentFilter("com.melridex.CarAssistant.BEACON_ACTION");
			registerReceiver(beaconReceiver, filter);
        }
 
 	
	/**
	 * Save states 1 and 2 count as active; 0, which is also the value for a missing key, and any
	 * other value do not.
	 */
	public boolean isCarSaveActive(){
		SharedPreferences perf = getSharedPreferences("BeaconServicePerf", MODE_MULTI_PROCESS);
		int state= perf.getInt("MBS_CAR_SAVE_STATE", 0);
		boolean active;
		switch(state){
		   	case 1:
		   	case 2:
		   		active=true;
				break;
			default:
				active=false;
		}
		return active;
	}

 	@Override
		protected void onStop(){
			if (mapFragment!=null)
	    		mapFragment.releaseMap();
			if(beaconReceiver!=null){
				unregisterReceiver(beaconReceiver);
			}
			super.onStop();
    		// Because the screen finishes on stop, returning to it always goes through onCreate
    		// again.
    		this.finish();
  
		}

	@Override
	public void onBluetoothOff(String srcActivity)
	{
		
		this.finish();
	
	}
	
	@Override
	public void onBluetoothOn(String srcActivity)
	{
		
	}

	@Override
	public int getFeedbackIcon(){
		return R.drawable.feedback_map;
	}

	@Override
	public void onFloorWrong()
 	{
 		Log.i("floorwrongCallback", ""+floorText.getText().toString());
 		// Hands the wrong-floor event to the handler as message 2 with no object.
 		handler.sendMessage(handler.obtainMessage(2, null));
 		
 	}
 	
 	/**
 	 * BluetoothAdapter.enable only starts turning Bluetooth on; the ACTION_STATE_CHANGED receiver
 	 * registered below reports when the state actually changes.
 	 */
 	public void initBluetooth(){
        // Initialize the BluetoothAdapter
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (!bluetoothAdapter.isEnabled()) {
        	bluetoothAdapter.enable();
        }
        bluetoothReceiver = BluetoothReceiver.getInstance();
        bluetoothReceiver.addListener(this);
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        this.registerReceiver(bluetoothReceiver, filter);
    }
 	
 	/**
 	 * Sets haveRedPoint when an ad for the current mall still has showFlag 0. The flag is only
 	 * ever set here, never cleared, and the ad table is read only while the flag is still false.
 	 */
 	public void markRedPointIfNeeded(){
 		SharedPreferences perf = getSharedPreferences("BeaconServicePerf", MODE_MULTI_PROCESS);
 		boolean isHaveRedPoint=perf.getBoolean("haveRedPoint", false);
 			
 			Long lastLocateMajor=perf.getLong("locationMajor",  -1l);
 			// set when an ad of the current mall has not been shown yet
 			boolean hasUnshownAd=false;
 			if (!isHaveRedPoint){
 				MallDataUtil mallDataUtil= MallDataUtil.getInstance(this,"melridexCarLocate-db");
 				List<AdEntry> ads= mallDataUtil.getAllAdsModels();
 				for(AdEntry ad:ads){
 					// The major is compared as text: a stored locationMajor of 1203 matches an ad
 					// whose major is "1203", and the -1 default matches only an ad whose major is
 					// "-1".
 					if (ad.getMajor()!=null&&lastLocateMajor.toString().equals(ad.getMajor())&&ad.getShowFlag().equals(0)){
 						hasUnshownAd=true;
 						break;
 					}
 				}
 				if(hasUnshownAd){
 					SharedPreferences.Editor editor = perf.edit();  
 					editor.putBoolean("haveRedPoint", true);
 		    		editor.commit();
 				}
 			}	
 	}
 	

 	
 	/**
 	 * A result carrying record 401 registers the beacon callback, shows the overlay and blocks
 	 * touches; a failed register does neither. Missing data or a missing extra counts as 400 and
 	 * does nothing.
 	 */
 	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		int record = (data != null)?data.getIntExtra("record", 400):400;
		if(record==401 ){
			try {
				// If the service is not connected yet, no callback is registered, but the overlay
				// still shows and touches stay blocked.
				if (beaconService!=null)
				  beaconService.registerRecordCallback(beaconCallback);
			} catch (RemoteException e) {
				e.printStackTrace();
				return;
			}
			touchEnabled=false;
			overlayLayout.setVisibility(View.VISIBLE);
		}
	}
 	
 	@Override
	public void onBackPressed() {
		// Back is ignored while the overlay is visible.
		if (overlayLayout.getVisibility()!=View.VISIBLE){
			super.onBackPressed();
			overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_right);	
		}
	}
 	
 	/**
 	 * Rebuilds the panel and the map for the mall whose major equals locationMajor. The old
 	 * fragment's view is torn down and a fresh info panel is inflated and appended. A new
 	 * IndoorMapFragment then receives the resolved mallId as its argument.
 	 */
 	public void refreshMallView(){
 		
 		if(mapFragment!=null){
 			mapFragment.onDestroyView();
		}
 		fragmentContainer.removeAllViews();
 		// Only the child at index 1 is removed; the new panel is appended at the end further down.
 		panelContainer.removeView(panelContainer.getChildAt(1));
 		SharedPreferences perf = getSharedPreferences("BeaconServicePerf", MODE_MULTI_PROCESS);
 		Long lastLocateMajor=perf.getLong("locationMajor",  -1l);
 		for(MallRecord mall:((TheApp)getApplication()).getMallList()){
 			// Long.parseLong throws NumberFormatException for a non-numeric major. When no mall
 			// matches, for example with the -1 default, mallId keeps its previous value, which is
 			// null on the first call.
 			if (lastLocateMajor.equals(Long.parseLong(mall.getMajor()))){
 				mallId=mall.getMallId();
 				break;
 			}
 		
 		}
	    
	    infoLayout=(LinearLayout) getLayoutInflater().inflate(R.layout.main_map_list_item, null);
	     
	    ImageView logoView= (ImageView) infoLayout.findViewById(R.id.map_list_item_photo);
	    Button infoButton= (Button) infoLayout.findViewById(R.id.map_list_item_button);
	    
	    // The logo is decoded synchronously from the mall's local file path.
	    for (MallRecord mall:malls){
    		if (mall.getMallId().equals(mallId))
 	    		logoView.setImageBitmap(BitmapFactory.decodeFile(mall.getLogoPath())) ;
 	    }
	    
	    
	    floorText=(TextView) infoLayout.findViewById(R.id.map_list_item_floor);
	    timeText=(TextView) infoLayout.findViewById(R.id.map_list_item_time);
	    nameText=(TextView) infoLayout.findViewById(R.id.map_list_item_name);
	    addressText=(TextView) infoLayout.findViewById(R.id.map_list_item_addr);
	    for (MallRecord mall:malls){
	    	if (mall.getMallId().equals(mallId))
	    		nameText.setText(mall.getMallName());
	    }
	    infoButton.setOnClickListener( new InsideItemButtonListener(this));
	  
	    navigateText=(TextView) infoLayout.findViewById(R.id.map_turn_to);
	    navigateText.setOnClickListener(new InsideTurnToListener(this));
		
		panelContainer.addView(infoLayout);
		mapFragment= new IndoorMapFragment();
	    mapFragment.setFloorFeedbackListener(this);
		mapFragment.setBeaconUpdateListener(this);
		mapFragment.setFeedbackIconProvider(this);
		
		Bundle bundle= new Bundle();
		bundle.putString("mallId",mallId);
		mapFragment.setArguments(bundle);
		getFragmentManager().beginTransaction().add(R.id.indoor_map_container,mapFragment).commit();
		// Runs the add now, so the fragment is attached before this method returns.
		getFragmentManager().executePendingTransactions();
			
		
		if (!bluetoothAdapter.isEnabled()) {
			this.finish();
        }
		
		// Clears the flag so that the next onStart does not treat this beacon as new.
		boolean isNewBeacon=perf.getBoolean("isNewBeacon", false);
		
		if(isNewBeacon){
			SharedPreferences.Editor editor = perf.edit();  
	    	editor.putBoolean("isNewBeacon", false);
	    	editor.commit(); 
		}
 		
 	}
 	
}
