/*
 * Process-wide session state for the HTTP helpers. It keeps the app Context, a cookie list that
 * NetUtil fills from Set-Cookie headers and reads back through buildCookieHeader, and a server
 * address resolved from a string resource. setContext must come first: resolveBaseAddress
 * dereferences the context, isNetworkAvailable returns false without one, and TokenManager reads
 * preferences through it.
 */
package com.melridex.mbsmap;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;

public class SessionManager {

	private Context context = null;
	private String lastCookie = null;
	private String appId = null;
	private String baseAddress = null;
	private Availability sessionInfo = null;
	ArrayList cookies = null;
	
	SessionManager() {
		
	}
	
	public static SessionManager getInstance() {
		return SessionManagerHolder.INSTANCE;
	}
	
	
	public void setContext(Context context) {
		this.context = context;
	}
	
	/**
	 * An entry whose key matches under sameKeyAs is updated in place rather than added again, so
	 * adding sid=2 after sid=1 leaves one sid entry holding 2. The loop continues after a match
	 * and updates every matching entry.
	 */
	public void addCookie(KeyValueEntry cookie) {
		if (cookies == null) {
			cookies = new ArrayList();
		}
		boolean replaced = false;
		for(Object item: cookies) {
			KeyValueEntry entry = (KeyValueEntry) item;
			if (entry.sameKeyAs(cookie)) {
				entry.value = cookie.value;
				replaced = true;
			}
		}
		if (replaced == false) {
			cookies.add(cookie);
		}
	}
	
	/**
	 * Returns at once; the stream is handed to an AsyncTask that reads and closes it on its worker
	 * thread.
	 */
	public void saveStreamAsync(InputStream inputStream, String filePath) {
		SaveFileTask task = new SaveFileTask(this, inputStream, filePath);
		task.execute(new Integer[]{0});
	}
	
	public Context getContext() {
		return this.context;
	}
	
	public String getBaseAddress() {
		return baseAddress;
	}
	
	public Availability getSessionInfo() {
		return this.sessionInfo;
	}
	
	public String resolveBaseAddress() {
		String hostAddress = null;
		try {
			URL url = new URL(context.getString(com.melridex.R.string.map_server) + '/');
			InetAddress[] addresses = InetAddress.getAllByName(url.getHost());
			hostAddress = addresses[0].getHostAddress();

			int colonPos = url.toString().indexOf(":8888");
			if (colonPos != -1) {
				hostAddress = hostAddress + url.toString().substring(colonPos);
			}
			colonPos = url.toString().indexOf(":8889");
			if (colonPos != -1) {
				hostAddress = hostAddress + url.toString().substring(colonPos);
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		if (hostAddress != null) {
			this.baseAddress = "http://" + hostAddress;
		}
		return this.baseAddress;
	}
	
	/**
	 * Entries are joined with ';' and no space, so entries A and B give A.toString() + ";" +
	 * B.toString(). It returns null rather than an empty string when there are no cookies, so
	 * callers skip the header.
	 */
	public String buildCookieHeader() {
		String cookieHeader = null;
		if (cookies != null && cookies.size() > 0) {
			StringBuilder builder = new StringBuilder();
			
			int size = cookies.size();
			KeyValueEntry entry = (KeyValueEntry) cookies.get(0);
			builder.append(entry.toString());
			if (size > 1) {
				for(int i=1; i< size; i++) {
					builder.append(";");
					entry = (KeyValueEntry) cookies.get(i);
					builder.append(entry.toString());
				}
			}
			cookieHeader = builder.toString();
		}
		return cookieHeader;
	}
	
	/**
	 * True only when the Wi-Fi type constant is valid, a context is set, and the active network,
	 * of any type, is available and connected.
	 */
	public boolean isNetworkAvailable() {
        boolean available = false;
        if (!ConnectivityManager.isNetworkTypeValid(ConnectivityManager.TYPE_WIFI)) {
            return available;
        }
        if (context == null) {
            return available;
        }
        
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        if (networkInfo == null) {
            return available;
        }
        if (!networkInfo.isAvailable()) {
            return available;
        }
        return networkInfo.isConnected();
	}
}
