/*
 * Handles a tap on one ad row by opening AdsDetailsActivity with that row's "mid" and "url"
 * extras. The screen is started for a result with request code 100 and slides in from the right.
 */
package com.melridex.CarAssistant;

import android.content.Intent;
import android.view.View;


class AdsItemClickListener implements View.OnClickListener {
	final AdsListAdapter adapter;
	final int position;

	AdsItemClickListener(AdsListAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(this.adapter.activity.getApplicationContext(),
				AdsDetailsActivity.class);
		intent.putExtra("mid", adapter.getAdAt(position).getMid());
		intent.putExtra("url", adapter.getAdAt(position).getUrl());
		this.adapter.activity.startActivityForResult(intent,
				100);
		this.adapter.activity.overridePendingTransition(R.anim.slide_in_right,
				R.anim.slide_out_left);
	}

}
