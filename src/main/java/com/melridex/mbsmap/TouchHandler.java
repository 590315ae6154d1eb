/*
 * Lets the user drag the viewport rectangle of a MapOverviewView. A press inside the rectangle
 * returned by ensureMinSize records the touch point, and each move shifts the viewport by the
 * finger delta, kept within the map. Once the shift passes the drag threshold, the new position is
 * reported to the view's OffsetSource.
 */
package com.melridex.mbsmap;

import android.view.MotionEvent;
import android.view.View;

class TouchHandler implements View.OnTouchListener {
	final MapOverviewView view;

	TouchHandler(MapOverviewView origin) {
		view = origin;
	}

	@Override
	public boolean onTouch(View v, MotionEvent e) {
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (view.ensureMinSize(view.viewport).contains(e.getX(), e.getY())) {
				view.touchX = e.getX();
				view.touchY = e.getY();
			} else {
				// -1 marks a press outside the viewport, so later move events return false without
				// panning.
				view.touchX = view.touchY = -1;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (view.touchX < 0 || view.touchY < 0)
				return false;
			boolean moved = false;
			float deltaX = e.getX() - view.touchX;
			float deltaY = e.getY() - view.touchY;
			// The clamps keep the viewport at least one unit inside each map edge; e.g. left 5
			// with delta -10 becomes delta -4, leaving left at 1.
			if (deltaX < 0 && view.viewport.left + deltaX <= 0)
				deltaX = 1F - view.viewport.left;
			if (deltaY < 0 && view.viewport.top + deltaY <= 0)
				deltaY = 1F - view.viewport.top;
			if (deltaX > 0 && view.viewport.right + deltaX >= view.mapWidth)
				deltaX = view.mapWidth - view.viewport.right - 1F;
			if (deltaY > 0 && view.viewport.bottom + deltaY >= view.mapHeight)
				deltaY = view.mapHeight - view.viewport.bottom - 1F;
			// Either axis must move more than the threshold before anything changes.
			if (Math.abs(deltaX) > view.dragThreshold || Math.abs(deltaY) > view.dragThreshold) {
				// The touch point advances only when the viewport moves, so small moves add up
				// until they pass the threshold.
				view.touchX = e.getX();
				view.viewport.left += deltaX;
				view.viewport.right += deltaX;
				view.touchY = e.getY();
				view.viewport.top += deltaY;
				view.viewport.bottom += deltaY;
				moved = true;
			}
			if (moved && view.offsetSource != null) {
				// The sign flips back and scale is divided out, undoing MapOverviewView's conversion.
				view.offsetSource.moveBy(-view.viewport.left / view.scale, -view.viewport.top / view.scale);
				view.invalidate();
			}
			break;
		default:
			break;
		}
		// Returning true keeps the gesture's later events coming to this listener.
		return true;
	}
}
