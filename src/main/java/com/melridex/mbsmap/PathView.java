/*
 * Draws one stored path with a stored paint, shifted by an offset. setDrawData must run before the
 * first draw, because onDraw uses both values.
 */
package com.melridex.mbsmap;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

class PathView  extends View{
	Path path = null;
	Paint paint = null;
	float offsetX = 0.0f;
	float offsetY = 0.0f;
	public PathView(Context context) {
		super(context);
	}
	
	protected void stopAnimation() {
		this.clearAnimation();
	}
	
	public void setDrawData(Path path, Paint paint,int offsetX, int offsetY) {
		this.path = path;
		this.paint = paint;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// Translating the canvas moves the whole path without changing its points.
		canvas.translate(this.offsetX, this.offsetY);
		canvas.drawPath(this.path, this.paint);
		super.onDraw(canvas);
	}


}
