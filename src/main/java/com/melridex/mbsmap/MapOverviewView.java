/*
 * Draws a small overview of the map: gray outlines of the map polygons, a red rectangle for the
 * visible area and a black border. The view's owner drives the red rectangle through the
 * ViewportListener calls: onPointChanged moves it, and onBoundsChanged rebuilds it for a new map
 * width. The field scale converts map units to overview pixels and must be recomputed whenever the
 * map width changes. Polygons appear only after setPaths has been called with the renderer. The
 * TouchHandler built for this view is registered as its touch listener in the constructor.
 */
package com.melridex.mbsmap;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Overview a quarter of the view width wide, with a draggable red rectangle marking the visible
 * part of the map.
 */
public class MapOverviewView extends View implements ViewportListener {
	/**
	 * Overview width as a fraction of baseWidth; scale, mapWidth and the factor used in setPaths
	 * all derive from it.
	 */
	private final float widthFraction = 0.25f;
	float touchX, touchY;
	float scale;
	float dragThreshold = 0.5F;
	/**
	 * In overview pixels; its size is the full view size times scale, so a wider map gives a
	 * smaller rectangle.
	 */
	RectF viewport = null;
	/**
	 * Size of the full view in pixels as passed in, not of the overview.
	 */
	private int baseWidth;
	private int baseHeight;
	private Paint paint = null;
	/**
	 * Size of the overview itself in pixels, used by onMeasure and by the black border;
	 * onBoundsChanged leaves both unchanged.
	 */
	float mapWidth = 0f;
	float mapHeight = 0f;
	public OffsetSource offsetSource = null;
	/**
	 * Raw list of PathData, null until setPaths adds polygons; onDraw skips it while null.
	 */
	public ArrayList paths;
	/**
	 * Built during field initialisation, which runs before the constructor body that registers it.
	 */
	public OnTouchListener touchListener = new TouchHandler(this);

	public MapOverviewView(Context context, int width, int height, float mWidth, float mHeight, OffsetSource offsetSource) {
		super(context);
		// Alpha 153 of 255 leaves the white background about 60 percent opaque.
		setBackgroundColor(Color.argb(153, 255, 255, 255));
		baseWidth = width;
		baseHeight = height;
		// Converts map units to overview pixels. E.g. width 800 and map width 1600 give scale
		// 0.125, a 200 px overview and a 100 px wide viewport.
		scale = (baseWidth * widthFraction) / mWidth;
		mapWidth = baseWidth * widthFraction;
		// Keeps the map's aspect ratio. E.g. a 1600x1200 map gives a height of 150.
		mapHeight = (mapWidth * mHeight) / mWidth;
		// E.g. an 800x600 view at scale 0.125 gives a 100x75 viewport at 0,0.
		viewport = new RectF(0, 0, baseWidth * scale, baseHeight * scale);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		// Place the viewport at the initial map offset
		if (offsetSource != null) {
			// When no source is given the field stays null and the viewport starts at the top-left
			// corner.
			this.offsetSource = offsetSource;
			PointF initOffset = offsetSource.getInitOffset();
			// Offsets are negated and scaled into overview pixels.
			viewport.offsetTo(-initOffset.x * scale, -initOffset.y * scale);
		}
		bringToFront();
		setOnTouchListener(touchListener);
	}

	/**
	 * Returns a copy at least 55 px wide and high, grown around its center but clamped at 0, so a
	 * small viewport stays easy to touch. E.g. left 10, width 20 gives left 0, right 55. The
	 * source is unchanged.
	 */
	RectF ensureMinSize(RectF source) {
		RectF test = new RectF(source);
		final int minSize = 55;
		// The test is <=, so a width of exactly 55 also enters this branch but keeps its size.
		if (test.width() <= minSize) {
			float extra = (minSize - test.width()) / 2f;
			test.left -= extra;
			if (test.left < 0)
				test.left = 0;
			// right is taken from the clamped left, so a rectangle at the left edge grows only
			// rightwards.
			test.right = test.left + minSize;
		}
		if (test.height() <= minSize) {
			float extra = (minSize - test.height()) / 2f;
			test.top -= extra;
			if (test.top < 0)
				test.top = 0;
			test.bottom = test.top + minSize;
		}
		return test;
	}

	@Override
	public void onPointChanged(float newx, float newy) {
		// Negated like the initial offset: newx -400 at scale 0.125 gives left 50.
		final float left = -newx * scale;
		final float top = -newy * scale;
		float viewPortwidth = viewport.right - viewport.left;
		float viewPortheight = viewport.bottom - viewport.top;
		// Positions past any overview edge are ignored, leaving the viewport where it is.
		if (!(top <= mapHeight - viewPortheight && top >= 0.f && left >= 0.f && left <= mapWidth - viewPortwidth))
			return;
		// offsetTo moves the rectangle without changing its width or height.
		viewport.offsetTo(left, top);
		invalidate();
	}

	@Override
	public void onBoundsChanged(float left, float top, float mWidth, float mHeight) {
		// The scale is recomputed from the new map width before the viewport is rebuilt at the new
		// offset.
		scale = (baseWidth * widthFraction) / mWidth;
		// E.g. left -400 with map width 3200 on an 800 px view gives scale 0.0625, viewport left
		// 25 and width 50.
		viewport.left = -left * scale;
		viewport.top = -top * scale;
		viewport.right = viewport.left + baseWidth * scale;
		viewport.bottom = viewport.top + baseHeight * scale;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// One stroke paint is reused for every shape; only its colour changes between draws.
		paint.setColor(Color.GRAY);
		// Paths are drawn first so the viewport and border land on top.
		if (paths != null) {
			Iterator routeIterator = paths.iterator();
			PathData route;
			while (routeIterator.hasNext()) {
				route = (PathData) routeIterator.next();
				canvas.drawPath(route.path, paint);
			}
		}
		paint.setColor(Color.RED);
		canvas.drawRect(viewport, paint);
		paint.setColor(Color.BLACK);
		// Inset by 1 px so the right and bottom edges stay inside the view.
		canvas.drawRect(0, 0, mapWidth - 1, mapHeight - 1, paint);
	}

	@Override
	protected void onMeasure(int widthMeasureSpect, int heightMeasureSpect) {
		// resolveSize lets an EXACTLY spec replace the overview size and an AT_MOST spec cap it.
		setMeasuredDimension(resolveSize((int) mapWidth, widthMeasureSpect),
				resolveSize((int) mapHeight, heightMeasureSpect));
	}

	/**
	 * Appends scaled copies of the renderer's polygons. Calling again adds duplicates.
	 */
	public void setPaths(MapRenderer render) {
		// With no polygons nothing happens, so paths keeps its old contents or stays null.
		if (render.polygons != null && render.polygons.size() > 0) {
			if (paths == null)
				paths = new ArrayList<PathData>();
			Iterator polygons = render.polygons.iterator();
			PathData source, copy;
			// The same factor as scale, taken from the renderer's map width: an 800 px view and
			// map width 1600 give 0.125.
			float change = baseWidth * widthFraction / render.mapWidth;
			while (polygons.hasNext()) {
				source = (PathData) polygons.next();
				copy = new PathData(source);
				// Each copy is rebuilt at overview scale, and its clip rectangle is parsed from
				// the source's extra text with the same factor.
				copy.rebuildPath(change);
				copy.clipRect = SvgPathUtils.parseRect(source.extra, change);
				paths.add(copy);
			}
		}
	}
}
