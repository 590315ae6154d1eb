package com.melridex.CarAssistant;

import android.content.Intent;
import android.view.View;

import com.melridex.service.RecordParkingPositionCallbackStub;

/**
 * The outcome of a record by hand started on InsideActivity. Either way the overlay goes and touch
 * comes back; a new spot rebuilds the map, a failure shows the "recordfailed" notice.
 */
class InsideServiceListener extends RecordParkingPositionCallbackStub {
	final InsideActivity activity;

	InsideServiceListener(InsideActivity activity) {
		this.activity = activity;
	}

	private void done() {
		activity.touchEnabled = true;
		activity.overlayLayout.setVisibility(View.GONE);
	}

	@Override
	public void onRecordSuccess() {
		activity.handler.post(() -> {
			done();
			activity.refreshMallView();
		});
	}

	@Override
	public void onRecordFailure(int error) {
		activity.handler.post(() -> {
			done();
			Intent i = new Intent(activity, DialogActivity.class);
			i.putExtra("recordfailed", true);
			activity.startActivityForResult(i, 400);
		});
	}
}
