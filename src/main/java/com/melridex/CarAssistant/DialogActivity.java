package com.melridex.CarAssistant;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

import java.util.Timer;
import java.util.TimerTask;

/**
 * A small dialog screen. Without extras it asks whether to record the parking spot by hand: the
 * confirm button answers record 401 to the caller. With "recordfailed", "floorwrong" or
 * "correctfailed" it only tells that, and closes on a tap or after a few seconds.
 */
public class DialogActivity extends Activity {
	private static final long CLOSE_DELAY = 3000;

	private Timer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dialog);
		ViewGroup root = (ViewGroup) findViewById(R.id.dialog_root);
		TimerTask closeTask;
		if (getIntent().getBooleanExtra("recordfailed", false)) {
			getLayoutInflater().inflate(R.layout.dialog_record_failed, root);
			findViewById(R.id.dialog_dismiss).setOnClickListener(new DialogDismissListener(this));
			closeTask = new DialogAutoCloseTask(this);
		} else if (getIntent().getBooleanExtra("floorwrong", false)) {
			getLayoutInflater().inflate(R.layout.dialog_floorwrong, root);
			closeTask = new DialogDelayCloseTask(this);
		} else if (getIntent().getBooleanExtra("correctfailed", false)) {
			getLayoutInflater().inflate(R.layout.dialog_correct_failed, root);
			closeTask = new DialogTimeoutTask(this);
		} else {
			getLayoutInflater().inflate(R.layout.dialog_record, root);
			findViewById(R.id.dialog_confirm).setOnClickListener(new DialogConfirmListener(this));
			findViewById(R.id.dialog_cancel).setOnClickListener(new DialogCancelListener(this));
			return;
		}
		root.setOnClickListener(new DialogTapCloseListener(this));
		timer = new Timer();
		timer.schedule(closeTask, CLOSE_DELAY);
	}

	@Override
	protected void onDestroy() {
		if (timer != null)
			timer.cancel();
		super.onDestroy();
	}
}
