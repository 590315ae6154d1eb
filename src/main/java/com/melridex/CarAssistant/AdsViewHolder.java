/*
 * Caches an ad row's child views once at inflation, so AdsListAdapter can rebind recycled rows
 * without new lookups.
 */
package com.melridex.CarAssistant;

import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

class AdsViewHolder {
	final AdsListAdapter adapter;
	TextView titleView;
	SimpleDraweeView imageView;
	TextView priceView;
	TextView infoView;
	TextView dateView;

	AdsViewHolder(AdsListAdapter adapter) {
		super();
		this.adapter = adapter;
	}
	
}
