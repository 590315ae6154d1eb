/*
 * Caches an access token together with its lifetime. getToken returns the cached token until it
 * comes within 480 seconds of expiry. After that, fetchToken calls the service URL built from the
 * stored client id and secret, parses the XML reply and refreshes the cache. saveAccessSecret also
 * writes the id and secret to shared preferences, so a later process can reload them through
 * SessionManager's context.
 */
package com.melridex.mbsmap;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class TokenManager {

	boolean valid = false;
	String accessSecret = null;
	String token = null;
	int expiresIn = -1;
	int fetchTime = -1;
	
	public static TokenManager getInstance() {
		return TokenManagerHolder.INSTANCE;
	}
	
	/**
	 * Reads the value and expired attributes of the root element; expired is a lifetime in seconds
	 * counted from fetchTime. A missing attribute reads as an empty string, so a missing or
	 * non-numeric expired lands in the catch, which clears token and expiresIn but leaves
	 * fetchTime.
	 */
	private void parseToken(Document doc) {
		try {
			Element root = doc.getDocumentElement();
			if (root != null) {
				this.token = root.getAttribute("value");
				String expired = root.getAttribute("expired");
				if (expired != null) {
					this.expiresIn = Integer.valueOf(expired);
					this.fetchTime = (int) (System.currentTimeMillis() / 1000);
				}
			}
		} catch (Exception e) {
			this.token = null;
			this.expiresIn = -1;
		}
	}
	
	/**
	 * Id "a" and secret "b" are stored as "a&client_secret=b". Without a context the value is kept
	 * only in memory.
	 */
	public void saveAccessSecret(String accessId, String appSecret) {
		
		StringBuilder sb = new StringBuilder();
		sb.append(accessId);
		sb.append("&client_secret=");
		sb.append(appSecret);
		
		this.accessSecret = sb.toString();
		Context context = SessionManager.getInstance().getContext();
		if (context != null) {
			SharedPreferences sp = context.getSharedPreferences("singleton_values", Context.MODE_PRIVATE);
			sp.edit().putString("access_id_secret", this.accessSecret).commit();
		}
	}
	
	/**
	 * With expiresIn 7200 fetched at second 1000, second 7700 gives 7700 - 1000 + 480 = 7180 and
	 * returns the cached token, while second 7800 gives 7280 > 7200 and fetches. A token never
	 * fetched (-1) always fetches.
	 */
	public String getToken() {
		if (this.expiresIn != -1 && this.fetchTime != -1) {
			int currentSec = (int)(System.currentTimeMillis() / 1000);
			int elapsed = currentSec - this.fetchTime + 480;
			if (elapsed > this.expiresIn ) {
				return fetchToken();
			}
			return this.token;
		} else {
			return fetchToken();
		}
	}
	
	/**
	 * Makes a blocking request through syncGet. When no id and secret are in memory it loads the
	 * saved pair, which requires a context. A null reply returns null, while a reply that fails to
	 * parse leaves the cache as it was and returns the previously cached token, if any.
	 */
	public String fetchToken() {
		
		String token = null;
		Context context = SessionManager.getInstance().getContext();
		if (accessSecret == null) {
			SharedPreferences sp = context.getSharedPreferences("singleton_values", Context.MODE_PRIVATE);
			accessSecret = sp.getString("access_id_secret", null);
		}
		
		String tokenUrl = UrlBuilder.getServiceUrl(accessSecret);
		
		MbsConnection dataManager = new MbsConnection();
		
		RequestResult result = new RequestResult();
		InputStream inputStream = dataManager.syncGet(tokenUrl, result);
		if (inputStream == null) {
			return token;
		}
		Document doc = null;
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			doc = db.parse(inputStream);
			inputStream.close();
		} catch (SAXException e) {
		} catch (IOException e) {
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (FactoryConfigurationError e) {
			e.printStackTrace();
		}
		if (doc != null) {
			parseToken(doc);
		}
		if (this.token != null) {
			token = this.token;
		}
		return token;
	}

	
}
