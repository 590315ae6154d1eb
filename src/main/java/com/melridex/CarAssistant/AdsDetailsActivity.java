package com.melridex.CarAssistant;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * An ad's page: the page at the ad's address (extra "url") in a web view. The extra "mid" names
 * the ad.
 */
public class AdsDetailsActivity extends Activity {
	WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ads_details);
		webView = (WebView) findViewById(R.id.ads_details_web);
		// Links on the page open here too.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
