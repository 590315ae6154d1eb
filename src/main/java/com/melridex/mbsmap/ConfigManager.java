/*
 * Process-wide holder of parsed floor data and a listener list. startDownload sets busy and starts
 * an MbsConnection whose events go to the shared ConfigCallback, which fills store and notifies
 * listeners. getBeacon, findRegionName and getStore read store, which stays null until a document
 * has been parsed, so they belong after a load has finished.
 */
package com.melridex.mbsmap;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ConfigManager {

	MallDataParser store;
	private String key;
	private String storagePath;
	/**
	 * Set by startDownload and cleared by every ConfigCallback event; nothing in this class reads
	 * it.
	 */
	boolean busy = false;
	private ConfigCallback callback = new ConfigCallback(this);
	/**
	 * Raw list created by the first addListener call; ConfigCallback reads it directly.
	 */
	ArrayList listeners = null;
	
	public static ConfigManager getInstance() {
		return ConfigManagerHolder.INSTANCE;
	}
	
	/**
	 * Floors are keyed by the floor id as a decimal string, so floorId 3 looks up "3"; beacons are
	 * looked up by the boxed mnid.
	 */
	public BeaconInfo getBeacon(int floorId, int mnid) {
		
		FloorData floor = (FloorData) store.getFloors().get(String.valueOf(floorId));
		
		if (floor != null) {
			return (BeaconInfo) floor.beacons.get(mnid);
		}
		return null;
	}
	
	/**
	 * Returns the name of the first floor whose beacons map holds mnid, in HashMap iteration
	 * order, or null when no floor holds it.
	 */
	public String findRegionName(int mnid) {
		String regionName = null;
		
		HashMap map = getStore();
		
		Set<Map.Entry> set = map.entrySet();
		for (Map.Entry entry : set) {
			entry.getKey();
			FloorData value = (FloorData) entry.getValue();
			if (value.beacons.get(mnid) != null) {
				return value.name;
			}
		}
		
		return regionName;
		
	}
	
	public void addListener(StatusListener listener) {
		if (listeners == null) {
			listeners = new ArrayList<StatusListener>();
		}
		listeners.add(listener);
	}
	
	public void setStoragePath(String path) {
		
		// A null path is ignored, so the previous storage path stays in place.
		if (path != null) {
			this.storagePath = path;
		}
	}
	
	/**
	 * For appId "a" and regionId "7" the request key is "a,7" and the cache file is
	 * storagePath/a/frbeacon7.mbs. An unset storagePath is concatenated as the text null.
	 */
	public boolean startDownload(String appId, String regionId) {
		
		if (appId == null || regionId == null) {
			return false;
		}
		busy = true;
		key = appId;
		MbsConnection dataManager = new MbsConnection(callback);
		dataManager.setRequestKey(key + "," + regionId);
		dataManager.setExpiryEnabled(false);
		String url = UrlBuilder.buildFrameUrl(appId, regionId);
		dataManager.setSubDir(storagePath + File.separator + 
				appId + File.separator + "frbeacon" + regionId + ".mbs");
		dataManager.setFrmapMode(true);
		dataManager.asyncGet(url);
		return true;
	}
	
	public HashMap getStore() {
		return store.getFloors();
	}
	
	public void removeListener(StatusListener listener) {
		if (listeners != null) {
			listeners.remove(listener);
		}
	}
}
