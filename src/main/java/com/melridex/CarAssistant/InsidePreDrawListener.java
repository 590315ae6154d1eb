package com.melridex.CarAssistant;

import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * Before the first draw with the parking details laid out, the collapsed panel is made as high
 * as its header and the details' first row, so the map keeps the rest of the screen.
 */
class InsidePreDrawListener implements ViewTreeObserver.OnPreDrawListener {
	final InsideActivity activity;

	InsidePreDrawListener(InsideActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onPreDraw() {
		ViewGroup panel = activity.panelContainer;
		if (panel.getChildCount() > 1) {
			int height = panel.getChildAt(0).getHeight() + ((ViewGroup) panel.getChildAt(1)).getChildAt(0).getHeight();
			if (height > 0) {
				activity.slidingPanel.setPanelHeight(height);
				activity.rootLayout.getViewTreeObserver().removeOnPreDrawListener(this);
			}
		}
		return true;
	}
}
