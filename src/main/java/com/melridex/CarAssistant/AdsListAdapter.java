/*
 * Feeds AdsListActivity's list view from a filtered list of ads and shows them in pages of twenty.
 * setAds keeps only ads of type 0 with status 1 or 2, fills items with the first page, and removes
 * the activity's footer when nothing is left. loadMore then appends the next page from allAds and
 * removes the footer on the last one. getView binds each visible row through a tagged
 * AdsViewHolder and gives it a click listener for its position.
 */
package com.melridex.CarAssistant;

import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melridex.service.database.AdEntry;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class AdsListAdapter extends BaseAdapter {
	final AdsListActivity activity;
	List items; // 当前加载的所有广告
	List allAds; // 筛选后的所有广告
	/**
	 * Index in allAds of the last entry copied into items; the next page starts one past it.
	 */
	int loadIndex = 0;

	AdsListAdapter(AdsListActivity act) {
		activity = act;
	}

	public AdEntry getAdAt(int position) {
		return (AdEntry) items.get(position);
	}

	/**
	 * With 45 ads and loadIndex 19, a call copies indices 20 to 39 and sets loadIndex to 39. The
	 * next call copies 40 to 44, sees 60 >= 45, sets loadIndex to 44 and removes the footer. Once
	 * loadIndex+1 reaches the size, a call does nothing.
	 */
	public void loadMore() {
		if (loadIndex + 1 < allAds.size()) {
			for (int i = loadIndex + 1; i < allAds.size()
					&& i < loadIndex + 21; i++) {
				items.add(allAds.get(i));
			}
			if (loadIndex + 21 >= allAds.size()) // 已经没有了
			{
				loadIndex = allAds.size() - 1;
				activity.listView.removeFooterView(activity.footerView);
			} else
				loadIndex += 20;
		}
	}

	public void setAds(List ads) {
		allAds = new ArrayList();
		Iterator iterator = ads.iterator();
		while (iterator.hasNext()) {
			AdEntry entry = (AdEntry) iterator.next();
			if (entry.getStatus().equals(1) || entry.getStatus().equals(2)) {
				if (entry.getType().equals(0)) {
					allAds.add(entry);
				}
			}
		}
		items = new ArrayList();
		for (int i = 0; i < allAds.size() && i < 20; i++) {
			items.add(allAds.get(i));
			loadIndex = i;
		}
		// With twenty or fewer matching ads the first page already holds them all, so the footer
		// is removed at once because loadMore would have nothing to add.
		if(allAds.size()<=20){
			activity.listView.removeFooterView(activity.footerView);
		}
		activity.itemCount = items.size();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return getAdAt(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		AdsViewHolder holder = null;
		if (convertView != null) {
			holder = (AdsViewHolder) convertView.getTag();
		} else {
			holder = new AdsViewHolder(this);
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.ads_item, null);
			holder.titleView = (TextView) convertView
					.findViewById(R.id.title_item);
			holder.imageView = (SimpleDraweeView) convertView
					.findViewById(R.id.image_item);
			holder.priceView = (TextView) convertView
					.findViewById(R.id.price_item);
			holder.infoView = (TextView) convertView
					.findViewById(R.id.message_item);
			holder.dateView = (TextView) convertView
					.findViewById(R.id.date_item);
			convertView.setTag(holder);
		}
		holder.titleView.setText(getAdAt(position).getTitle());
		Uri uri = Uri.parse(getAdAt(position).getImageUrl());
		holder.imageView.setImageURI(uri);
		holder.priceView.setText(getAdAt(position).getPrice());
		holder.dateView.setText(getAdAt(position).getDate());
		holder.infoView.setText(getAdAt(position).getMessage());

		// Status 2 entries get the expired marker and grey price, date and message text; a recycled
		// row of another entry gets them back as the layout has them.
		boolean expired = getAdAt(position).getStatus().equals(2);
		View expiredMark = convertView
				.findViewById(R.id.expired_item);
		expiredMark.setVisibility(expired ? View.VISIBLE : View.GONE);
		int textColor = expired ? Color.rgb(216, 216, 216) : holder.titleView.getCurrentTextColor();
		holder.priceView.setTextColor(textColor);
		holder.dateView.setTextColor(textColor);
		holder.infoView.setTextColor(textColor);
		// A new listener is set on each bind, so a recycled row opens the ad at its current
		// position.
		convertView.setOnClickListener(new AdsItemClickListener(this, position));
		return convertView;
	}
}
