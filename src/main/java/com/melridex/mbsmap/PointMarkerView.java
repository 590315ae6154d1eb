/*
 * Draws a filled circle and a number label for a map point. position is stored for callers through
 * its getter and setter and is not used in drawing.
 */
package com.melridex.mbsmap;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.Log;
import android.view.View;

public class PointMarkerView extends View {
	
	protected PointF position;
	protected int radius;
	protected Double displayNumber;
	protected Paint fillPaint;
	protected Paint textPaint;

	public PointMarkerView(Context context) {
		super(context);
	}

	public PointF getPosition() {
        return position;
    }
	public void setDisplayNumber(Double number) {
	    displayNumber = number;
	}
	public void setPointFillColor(int color) {
        fillPaint.setColor(color);
    }
	public void setPosition(PointF position) {
        this.position = position;
    }
	@Override
	protected void onDraw(Canvas canvas) {
	    super.onDraw(canvas);
	    // The circle is centred at (3r, 3r), the middle of the 6r square set in onMeasure; radius
	    // 10 gives a 60 px view with the circle at (30, 30).
	    canvas.drawCircle(radius * 3, radius * 3, radius, fillPaint);
	    // String.valueOf on a Double keeps the decimal, so 5 prints as 5.0, and a null number
	    // prints as null.
	    canvas.drawText(String.valueOf(displayNumber), Math.round(radius * 1.5), Math.round(radius * 1.5), textPaint);
	    Log.d("CheckPointView:","MBSPointView ... onDraw ... mDisplayNumber = "+ displayNumber);
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	    setMeasuredDimension(radius * 6, radius * 6);
	}
}
