/*
 * Share listener that shows a short success toast when a share completes with status 200; other
 * statuses and the start event show nothing.
 */
package com.melridex.CarAssistant;

import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;

class ShareResultListener implements SnsPostListener {

	final OutsideActivity activity;

	ShareResultListener(OutsideActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onStart() {

	}

	@Override
	public void onComplete(SHARE_MEDIA platform, int stCode,
			SocializeEntity entity) {
		if (stCode == 200) {
			Toast.makeText(OutsideActivity.activity, "分享成功",
					Toast.LENGTH_SHORT).show();
		}
	}
}
