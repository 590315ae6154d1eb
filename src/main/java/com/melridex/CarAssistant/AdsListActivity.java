package com.melridex.CarAssistant;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melridex.map.MallDataUtil;
import com.melridex.service.database.AdEntry;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The deals: the stored ads, 20 a page with a "load more" footer; the ones past their end are
 * shown as expired. A tap opens the ad's page.
 */
public class AdsListActivity extends Activity {
	AdsListAdapter adapter;
	ListView listView;
	View footerView;
	TextView loadingText;
	/** The rows shown on the first page. */
	int itemCount;
	private final Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ads_list);
		findViewById(R.id.ads_list_close).setOnClickListener(new AdsListCloseListener(this));
		listView = (ListView) findViewById(R.id.ads_list);
		footerView = getLayoutInflater().inflate(R.layout.loadmoreview, listView, false);
		loadingText = (TextView) footerView.findViewById(R.id.load_more_text);
		footerView.setOnClickListener(new AdsListLoadMoreListener(this));
		listView.addFooterView(footerView);
		adapter = new AdsListAdapter(this);
		adapter.setAds(deals());
		listView.setAdapter(adapter);
	}

	/**
	 * Every stored ad, marked (not saved) valid (1) while today lies within its days and expired (2)
	 * once they are over; the list shows those two.
	 */
	private List deals() {
		MallDataUtil data = MallDataUtil.getInstance(this, "melridexCarLocate-db");
		List<AdEntry> ads = data.getAllAdsModels();
		Set<String> valid = new HashSet<String>();
		for (Object ad : data.getValidAds()) {
			valid.add(((AdEntry) ad).getMid());
		}
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		for (AdEntry ad : ads) {
			try {
				if (valid.contains(ad.getMid())) {
					ad.setAdsState(1);
				} else if (day.parse(ad.getEndDate()).before(day.parse(day.format(new Date())))) {
					ad.setAdsState(2);
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return ads;
	}

	/** The footer's tap: the next page comes once the footer says it is loading. */
	void startLoading() {
		loadingText.setText(R.string.loading);
		handler.post(new AdsListUpdateRunnable(this));
	}
}
