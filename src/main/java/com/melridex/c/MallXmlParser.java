/*
 * Turns mall elements of a DOM document into MallRecord objects, filling each from the element's
 * attributes and deriving a logo URL and a local logo path. parse reads a base URL from a root
 * attribute whose name comes from NetUtil.decryptParam, then calls parseMalls. parseMalls stores
 * each record in two maps keyed by getId: one accumulates across calls, the other is cleared at
 * the start of each parse. The getters return those maps, which stay null until the first mall is
 * added.
 */
package com.melridex.c;

import com.melridex.mbsmap.NetUtil;
import com.melridex.mbsmap.StorageManager;
import com.melridex.service.database.MallRecord;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class MallXmlParser {
    private static String mallTag = "mall";
    
    private String baseUrl=null;
    
    // allMalls keeps every mall of every parsed list; latestMalls only those of the last list.
    private Map allMalls = null,latestMalls=null;
    private String cityCode="010";
    private String appName="SampleNavigatorApp";
    
    private int parseMalls(Element node) {
        // getElementsByTagName matches mall elements at any depth, not only direct children of the
        // root.
        NodeList malls = node.getElementsByTagName(mallTag);
        int num = malls.getLength();
        // Cleared rather than replaced, so a map returned earlier by getLatestMalls shows the new
        // list. After a list with no malls, it is empty, or still null if it was never created.
        if(latestMalls!=null)
        	latestMalls.clear();
        for (int i = 0; i < num; ++i) {
            Element child = (Element) malls.item(i);
            MallRecord mall = new MallRecord();
            // getAttribute returns an empty string for an absent attribute, so missing fields
            // become "" rather than null.
            mall.setValue(child.getAttribute("value"));
            mall.setSpid(child.getAttribute("spid"));
            mall.setHash(child.getAttribute("hash"));
            mall.setLength(child.getAttribute("length"));
            mall.setLat(child.getAttribute("lat"));
            mall.setLng(child.getAttribute("lng"));
            mall.setType(child.getAttribute("type"));
            mall.setPy(child.getAttribute("py"));
            mall.setAleph(child.getAttribute("aleph"));
            mall.setName(child.getAttribute("name"));
            mall.setMjid(child.getAttribute("mjid"));
            mall.setUpdate(child.getAttribute("update"));
            String logo = child.getAttribute("logo");
            // With baseUrl "base" and logo "m.png", the URL is "base/m.png". If the root lacks the
            // attribute, baseUrl is "" and the URL starts with "/".
            mall.setLogoUrl(baseUrl+"/"+logo);
            // The path is the root dir, an encoded folder, cityCode, the record's id and the logo
            // name. cityCode always has its initial field value here.
            mall.setLogoPath(StorageManager.getInstance().getRootDir() + File.separator +
                        NetUtil.encryptParam("frmap") + File.separator +
                        cityCode + File.separator + mall.getId() + File.separator + logo);
            // Both maps hold the same record object, so changing it through one map shows in the
            // other.
            addToAllMalls(mall);
            addToLatestMalls(mall);
        }
        return num;
    }
    
    private void addToAllMalls(MallRecord record) {
    	if(record == null) return;
        if (allMalls == null)
            allMalls = new HashMap();
        
        allMalls.put(record.getId(), record);
    }
    
    private void addToLatestMalls(MallRecord record) {
    	if(record == null) return;
        if (latestMalls == null)
            latestMalls = new HashMap();
        
        latestMalls.put(record.getId(), record);
    }
    
    public Map getAllMalls() {
    	return allMalls;
    }
    
    public boolean parse(Document doc) {
    	boolean ret = true;
    	if(doc == null) return false;
    	try {
	        Element root = doc.getDocumentElement();
	        if(root==null) return false;
	        baseUrl=root.getAttribute(NetUtil.decryptParam("aW1hZ2VTZXJ2ZXI"));
	
	        parseMalls(root);
        } catch(Exception ex) {
        	ex.printStackTrace();
        	// Any exception yields false, and records added before the failure remain in both
        	// maps.
        	ret = false;
        }
        return ret;
    }
    
    public Map getLatestMalls() {
    	return latestMalls;
    }
}
