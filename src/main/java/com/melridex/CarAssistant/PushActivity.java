/*
 * Shows one of several notification dialogs chosen by intent extras: an update prompt, an install
 * prompt, a background-update result, an offline-data progress panel, or an ad for the mall where
 * the car was just recorded. The extras are checked in that order, and each later match clears the
 * message area, so the last one present decides what is shown. Download callbacks post message 0
 * on completion, 1 on failure and 2 with a byte count to PushActivityHandler. A static list of
 * open instances lets a new screen close older ones, or finish itself when an older one has
 * finishOnDone set.
 */
package com.melridex.CarAssistant;

import android.app.Activity;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melridex.TheApp;
import com.melridex.b.DownloadProgressListener;
import com.melridex.b.FileDownloader;
import com.melridex.callback.OfflineCallback;
import com.melridex.callback.OfflineDataManager;
import com.melridex.map.MallDataUtil;
import com.melridex.mbsmap.MapSdkFacade;
import com.melridex.mbsmap.MbsConnection;
import com.melridex.service.database.AdEntry;
import com.melridex.service.database.MallRecord;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class PushActivity extends Activity implements OfflineCallback,DownloadProgressListener {

	private TheApp app;
	LinearLayout messageContainer;
	TextView percentText;
	TextView downloadedText;
	TextView totalText;
	int downloadedBytes;
	ProgressBar progressBar;
	private String updateFlag;
	
	private Handler handler; 
	/**
	 * Created in the field initializer, so the manager exists before onCreate runs; finish
	 * detaches this screen's callback from it.
	 */
	private OfflineDataManager offlineDataManager = OfflineDataManager.getInstance(this,"010");
	/**
	 * Shared by all instances: entries are added at the end of onCreate and removed in finish and
	 * onDestroy.
	 */
	private static ArrayList openScreens = new ArrayList();
	private int processedByteSum;
	/**
	 * Divisor for the progress threshold until onProgress reports the real total.
	 */
	int totalSize = 100;
	/**
	 * Set for the update prompt and the holdon panel; a later background-update result clears it
	 * again.
	 */
	boolean showsAction=false;
	private boolean finishOnDone = false;
	/**
	 * Set for the holdon extra; completion then finishes this screen directly instead of messaging
	 * the handler.
	 */
	private boolean holdOn=false;
	boolean firstChunk = true;
	/** Set by a failed download, so that the end of its batch does not show success. */
	private boolean downloadFailed = false;
	AdEntry pendingRecord;
	
	private List<MallRecord> malls = new ArrayList<MallRecord>(); 
	
	/**
	 * Builds the request body listing each mall's id and hash. A mall with id m1 and hash h1
	 * yields <infos><info spid="m1" hash="h1"/></infos>, and an empty list yields <infos></infos>.
	 * getBytes uses the platform default charset.
	 */
	static byte[] buildInfoXml(List<MallRecord> malls){
		StringBuffer parkList = new StringBuffer();
		parkList.append("<infos>");
		for (MallRecord record : malls) {
			parkList.append("<info spid=\"")
			.append(record.getMallId()).append("\" hash=\"")
			.append(record.getHash()).append("\"/>");
		}
		parkList.append("</infos>");
		Log.d("info:", "info = " + parkList.toString());
		return parkList.toString().getBytes();
	}
	
	@Override
	protected void onCreate(Bundle  bundle){
		super.onCreate(bundle);
		setContentView(R.layout.activity_push);
		// If an earlier instance has finishOnDone set, this new one finishes without setting up
		// or registering. Otherwise the earlier ones are closed.
		if ( openScreens.size() > 0 ) {
			for(int i = 0; i < openScreens.size(); i++) {
				if (((PushActivity)openScreens.get(i)).finishOnDone ) {
					finish();
					return;
				} else {
					((PushActivity)openScreens.get(i)).finish();
				}
			}
		}
        final String message =  getIntent().getStringExtra("message");
        final String size = getIntent().getStringExtra("size");
        updateFlag = getIntent().getStringExtra("update");
        Log.i("DiaodaoPushService", updateFlag + " " + size + "  " + message);
        app = (TheApp)getApplicationContext();
		malls = app.getMallList();
		LinearLayout view;
		messageContainer= (LinearLayout) this.findViewById(R.id.notification_msg_container);
		
		messageContainer.removeAllViews();
		 handler = new PushActivityHandler(this);  
		// Update prompt: PushActionClickListener handles its confirm button, and finishOnDone
		// makes later instances give way to this one.
		if ("1".equals(updateFlag)) {
			view = (LinearLayout) LinearLayout.inflate(this, R.layout.notification_dialog, null);
			messageContainer.addView(view);
			TextView titleView = (TextView) view.findViewById(R.id.notification_msg_title);
			TextView contentView = (TextView) view.findViewById(R.id.notification_msg_content);
			titleView.setText(message);
			contentView.setText(size);
			Button update=(Button) view.findViewById(R.id.notification_msg_confirm_button);
	    	update.setOnClickListener(new  PushActionClickListener(this));
	    	showsAction=true;
	    	finishOnDone=true;
		}
		
		if("0".equals(updateFlag)) {
			view = (LinearLayout) LinearLayout.inflate(this, R.layout.notification_installdialog, null);
			messageContainer.addView(view);
			TextView titleView = (TextView) view.findViewById(R.id.notification_msg_title);
			TextView contentView = (TextView) view.findViewById(R.id.notification_msg_content);
			titleView.setText(message);
			contentView.setText(size);
			Button downloadButton=(Button) view.findViewById(R.id.notification_download_button);
			Button closeButton=(Button) view.findViewById(R.id.notification_close_button);
			downloadButton.setOnClickListener( new PushDownloadClickListener(this));
			closeButton.setOnClickListener( new PushCloseClickListener(this));  
			showsAction=false;
			finishOnDone=false;
		}
		
		// The message is read from preferences and then cleared together with the success flag, so
		// it is shown only once.
		boolean isBgDownloadSuccess= getIntent().getBooleanExtra("bgUpdateSuccess", false);
		if (isBgDownloadSuccess){
			SharedPreferences perf = getSharedPreferences("BeaconServicePerf", MODE_MULTI_PROCESS);
			String updateMessage= perf.getString("backgroundUpdateMessage", "");
			messageContainer.removeAllViews();
			view = (LinearLayout) LinearLayout.inflate(this, R.layout.notification_put_dialog, null);
			TextView messageText = (TextView) view.findViewById(R.id.notification_msg_title);
			messageText.setText(updateMessage);
			messageContainer.addView(view);
			Button confirmButton=(Button) view.findViewById(R.id.notification_msg_download_confirm_button);
			confirmButton.setOnClickListener(new PushDismissClickListener(this));
			showsAction=false;
			finishOnDone=false;
			SharedPreferences.Editor editor = perf.edit();  
	    	editor.putString("backgroundUpdateMessage", "");
	    	editor.putBoolean("backgroundUpdateSuccess", false);
	    	editor.commit();
		}
		
		boolean isHoldOn=getIntent().getBooleanExtra("holdon", false);    
		if (isHoldOn){
			holdOn=true;
			messageContainer.removeAllViews();
			view = (LinearLayout) LinearLayout.inflate(this, R.layout.offline_panel, null);
			messageContainer.addView(view);
 			progressBar=(ProgressBar) view.findViewById(R.id.offline_download_progress);
 			percentText = (TextView) view.findViewById(R.id.offline_download_files);
 			downloadedText=(TextView) view.findViewById(R.id.offline_download_process);
			totalText=(TextView) view.findViewById(R.id.offline_download_percentage);
			// Starts the next download directly, without the server request that
			// showOfflineProgress sends.
			FileDownloader.setProgressListener(this);
			offlineDataManager.addCallback(this);
			offlineDataManager.startNextDownload();
			
			showsAction=true;
			finishOnDone=true;
		
			
		}

		boolean isParkSuc=getIntent().getBooleanExtra("parksuccess", false);    
		if (isParkSuc){
			messageContainer.removeAllViews();
		    MallDataUtil  mallDataUtil = MallDataUtil.getInstance(this,"melridexCarLocate-db");
		  
			List<AdEntry>  ads = mallDataUtil.getValidAds();
			SharedPreferences perf = getSharedPreferences("BeaconServicePerf", MODE_MULTI_PROCESS);
			String mallName=null;
			Long lastLocateMajor=perf.getLong("locationMajor", -1l);
			for (MallRecord mall:malls){
				if(lastLocateMajor.toString().equals(mall.getMajor())){
					mallName=mall.getMallName();
				}
			}
			List<AdEntry>  sameMallAds = new ArrayList<AdEntry>();
			for(AdEntry ad:ads){
				// Keeps only ads of the current mall that have status 0 and a showFlag other than
				// 2.
				if(ad.getMajor()!=null&&lastLocateMajor.toString().equals(ad.getMajor())&&ad.getStatus().equals(0)&&!ad.getShowFlag().equals(2)){
					sameMallAds.add(ad);
				}
			}
			
			// Picks the first ad that was never shown (showFlag 0). Failing that, it picks the one
			// with the lowest showCount, and ties keep the earlier ad: counts 3 then 2 pick the
			// second, while 2 then 2 keep the first.
			for (AdEntry ad:sameMallAds){
				if(ad.getShowFlag().equals(0)){
					pendingRecord=ad;
					break;
				}
				else {
					if (pendingRecord==null){
						pendingRecord=ad;
					}
					else{
						pendingRecord=(ad.getShowCount()>=pendingRecord.getShowCount())?pendingRecord:ad;
					}
				}
			}
			
			if (pendingRecord!=null){
				LinearLayout pushContainer= (LinearLayout) this.findViewById(R.id.push_content);
				pushContainer.removeAllViews();
		    	view = (LinearLayout) LinearLayout.inflate(this, R.layout.activity_photo_push, null);
		    	SimpleDraweeView photoView=(SimpleDraweeView) view.findViewById(R.id.photo_push_img);
		    	photoView.setImageURI(Uri.parse(pendingRecord.getImageUrl()));
		    	TextView textView=(TextView) view.findViewById(R.id.photo_push_title);  
		    	textView.setText("记录车位成功 欢迎光临"+mallName);
		    	TextView titleView=(TextView) view.findViewById(R.id.photo_push_ig_title);
		    	titleView.setText(pendingRecord.getTitle());
		    	TextView contentView=(TextView) view.findViewById(R.id.photo_push_ig_content);
		    	contentView.setText(pendingRecord.getContent());
		    	pushContainer.addView(view);
		    	
		    	ImageView cancel=(ImageView) this.findViewById(R.id.photo_cancel);
		    	cancel.setVisibility(View.VISIBLE);
		    	cancel.setOnClickListener(new PushCancelClickListener(this));
		    	Button detailButton=(Button) view.findViewById(R.id.photo_push_ig_check);
		    	detailButton.setOnClickListener(new PushDetailsClickListener(this));
		    	
		    	// Counts this showing and stores it. Every still-unshown ad of the mall is then
		    	// marked 1, so markRedPointIfNeeded no longer finds one.
		    	pendingRecord.setShowCount(pendingRecord.getShowCount()+1);
		    	MallDataUtil.getInstance(this,"melridexCarLocate-db").updateAdsModel(pendingRecord);
		    	
		    	
		    	for(AdEntry ad:sameMallAds){
		    		if(ad.getShowFlag().equals(0)){
		    			ad.setShowFlag(1);
		    			MallDataUtil.getInstance(this,"melridexCarLocate-db").updateAdsModel(ad);
		    		}
		    	}
		    	
		    	
			}
			else {
				// With no suitable ad, the screen closes before it is added to openScreens.
				finish();
				return;
			}
			
		}		
		
		// Reached only when onCreate did not return early.
		openScreens.add(this);
		
	}

	/**
	 * Takes this instance off the static list and detaches the download callback.
	 */
	@Override
	public void finish() {
		Log.i("notificationload", "" + percentText);
		offlineDataManager.removeCallback(this);
		openScreens.remove(this);
		super.finish();
		
	}

	/** A screen that Android destroys without finish() leaves the list too. */
	@Override
	protected void onDestroy() {
		openScreens.remove(this);
		super.onDestroy();
	}

	/**
	 * Switches the message area to the progress panel and attaches the download listeners. It then
	 * clears downloadFailed for the new run and sends the server request.
	 */
	public void showOfflineProgress() {

		messageContainer.removeAllViews();
		
		LinearLayout view = (LinearLayout) LinearLayout.inflate(this, R.layout.offline_panel, null);
		messageContainer.addView(view);
		progressBar=(ProgressBar) view.findViewById(R.id.offline_download_progress);
		percentText = (TextView) view.findViewById(R.id.offline_download_files);
		downloadedText=(TextView) view.findViewById(R.id.offline_download_process);
		totalText=(TextView) view.findViewById(R.id.offline_download_percentage);
		
		
		FileDownloader.setProgressListener(this);
		offlineDataManager.addCallback(this);
		downloadFailed = false;
		
		requestOfflineData();
	}

	@Override
	public void onBatchDone() {
		Log.i("PushActivity", " offlineDataUpdateSucceed");
			if (downloadFailed) {
				return;
			}
	
			// With holdOn set the screen closes itself; otherwise message 0 lets the handler
			// report success.
			if (holdOn){
				this.finish();
			}
			else{
				handler.sendMessage(handler.obtainMessage(0, null)); 
			}
		

	}

	@Override
	public void onBytesRead(int bytes) {
		
		if (firstChunk) {
			Log.i("PushActivity", " onDownloadByteOfFile");
			firstChunk = false;
		}
		
		// Posts roughly every 5% of the total. With totalSize 2,000,000 the threshold is 100,000,
		// so 40,000-byte chunks post at 120,000 and the sum restarts. A total under 20 makes the
		// threshold 0, so every chunk posts.
		int threshold=totalSize / 20;
		processedByteSum += bytes;
		// downloadedBytes keeps the running total and is never reset in this class.
		downloadedBytes+=bytes;
		if (processedByteSum >= threshold) {
			handler.sendMessage(handler.obtainMessage(2, Integer.valueOf(processedByteSum))); 
			processedByteSum=0;
		}
	}

	@Override
	public void onCheckFailed() {
		Log.i("PushActivity", " checkOfflineDataFailed");
		// Message 1 reports the failure; unlike onDownloadError, this leaves downloadFailed unset.
		handler.sendMessage(handler.obtainMessage(1, null)); 

	}

	@Override
	public void onDownloadError() {
		downloadFailed = true;
		handler.sendMessage(handler.obtainMessage(1, null)); 

		
	}

	@Override
	public void onFinished(List completedMallNames) {
		Log.i("PushActivity", " offlineDataUpdateMallName" + completedMallNames.toString());
		
	}

	@Override
	public void onMallListUnavailable() {
		Log.i("PushActivity", " checkOfflineDataUptodate");
		
		// Handled like onBatchDone, except that downloadFailed is not checked.
		if (holdOn){
			this.finish();
		}
		else{
			handler.sendMessage(handler.obtainMessage(0, null)); 
		}

		
	}

	@Override
	public void onMallsFound(String[] mallIds, String[] mallNames) {
		// Each reported set of malls starts the next download.
		offlineDataManager.startNextDownload();
		Log.i("PushActivity", " offlineDataUpdateMallId" + mallIds[0]);
		
	}

	@Override
	public void onProgress(int total) {
		Log.i("PushActivity", " offlineDataTotalSize = " + total);
		// The total becomes the divisor for the onBytesRead threshold and the progress bar
		// maximum.
		totalSize=total;
		if (progressBar!=null){
			progressBar.setMax(total);
		}
		
	}
	
	/**
	 * Posts the mall list built by buildInfoXml to the query URL with caching off. The connection
	 * is created with offlineDataManager and uses the request key offlineDataReq.
	 */
	public void requestOfflineData() {
		MbsConnection   conn = new MbsConnection(offlineDataManager);
		conn.setRequestKey("offlineDataReq");
		conn.setUseCache(false);
		String queryUrl= MapSdkFacade.getQueryUrl("010");
		byte [] req = buildInfoXml(malls);

		conn.asyncPost(queryUrl, req);
	}
    
    @Override
    public void onBackPressed() { 
	 	super.onBackPressed();
	    // When showsAction is set, back also closes OutsideActivity.activity.
	    if (showsAction) {
	    	
	 	   	OutsideActivity.activity.finish();
	 	}
    } 

}
