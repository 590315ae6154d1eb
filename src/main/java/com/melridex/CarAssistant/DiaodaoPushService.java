package com.melridex.CarAssistant;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.melridex.b.DownloadProgressListener;
import com.melridex.b.FileDownloader;
import com.melridex.callback.CheckListener;
import com.melridex.callback.OfflineCallback;
import com.melridex.callback.AdsChecker;
import com.melridex.callback.OfflineDataManager;
import com.melridex.map.MallDataUtil;
import com.melridex.mbsmap.MapSdkFacade;
import com.melridex.mbsmap.MbsConnection;

import java.util.List;
import java.util.Timer;

/**
 * The offline map data without a screen. Started plainly, it asks the map server which stored malls
 * are out of date, tells the home screen of each one (a broadcast that PushMessageReceiver reads)
 * and, 2 s after the last, shows a notification of them that opens the home screen's "holdon"
 * download. Started with "download"=true, it downloads the malls that the check found itself, with
 * a progress notification, and leaves the result for the home screen (backgroundUpdateSuccess).
 * The user's setting MobileNetworkAutoUpdate says whether an update may run at once on a mobile
 * network ("update" 1) or is only offered for a background download ("update" 0). The plain start
 * also asks for the malls' ads, which AdsChecker stores.
 */
public class DiaodaoPushService extends Service implements OfflineCallback, DownloadProgressListener, CheckListener {
	/** The action of the broadcast to the home screen. */
	static final String ACTION_PUSH = "com.melridex.CarAssistant.DiaodaoPushService";

	/** The malls' names and their size in K, gathered until the notification shows them. */
	static String allMessages = null;
	static int totalSize = 0;

	NotificationCompat.Builder notificationBuilder;
	/** The download's total bytes, and the bytes read so far. */
	int totalBytes;
	int bytesRead;
	NotificationManager notificationManager;
	int notificationId = 2;

	private Handler progressHandler;
	private OfflineDataManager offlineDataManager;
	private boolean download;
	private boolean failed;
	private Timer timer;

	@Override
	public void onCreate() {
		super.onCreate();
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		progressHandler = new PushDownloadProgressHandler(this);
		offlineDataManager = OfflineDataManager.getInstance(this, "010");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		download = intent != null && intent.getBooleanExtra("download", false);
		offlineDataManager.addCallback(this);
		if (download) {
			FileDownloader.setProgressListener(this);
			bytesRead = 0;
			failed = false;
			showDownloadNotification();
			offlineDataManager.startNextDownload();
		} else {
			requestOfflineData();
			requestAds();
		}
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		offlineDataManager.removeCallback(this);
		super.onDestroy();
	}

	/** Posts the stored malls and their hashes, as PushActivity does. */
	private void requestOfflineData() {
		MbsConnection conn = new MbsConnection(offlineDataManager);
		conn.setRequestKey("offlineDataReq");
		conn.setUseCache(false);
		conn.asyncPost(MapSdkFacade.getQueryUrl("010"),
				PushActivity.buildInfoXml(MallDataUtil.getInstance(this, "melridexCarLocate-db").getAllMalls()));
	}

	/** Asks for the malls' ads, as a stream for AdsChecker. */
	private void requestAds() {
		AdsChecker checker = new AdsChecker(this);
		checker.addListener(this);
		MbsConnection conn = new MbsConnection(checker);
		conn.setRequestKey("adsReq");
		conn.setUseCache(false);
		conn.setMode(1);
		conn.asyncGet(MapSdkFacade.getRequestPath() + "?");
	}

	@Override
	public void onCheckStart() {
		Log.i("DiaodaoPushService", "ads received");
	}

	@Override
	public void onCheckError() {
		Log.i("DiaodaoPushService", "ads check failed");
	}

	/** True on a Wi-Fi network, or on another one when the user lets updates run there. */
	private boolean mayUpdateNow() {
		NetworkInfo network = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return network != null && network.getType() == ConnectivityManager.TYPE_WIFI
				|| getSharedPreferences("BeaconServicePerf", MODE_MULTI_PROCESS).getBoolean("MobileNetworkAutoUpdate", true);
	}

	/**
	 * The notification of the gathered malls. While downloading it carries the progress; otherwise a
	 * tap opens the home screen, which downloads them at once.
	 */
	void showDownloadNotification() {
		notificationBuilder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.app_icon)
				.setContentTitle(allMessages == null ? getString(R.string.downloading) : allMessages)
				.setContentText(totalSize + "K");
		if (!download) {
			Intent home = new Intent(this, OutsideActivity.class).putExtra("holdon", true)
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			notificationBuilder.setContentIntent(PendingIntent.getActivity(this, 0, home,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		}
		notificationManager.notify(notificationId, notificationBuilder.build());
	}

	@Override
	public void onMallsFound(String[] mallIds, String[] mallNames) {
		if (download) {
			return;
		}
		String update = mayUpdateNow() ? "1" : "0";
		for (int i = 0; i < mallIds.length; i++) {
			int size = Integer.parseInt(offlineDataManager.getMall(mallIds[i]).getZipSize()) / 1024;
			allMessages = allMessages == null ? mallNames[i] : allMessages + "\n" + mallNames[i];
			totalSize += size;
			sendBroadcast(new Intent(ACTION_PUSH).setPackage(getPackageName())
					.putExtra("message", mallNames[i]).putExtra("size", size).putExtra("update", update));
		}
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		timer.schedule(new PushServiceResetTask(this), 2000);
		// The check is answered; later answers belong to the screen's own check.
		offlineDataManager.removeCallback(this);
		stopSelf();
	}

	@Override
	public void onMallListUnavailable() {
		Log.i("DiaodaoPushService", "offline data up to date");
		stopSelf();
	}

	@Override
	public void onCheckFailed() {
		Log.i("DiaodaoPushService", "offline data check failed");
		stopSelf();
	}

	@Override
	public void onProgress(int total) {
		totalBytes = total;
	}

	@Override
	public void onBytesRead(int bytes) {
		progressHandler.sendMessage(progressHandler.obtainMessage(0, Integer.valueOf(bytes)));
	}

	@Override
	public void onDownloadError() {
		Log.i("DiaodaoPushService", "offline data download failed");
		failed = true;
	}

	@Override
	public void onBatchDone() {
	}

	/**
	 * The background download is over: when every mall came down, the home screen shows the result
	 * when it next comes up.
	 */
	@Override
	public void onFinished(List completedMallNames) {
		if (!download) {
			return;
		}
		notificationManager.cancel(notificationId);
		FileDownloader.setProgressListener(null);
		stopSelf();
		if (failed) {
			return;
		}
		StringBuilder names = new StringBuilder();
		for (Object name : completedMallNames) {
			names.append(names.length() == 0 ? "" : "\n").append(name);
		}
		SharedPreferences.Editor editor = getSharedPreferences("BeaconServicePerf", MODE_MULTI_PROCESS).edit();
		editor.putBoolean("backgroundUpdateSuccess", true);
		editor.putString("backgroundUpdateMessage", names.toString());
		editor.commit();
	}
}
