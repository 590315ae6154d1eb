package com.melridex.service;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.altbeacon.beacon.Beacon;

import com.melridex.service.scan.BeaconData;

/**
 * params[0] must be the raw List<BeaconData>. Parsing and processBeaconList both run on the
 * background thread, not the UI thread.
 */
class BeaconResolveTask extends AsyncTask<List, Void, Void> {
	final BeaconService service;

	BeaconResolveTask(BeaconService beaconService) {
		service = beaconService;
	}

	/**
	 * <p>
	 * 在后台线程把原始扫描数据解析成Beacon列表，并交给Service处理。
	 * </p>
	 *
	 * @param params The parameters of the task. 1: 原始扫描出来的List<BeaconData>列表
	 * @return null
	 * @see #onPreExecute()
	 * @see #onPostExecute
	 */
	@Override
	protected Void doInBackground(List... params) {
		// Once the service is stopping, the batch is dropped without parsing.
		if (service.isStopping) {
			service.logger
					.info("doInBackground ... fOnExit ... return directly.");
			return null;
		}

		@SuppressWarnings("unchecked")
		List<BeaconData> beaconDataCollection = params[0];

		try {
			List<Beacon> beaconCollection = new ArrayList<Beacon>();
			for (BeaconData beaconData : beaconDataCollection) {
				Beacon beacon = service.beaconParser.fromScanData(
						beaconData.scanRecord, beaconData.rssi,
						beaconData.device);
				// Entries that do not parse to a Beacon are skipped. An empty result list is still
				// handed to processBeaconList.
				if (beacon != null) {
					beaconCollection.add(beacon);
				}
			}

			service.processBeaconList(beaconCollection);
		} catch (Exception ex) {
			// An exception drops the whole batch, including beacons already parsed.
			service.OutputFatalErrorInfo(ex);
		}

		return null;
	}

	/**
	 * <p>
	 * Runs on the UI thread before {@link #doInBackground}.
	 * </p>
	 *
	 * @see #onPostExecute
	 * @see #doInBackground
	 */
	@Override
	protected void onPreExecute() {
	}

	@Override
	protected void onPostExecute(Void result) {
		// onResultReceived is an empty hook. Per AsyncTask it runs on the UI thread and is not
		// reached if the task was cancelled.
		onResultReceived(result);
	}

	/**
	 * <p>
	 * Runs on the UI thread after {@link #doInBackground}. The specified result
	 * is the value returned by {@link #doInBackground}.
	 * </p>
	 * <p/>
	 * <p>
	 * This method won't be invoked if the task was cancelled.
	 * </p>
	 *
	 * @param values The result of the task.
	 * @see #onPreExecute
	 * @see #doInBackground
	 */
	protected void onResultReceived(Void values) {	
	}

	/**
	 * <p>
	 * Runs on the UI thread after {@link #publishProgress} is invoked. The
	 * specified values are the values passed to {@link #publishProgress}.
	 * </p>
	 *
	 * @param values The values indicating progress.
	 * @see #publishProgress
	 * @see #doInBackground
	 */
	protected void onProgressReported(Void... values) {
	}

	/**
	 * <p>
	 * Runs on the UI thread after {@link #publishProgress} is invoked. The
	 * specified values are the values passed to {@link #publishProgress}.
	 * </p>
	 *
	 * @param values The values indicating progress.
	 * @see #publishProgress
	 * @see #doInBackground
	 * @see #onProgressReported(Void[])
	 */
	@Override
	protected void onProgressUpdate(Void... values) {
		onProgressReported(values);
	}
}
