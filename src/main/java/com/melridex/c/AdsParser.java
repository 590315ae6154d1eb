/*
 * Reads a whole stream as text, parses it as a JSON array of ad objects, and stores one AdEntry
 * per object in a map keyed by getId. parse is the entry point and getEntries returns that map.
 * The map stays null until the first entry is added, and each later parse clears it rather than
 * replacing it.
 */
package com.melridex.c;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import com.melridex.service.database.AdEntry;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdsParser {
    
    /**
     * Raw map keyed by getId; a later entry with an equal id replaces the earlier one.
     */
    private Map entries = null;
    
    private void addEntry(AdEntry record) {
    	if(record == null) return;
        if (entries == null)
        	entries = new HashMap();
        
        entries.put(record.getId(), record);
    }
    
    public static String readStream(InputStream is) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // Reads one byte at a time; the finally block closes the stream even if reading fails.
            int i = is.read();
            while(i != -1) {
              out.write(i);
              i = is.read();
            }
        } finally {
            is.close();
        }
        out.close();
        // toString decodes the bytes with the platform default charset.
        return out.toString();
    }
    
    private int parseJson(InputStream stream){
    	if(entries != null){
    		// Clearing keeps the same map instance, so a map obtained earlier from getEntries sees
    		// the new contents.
    		entries.clear();
    	}
    	try{
    		String dataResult=readStream(stream);
	    	JSONArray adsJson = new JSONArray(dataResult);
	    	for (int i = 0; i < adsJson.length(); i++){
	    		AdEntry entry =new AdEntry();
	    		JSONObject adJson = adsJson.getJSONObject(i);
	    		// getString throws when a key is missing, which stops the loop; entries added
	    		// before that stay in the map.
	    		entry.setActivityTimeFrom(adJson.getString("activityTimeFrom"));
	    		entry.setActivityTimeTo(adJson.getString("activityTimeTo"));
	    		entry.setCityId(adJson.getString("cityId"));
	    		entry.setImage(adJson.getString("image"));
	    		entry.setDescription(adJson.getString("mdescription"));
	    		entry.setMid(adJson.getString("mid"));
	    		entry.setSendTimeFrom(adJson.getString("sendTimeFrom"));
	    		entry.setSendTimeTo(adJson.getString("sendTimeTo"));
	    		entry.setSpaceId(adJson.getString("spaceId"));
	    		entry.setSpaceName(adJson.getString("spaceName"));
	    		entry.setTitle(adJson.getString("title"));
	    		entry.setUrl(adJson.getString("url"));
	    		// Counters and status start at zero for every new entry.
	    		entry.setShowCount(0);
	    		entry.setClickCount(0);
    			entry.setStatus(0);
    			addEntry(entry);
	    	}
	    	Log.d("CheckTask:","parseAdsListFromIS:"+dataResult);
    	}catch(Exception ex){
    		// Exceptions are printed and swallowed here, so parse returns true for any non-null
    		// stream.
    		ex.printStackTrace();
    	}
    	// The constant return value is ignored by parse.
    	return 1;
    }
    
    public Map getEntries() {
    	return entries;
    }
    
    public boolean parse(InputStream stream) {
    	boolean ret = true;
    	if(stream==null) return false;
    	try {
    		parseJson(stream);
    	} catch(Exception ex) {
    		ex.printStackTrace();
    		ret = false;
    	}
    	return ret;
    }
}
