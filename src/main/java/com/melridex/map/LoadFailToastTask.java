/*
 * Runnable that hides the fragment's loading view and shows a short toast reporting that fetching
 * data failed, using the fragment's context.
 */
package com.melridex.map;

import android.view.View;
import android.widget.Toast;

class LoadFailToastTask implements Runnable{
	
	final IndoorMapFragment outer;
	
	LoadFailToastTask(IndoorMapFragment outer){
		this.outer=outer;
	}
	

	@Override
	public void run() {
		outer.loadingView.setVisibility(View.GONE);
		Toast.makeText(outer.context, "获取数据失败！", Toast.LENGTH_SHORT).show();
	}

	
}
