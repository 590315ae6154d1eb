/*
 * Reads one floor from a DOM document: the root element's attributes become a FloorData, and each
 * beacon element becomes a BeaconInfo stored in that floor under its numeric mnid. Repeated calls
 * add floors to one shared map keyed by the root's frno, so a later document with the same frno
 * replaces the earlier floor. Each beacon also copies the floor's name and brief.
 */
package com.melridex.mbsmap;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Collects floors keyed by frno; getFloors returns null until a non-null document has been parsed.
 */
public class MallDataParser
{
	/**
	 * Created on the first non-null document and never cleared here.
	 */
	Map malls = null;

	public HashMap getFloors()
	{
		return (HashMap)malls;
	}
	
	protected boolean parseCityXml(Document document, String citycode)
	{
		boolean result = false;

		if(document == null)
			return result;
		else
		{
			if(malls == null)
				malls = new HashMap();
			
			Element mapelements = null;
			FloorData floor = null;
			NodeList beaconelements = null;
			Element beaconelement = null;
			try
			{
				mapelements = document.getDocumentElement();
				if(mapelements == null)
					return result;
				else
				{
					floor = new FloorData();
					floor.spid = mapelements.getAttribute("spid");
					floor.frno = mapelements.getAttribute("frno");
					floor.name = mapelements.getAttribute("nm");
					floor.brief = mapelements.getAttribute("brief");
					floor.mjid = mapelements.getAttribute("mjid");
					floor.uuid = mapelements.getAttribute("uuid");
					
					beaconelements = mapelements.getElementsByTagName("beacon");
					for(int i = 0; i < beaconelements.getLength(); i++)
					{
						beaconelement = (Element)beaconelements.item(i);
						BeaconInfo beacon = new BeaconInfo();
						beacon.mnid = beaconelement.getAttribute("mnid");
						beacon.x =  beaconelement.getAttribute("x");
						beacon.y =  beaconelement.getAttribute("y");
						beacon.plp =  beaconelement.getAttribute("plp");
						beacon.floorName = floor.name;
						beacon.brief = floor.brief;
						// Integer.valueOf throws NumberFormatException on an empty or non-numeric
						// mnid; the catch below then skips adding the whole floor and the method
						// returns false.
						floor.beacons.put(Integer.valueOf(beacon.mnid), beacon);
					}

					malls.put(floor.frno, floor); // mapelements.getAttribute("frno")
					result = true;
				}
			}
			catch(Exception e){}
		}
		return result;
	}

}
