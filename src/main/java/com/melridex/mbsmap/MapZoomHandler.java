/*
 * Handler that drives zoom work for ScrollableMapView with two messages. 123 moves the front tile
 * layer one level deeper, reloads its tiles and schedules a refresh when the layer outgrows the
 * map, then reloads the transition tiles. 124 zooms to the map's default scale around the screen
 * centre. Other message codes do nothing.
 */
package com.melridex.mbsmap;

import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import java.io.IOException;

class MapZoomHandler extends Handler {
	final ScrollableMapView mapView;

	MapZoomHandler(ScrollableMapView mapView) {

		this.mapView = mapView;

	}

	public void handleMessage(Message msg) {

		switch (msg.what) {

		case 123:
			try {
				if (this.mapView.frontTiles != null) {
					// The front layer must be visible or already past level -1, and wider or
					// taller than the map.
					if ((this.mapView.frontTiles.getVisibility() == View.VISIBLE || this.mapView.frontTiles.currentLevel != -1)
							&& (this.mapView.frontTiles.getWidth() > this.mapView.mapWidth || this.mapView.frontTiles
									.getHeight() > this.mapView.mapHeight)) {
						this.mapView.zoomCounter = this.mapView.zoomCounter.intValue() + 1;
						this.mapView.frontTiles.currentLevel += 1;
						this.mapView.frontTiles.loadTiles();
						this.mapView.delayedRefresh();
					}
				}

				if (this.mapView.transitionTiles != null) {
					this.mapView.transitionTiles.loadTiles();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 124:
			// Factor from the current scale to the default scale. Example: mapWidth 80,
			// scaleRatio 1 and current scale 1 give 80/1/40/1 = 2.
			float scale = (float) (this.mapView.mapData.mapWidth
					/ this.mapView.mapData.scaleRatio / 40.0) / this.mapView.scale;

			Log.d("MBSMapView",
					(new StringBuilder()).append("to zoomWithAxex!!  factor = ")
							.append(scale).toString());
			// A negative result from clampScale means the zoom is rejected, and nothing happens.
			scale = this.mapView.clampScale(scale, false);

			if (scale < 0.0F) {
				return;
			} else {
				Log.d("MBSMapView",
						(new StringBuilder())
								.append("to zoomWithAxex!!  adjustedScale = ")
								.append(scale).toString());
				float screenWidth = this.mapView.screenWidth;
				float screenHeight = this.mapView.screenHeight;

				Log.d("CheckMove",
						(new StringBuilder())
								.append("screenWidth =").append(screenWidth)
								.append(", screenHeight").append(screenHeight)
								.toString());

				// Example: a 1080x1920 screen zooms about (540, 960).
				PointF center = new PointF(screenWidth / 2.0F,
						screenHeight / 2.0F);

				this.mapView.zoomAt(scale, center);
			}
		default:
			return;
		}
	}
}
