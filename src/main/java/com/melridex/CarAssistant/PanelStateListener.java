/*
 * Follows the bottom panel's slide events, keeps OutsideActivity.panelExpanded current and sets
 * the top padding of the panel's first child. In the Bluetooth-off state, expanding or collapsing
 * rebuilds the panel. In the park and no-park states, expanding adds 36 dp of top padding and
 * collapsing removes it. mapSuspended blocks the padding changes made while sliding and on
 * collapse, but not the one made on expand.
 */
package com.melridex.CarAssistant;

import android.util.Log;
import android.view.View;

import com.melridex.CarAssistant.Layout.PanelSlideListener;

/**
 * 底部面板状态监听器
 */

class PanelStateListener implements PanelSlideListener {

	final OutsideActivity activity;

	PanelStateListener(OutsideActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPanelExpanded(View panel) {

		Log.i("OutsideActivity", "onPanelExpanded" + activity.panelState);
		// Set at once, so onPanelSlide later reads the settled expanded state.
		activity.panelExpanded = true;
		if (activity.panelState == OutsideActivity.PANEL_BLUETOOTH_OFF) {
			activity.refreshPanel();
		} else if (activity.panelState == OutsideActivity.PANEL_NO_PARK || activity.panelState == OutsideActivity.PANEL_PARK) {
			// This expand path does not check mapSuspended, unlike the slide and collapse paths.
			activity.panelView.getChildAt(0).setPadding(
					0,
					activity.dpToPx(36.0f), 0, 0);
		}
	}

	@Override
	public void onPanelSlide(View panel, float slideOffset) {

		Log.i("OutsideActivity", "onPanelSlide" + activity.panelState);
		// Padding changes only inside the exclusive 0.4 to 0.6 band. panelExpanded still holds the last
		// settled state: false adds 36 dp, true removes it.
		if (slideOffset > 0.4f && slideOffset < 0.6f) {
			if (!OutsideActivity.mapSuspended && !activity.panelExpanded
					&& (activity.panelState == OutsideActivity.PANEL_NO_PARK || activity.panelState == OutsideActivity.PANEL_PARK)) {
				activity.panelView.getChildAt(0).setPadding(
						0,
						activity.dpToPx(36.0f), 0, 0);
			}
			if (!OutsideActivity.mapSuspended && activity.panelExpanded
					&& (activity.panelState == OutsideActivity.PANEL_NO_PARK || activity.panelState == OutsideActivity.PANEL_PARK)) {
				activity.panelView.getChildAt(0).setPadding(0, 0,
						0, 0);
			}
		}
	}

	@Override
	public void onPanelCollapsed(View panel) {

		Log.i("OutsideActivity", "onPanelCollapsed" + activity.panelState);
		// Cleared first, so a later slide through the middle band adds the 36 dp padding back.
		activity.panelExpanded = false;
		if (activity.panelState == OutsideActivity.PANEL_BLUETOOTH_OFF) {
			activity.refreshPanel();
		} else if (!OutsideActivity.mapSuspended) {
			activity.panelView.getChildAt(0).setPadding(0, 0, 0,
					0);
		}
	}

	@Override
	public void onPanelAnchored(View panel) {

		// Only logged; panelExpanded keeps its earlier value.
		Log.i("OutsideActivity", "onPanelAnchored");
	}

}
