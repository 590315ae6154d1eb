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
    
    private Map entries = null;
    
    private void addEntry(AdEntry record) {
    	if(record == null) return;
        if (entries == null)
        	entries = new HashMap();
        
        entries.put(record.getId(), record);
    }
    
    public static String readStream(InputStream is) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        try {
            int i = is.read();
            while(i != -1) {
              bo.write(i);
              i = is.read();
            }
        } finally {
            is.close();
        }
        bo.close();
        return bo.toString();
    }
    
    private int parseJson(InputStream stream){
    	if(entries != null){
    		entries.clear();
    	}
    	try{
    		String dataResult=readStream(stream);
	    	JSONArray timesJson = new JSONArray(dataResult);
	    	for (int i = 0; i < timesJson.length(); i++){
	    		AdEntry entry =new AdEntry();
	    		JSONObject timeJson = timesJson.getJSONObject(i);
	    		entry.setActivityTimeFrom(timeJson.getString("activityTimeFrom"));
	    		entry.setActivityTimeTo(timeJson.getString("activityTimeTo"));
	    		entry.setCityId(timeJson.getString("cityId"));
	    		entry.setImage(timeJson.getString("image"));
	    		entry.setDescription(timeJson.getString("mdescription"));
	    		entry.setMid(timeJson.getString("mid"));
	    		entry.setSendTimeFrom(timeJson.getString("sendTimeFrom"));
	    		entry.setSendTimeTo(timeJson.getString("sendTimeTo"));
	    		entry.setSpaceId(timeJson.getString("spaceId"));
	    		entry.setSpaceName(timeJson.getString("spaceName"));
	    		entry.setTitle(timeJson.getString("title"));
	    		entry.setUrl(timeJson.getString("url"));
	    		entry.setShowCount(Integer.valueOf(0));
	    		entry.setClickCount(Integer.valueOf(0));
    			entry.setStatus(Integer.valueOf(0));
    			addEntry(entry);
	    	}
	    	Log.d("CheckTask:","parseAdsListFromIS:"+dataResult);
    	}catch(Exception ex){
    		ex.printStackTrace();
    	}
    	return 1;
    }
    
    public Map getEntries() {
    	return entries;
    }
    
    public boolean parse(InputStream dataIS) {
    	boolean ret = true;
    	if(dataIS==null) return false;
    	try {
    		parseJson(dataIS);
    	} catch(Exception ex) {
    		ex.printStackTrace();
    		ret = false;
    	}
    	return ret;
    }
}
