package com.melridex.CarAssistant;

import android.view.View;

import com.melridex.CarAssistant.Layout.PanelSlideListener;

/**
 * The parking-details panel of InsideActivity: the "turn to the map" link shows only while the
 * panel is open.
 */
class InsideSlideListener implements PanelSlideListener {
	final InsideActivity activity;

	InsideSlideListener(InsideActivity activity) {
		this.activity = activity;
	}

	private void showTurnTo(int visibility) {
		View turnTo = activity.findViewById(R.id.map_turn_to);
		if (turnTo != null)
			turnTo.setVisibility(visibility);
	}

	@Override
	public void onPanelSlide(View panel, float slideOffset) {
	}

	@Override
	public void onPanelCollapsed(View panel) {
		showTurnTo(View.GONE);
	}

	@Override
	public void onPanelExpanded(View panel) {
		showTurnTo(View.VISIBLE);
	}

	@Override
	public void onPanelAnchored(View panel) {
		showTurnTo(View.VISIBLE);
	}
}
