/*
 * Runnable that hides the owning fragment's loading view, using GONE so it also leaves the layout.
 */
package com.melridex.map;

import android.view.View;

class HideViewTask implements Runnable{
	
	final IndoorMapFragment outer;
	
	HideViewTask(IndoorMapFragment outer){
		this.outer=outer;
	}
	

	@Override
	public void run() {
		outer.loadingView.setVisibility(View.GONE);
	}

	
}
