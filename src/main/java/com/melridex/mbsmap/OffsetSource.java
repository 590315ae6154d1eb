/*
 * Receives a new map offset and supplies the starting offset.
 */
package com.melridex.mbsmap;

import android.graphics.PointF;

public interface OffsetSource {
	void moveBy(float dx, float dy);

	PointF getInitOffset();
}
