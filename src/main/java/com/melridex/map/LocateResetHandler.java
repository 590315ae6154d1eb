/*
 * Handler that ends locating on message code 0 and ignores every other code. It unregisters the
 * scan listener if a locate service is present, switches the mode to LOCATE_NO, restores the
 * locate icon and clears the map view's last user position.
 */
package com.melridex.map;

import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;

import com.melridex.mbsmap.LocateMode;

class LocateResetHandler extends Handler{
	
	final IndoorMapFragment outer;
	
	LocateResetHandler(IndoorMapFragment outer){
		this.outer=outer;
	}	
	
	public void handleMessage(Message msg){
		switch(msg.what){
		case 0:
			if(outer.locateService!=null){
				try {
					outer.locateService.unregisterScanCallback(outer.locateListener);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			// A RemoteException is only printed, so this reset still runs.
			outer.locateMode=LocateMode.LOCATE_NO;
			outer.locateButton.setImageResource(DrawableIds.locate);
			if(outer.mapHolder.customMapView!=null)
				outer.mapHolder.customMapView.lastUserPosition=null;
			break;
		}
	}
}
