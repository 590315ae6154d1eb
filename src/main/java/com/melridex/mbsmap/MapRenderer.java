/*
 * Renders a map held as lists of PathData items into Android bitmaps: one whole image, square
 * tiles, or tiles carrying only a straight highlight segment from originPoint to targetPoint. Each
 * render clamps zoom into minScale..maxScale and returns null unless the MapInfo key names the
 * current map id and version. It then takes a write lock shared by every instance and calls
 * refreshGeometry, which rebuilds scaled paths, clip rectangles and label sizes, before drawLayers
 * paints the layers. initPaints must run before any render, because both of those steps use its
 * paints. selectItem records a selected item by id, which drawLayers reads to highlight markers,
 * and loadMap starts an asynchronous fetch of map data through MbsConnection with loadCallback.
 */
package com.melridex.mbsmap;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class MapRenderer {
	
	/**
	 * Scales closer than this count as equal in refreshGeometry's cache check: with renderState
	 * built at 2.0, a request for 2.0005 skips the rebuild, while 2.002 rebuilds every list.
	 */
	static float tolerance = 0.001f;
	
	// a line from p1 to p2 intersects rect r if the function returns true
	public static Boolean lineIntersectsRect(PointF p1, PointF p2, RectF r) {
	    Boolean flag = false;
	    PointF r_tl = new PointF(r.left, r.top);
	    PointF r_tr = new PointF(r.right, r.top);
	    PointF r_bl = new PointF(r.left, r.bottom);
	    PointF r_br = new PointF(r.right, r.bottom);
  
	    // quick reject
	    if (lineOverlapsRect(p1,p2,r)) {
	        // The bounding boxes overlap, so the answer is provisionally true; the corner test
	        // below can still reject it.
	        flag = true;
	        // no intersection if all corners are on the same side of the line
	        if (sideOfLine(r_tl, p1,p2)) {
	            if (sideOfLine(r_tr,p1,p2) && sideOfLine(r_bl,p1,p2)
	                    && sideOfLine(r_br,p1,p2))
	                flag = false;
	        } else {
	            if (!sideOfLine(r_tr,p1,p2) && !sideOfLine(r_bl,p1,p2)
	                    && !sideOfLine(r_br,p1,p2))
	                flag = false;
	        }
	    }
  
	    return flag;
	}
  
	// true if point lies on the positive side of the line through lineStart and lineEnd
	public static Boolean sideOfLine(PointF point, PointF lineStart, PointF lineEnd) {
		// Sign of the cross product of the line direction with the point: zero on the line,
		// opposite signs on opposite sides. Values up to 0.00001 count as false, so points on the
		// line group with the negative side.
		return (lineEnd.y-lineStart.y)*point.x + (lineStart.x-lineEnd.x)*point.y
				+ (lineEnd.x*lineStart.y-lineStart.x*lineEnd.y) > 0.00001f;
	}
  
	// quick reject
	public static Boolean lineOverlapsRect(PointF p1, PointF p2, RectF r) {
	    // Rejects only when both endpoints lie beyond the same edge; the strict comparisons mean a
	    // segment touching an edge still goes on to the corner test.
	    if (p1.x > r.right && p2.x > r.right)
	        return false;
	    if (p1.x < r.left && p2.x < r.left)
	        return false;
	    if (p1.y < r.top && p2.y < r.top)
	        return false;
	    if (p1.y > r.bottom && p2.y > r.bottom)
	        return false;
  
	    return true;
	}

	/**
	 * The lock is static, so every MapRenderer instance shares it. Tile and image rendering
	 * hold the write lock while refreshing geometry and drawing, since both change the shared
	 * paths and paints, so only one thread renders at a time.
	 */
	static ReadWriteLock rwLock = new ReentrantReadWriteLock();
	
	final static Lock writeLock = rwLock.writeLock();
	
	/**
	 * Map extent in unscaled units; every render multiplies these by zoom to size bitmaps and crop
	 * edge tiles, and renderImage returns null while either is zero or less.
	 */
	protected int mapWidth;
	protected int mapHeight;
	
	/**
	 * Together with mapVersion this identifies the loaded map: renders return null unless the
	 * MapInfo key carries equal strings, and refreshGeometry reuses geometry only while
	 * renderState holds the same pair.
	 */
	String mapId = null;
	String mapVersion = null;

	/**
	 * Used by loadMap both to build the URL and as the prefix of the sub-directory; setBaseDir
	 * ignores null, so it stays null until a non-null path is given.
	 */
	private String baseDir = null;
	/**
	 * Density factor from the constructor; setMinScale and setMaxScale multiply by it, and
	 * drawIcon divides its icon threshold by it.
	 */
	private float density;
	/**
	 * Compared with 1, 32, 256 and 512 in refreshGeometry, selectItem and drawLayers to choose
	 * which item lists are measured, searched and drawn.
	 */
	int mapType = 1; // what kind of item represents the map?
	
	/**
	 * Zoom range in density-scaled units: rescale multiplies both defaults by the density and
	 * every render clamps zoom into the range. The size interpolators divide by maxScale-minScale,
	 * so the two must differ.
	 */
	protected float maxScale = 4.3f;
	protected float minScale = 0.4f;
	
	protected float scaleFactor = 1;
	
	/**
	 * Ranges for the region, border and outline stroke widths (label), marker icon strokes
	 * (stroke) and text (text); rescale multiplies all of them by the density, and the SizeFor
	 * methods interpolate within them.
	 */
	private float labelMaxSize = 4;
	private float labelMinSize = 0.5f;
	
	private float strokeMax = 0.9f;
	private float strokeMin = 0.2f;
	
	private float textMaxSize = 18;
	private float textMinSize = 5;
	
	/**
	 * Vertical padding added around rotated label bitmaps once zoom passes half of maxScale; at
	 * density 1, ceil(5.3) gives 6 px instead of the default 4.
	 */
	private float labelPadding = 5.3f;
	
	/**
	 * Each item list holds PathData objects and may stay null; every loop casts its elements to
	 * PathData. clearItems empties the lists in place, and refreshGeometry rebuilds their paths
	 * and clip rectangles for the current scale.
	 */
	protected ArrayList polygons;
	
	protected ArrayList selectedPolygons;
	
	protected ArrayList borderPolygons;
	
	protected ArrayList lines;
	
	protected ArrayList routes;
	
	protected ArrayList markers;
	
	protected ArrayList labels;
	
	protected ArrayList dashedLines;
	protected ArrayList circleLabels;
	protected ArrayList circles;
	protected ArrayList iconItems;
	protected ArrayList textItems;
	protected ArrayList iconLabels;
	protected ArrayList labeledPolygons;
	protected ArrayList polylines;
	protected ArrayList dashedPolylines;
	
	/**
	 * Text size and baseline offset shared by all circleLabels, measured from the first label in
	 * refreshGeometry; labelsVisible is false when the text leaves under 0.2 px of vertical room.
	 */
	float labelTextSize;
	float labelBaseline;
	boolean labelsVisible;
	
	/**
	 * The same three values for the circles layer, measured from its first item.
	 */
	float circleTextSize;
	float circleLabelBaseline;
	boolean circleLabelsVisible;
	
	/**
	 * Map id, version and scale that the current geometry was built for; null forces the next
	 * refreshGeometry to rebuild.
	 */
	MapInfo renderState = null;
	
	Paint selectionPaint = new Paint();
	
	/**
	 * Segment from originPoint to targetPoint at the last zoom; renderPathTile rebuilds it for
	 * each tile it draws, and drawSelection strokes it.
	 */
	public Path highlightPath;
	
	/**
	 * Set while selectItem searches; a call made while it is true returns 0, and every return
	 * after it is set clears it again.
	 */
	boolean selecting;
	
	/**
	 * Endpoint of the highlight segment in unscaled map coordinates, as is targetPoint;
	 * renderPathTile and buildSelectionPath multiply both by zoom.
	 */
	public PointF originPoint = new PointF(0,0);
	
	double scaleRatio;
	
	PointF touchPoint;
	
	PointF targetPoint = new PointF(-1,-1);
	
	/**
	 * Created on the first addOverlay call and null until then.
	 */
	ArrayList<LoadResultListener> overlays = null;
	boolean loading = false;
	
	/**
	 * Receives the result of the asynchronous request started by loadMap.
	 */
	DataLoadCallback loadCallback = new DataLoadCallback(this);
	
	/**
	 * selectedItem is the PathData chosen by the last successful selectItem; previousItem keeps
	 * the item it replaced and changes only when there was one.
	 */
	PathData selectedItem = null;
	PathData previousItem = null;

	boolean dirty = false;

    /**
     * Text size above which a labeled polygon keeps the size measured in refreshGeometry. rescale
     * sets it to textMinSize+5, so it is 15 at density 2, where textMinSize is 10.
     */
    private float outlineThreshold;
	
	/**
	 * Shrinks text one unit at a time until its bounds are under a third of the layer height and
	 * half its width, or the size falls below 0.5. Bounds are measured before each decrement, so
	 * the loop tests the previous size: once shrinking starts, it returns one unit below the first
	 * size found to fit, and it may return 0 or less. For a 60 by 30 box the text must be under 10
	 * px tall and 30 px wide. Null bounds or text, or a non-positive size, give -1.
	 */
	private float fitTextSize(RectF layerBounds, String text, Paint paint, float textSize) {
        if(paint == null) paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        
        if(layerBounds == null || text == null || textSize <= 0) return -1;
        
        paint.setTextSize(textSize);
        
        Rect textBounds = new Rect();
        
        paint.getTextBounds(text, 0, text.length(), textBounds);
        
        float margin = layerBounds.width();
        
        while(textSize >= 0.5f && (layerBounds.height()/3 <= textBounds.height() || margin/2 <= textBounds.width())) { // shrink text until it fits
        	
        	paint.getTextBounds(text, 0, text.length(), textBounds);

        	textSize--;
        	paint.setTextSize(textSize);
        }

        return textSize;
	}
	
	/**
	 * Stores the density and scales every default range by it. Positive min, max and scale
	 * arguments then replace the scaled defaults as given, without the density; a null version
	 * becomes "1".
	 */
	public MapRenderer(String productID, String version, float factor, float min, float max, float scale) {
		
		density = factor;
		rescale(factor);
		
		if(min > 0) this.minScale = min;
		if(max > 0) this.maxScale = max;
		if(scale > 0) this.scaleFactor = scale;
		
		mapId = productID;
		mapVersion = version;
		
		if(mapVersion == null) mapVersion = "1";
	}
	
	/**
	 * Multiplies every size range by factor, so calling it twice compounds: factor 2 turns text
	 * 5..18 into 10..36 and zoom 0.4..4.3 into 0.8..8.6. outlineThreshold is derived after
	 * textMinSize has been scaled.
	 */
	void rescale(float factor) {
		
		textMaxSize *= factor;
		textMinSize *= factor;

        maxScale *= factor;
        minScale *= factor;
        
        strokeMax *= factor;
        strokeMin *= factor;
        
        labelMaxSize *= factor;
        labelMinSize *= factor;
        
        labelPadding *= factor;
        
        outlineThreshold = textMinSize+5;
	}
	
	/**
	 * A positive scale is multiplied by the density, so 0.5 at density 2 gives 1.0; zero or less
	 * restores the default of 0.4 times the density.
	 */
	protected void setMinScale(float scale) {	
		if(scale > 0) minScale = density*scale;
		else minScale = 0.4f*density;
	}
	
	/**
	 * Same rule for the upper bound, with a default of 4.3 times the density.
	 */
	protected void setMaxScale(float scale) {	
		if(scale > 0) maxScale = density*scale;
		else maxScale = 4.3f*density;
	}
	
	/**
	 * Replaces the label range outright, so factor must carry any density scaling: factor 2, max 4
	 * and min 0.5 give a range of 1 to 8.
	 */
	protected void setLabelSizes(float factor, float max, float min) {
		labelMaxSize = factor*max;
		labelMinSize = factor*min;
	}
	
	protected void setScaleFactor(float scale) {
		if(scale > 0) scaleFactor = scale;
		else scaleFactor = 1;
	}
	
	private Paint regionFillPaint, regionStrokePaint, borderFillPaint, borderStrokePaint;
	private Paint lineStrokePaint, markerFillPaint, outlinePaint, iconPaint, pointPaint, textPaint, markerPaint, polygonFillPaint;
	private Paint dashedPaint, polylinePaint, selectedFillPaint;
	
	private int defaultFillColor, regionFillColor, regionStrokeColor, pointColor, textColor, markerFillColor, markerStrokeColor;
	
	/**
	 * Builds every paint and records seven colours so restoreColors can undo applyTheme. stroke
	 * and fill_1 go to the region paints and stroke_2 and fill_2 to the border paints. lineFill
	 * goes to lines, and markerFill and markerStroke to route fill and outline. pointMarker
	 * colours unselected markers, pathIcon icon shapes and text label text. selection colours the
	 * selected marker, and polyFill and polyLine go to labeled polygons and polylines.
	 */
	protected void initPaints(int stroke, int fill_1, int stroke_2, int fill_2, int lineFill,
			int markerFill, int markerStroke, int pointMarker, int pathIcon,
			int text, int selection, int polyFill, int polyLine) {
		
		defaultFillColor = lineFill;
		regionFillColor = fill_1;
		regionStrokeColor = stroke;
		pointColor = pointMarker;
		textColor = text;
		markerFillColor = markerFill;
		markerStrokeColor = markerStroke;
		
		// region fill
		regionFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		regionFillPaint.setStyle(Paint.Style.FILL);
		regionFillPaint.setColor(fill_1);
		
		// Its colour is set at draw time, once for selected polygons and once for circles.
		selectedFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		selectedFillPaint.setStyle(Paint.Style.FILL);
			
		// Stroke widths of the region, border and outline paints are not set here; refreshGeometry
		// sets them from labelSizeFor on each rebuild.
		regionStrokePaint =  new Paint(Paint.ANTI_ALIAS_FLAG);
		regionStrokePaint.setStyle(Paint.Style.STROKE);
		regionStrokePaint.setColor(stroke);
		regionStrokePaint.setStrokeJoin(Paint.Join.BEVEL);
		
		borderFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		borderFillPaint.setStyle(Paint.Style.FILL);
		borderFillPaint.setColor(fill_2);
			
		borderStrokePaint =  new Paint(Paint.ANTI_ALIAS_FLAG);
		borderStrokePaint.setStyle(Paint.Style.STROKE);
		borderStrokePaint.setColor(stroke_2);
		borderStrokePaint.setStrokeJoin(Paint.Join.BEVEL);
		
		lineStrokePaint =  new Paint(Paint.ANTI_ALIAS_FLAG);
		lineStrokePaint.setStyle(Paint.Style.FILL);
		lineStrokePaint.setColor(lineFill);
		
		markerFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		markerFillPaint.setStyle(Paint.Style.FILL);
		markerFillPaint.setColor(markerFill);
		
		polygonFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		polygonFillPaint.setStyle(Paint.Style.FILL);
		polygonFillPaint.setColor(polyFill);
	    polygonFillPaint.setAntiAlias(true);
	    
	    polylinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		polylinePaint.setStyle(Paint.Style.FILL);
		polylinePaint.setColor(polyLine);
				
		outlinePaint =  new Paint(Paint.ANTI_ALIAS_FLAG);
		outlinePaint.setStyle(Paint.Style.STROKE);
		outlinePaint.setColor(markerStroke);
		outlinePaint.setStrokeJoin(Paint.Join.BEVEL);
		outlinePaint.setAntiAlias(true);
		
		iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		iconPaint.setStyle(Paint.Style.FILL);
		iconPaint.setColor(pathIcon);
		iconPaint.setStrokeJoin(Paint.Join.BEVEL);

		pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		pointPaint.setStyle(Paint.Style.FILL);
		pointPaint.setColor(pointMarker);
		
		markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		markerPaint.setStyle(Paint.Style.FILL);
		markerPaint.setColor(selection);
        
        // textPaint is shared: refreshGeometry, measureTextSize and drawLayers all change its
        // size, and drawLayers changes its colour, so code that reads it must set both first.
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);    
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setStrokeWidth(1);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTypeface(Typeface.DEFAULT);
        
        // Colour, width and dash pattern are set per item from each dashed polyline's style
        // string.
        dashedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dashedPaint.setStyle(Paint.Style.STROKE);

        // selectionPaint exists from construction; only its colour and stroke are configured here.
        selectionPaint.setColor(Color.RED);
		selectionPaint.setStyle(Paint.Style.STROKE);
		selectionPaint.setAntiAlias(true);
		selectionPaint.setStrokeWidth(1);
		
	}
	
	/**
	 * Duplicates are kept; the list is created on first use.
	 */
	protected void addOverlay(LoadResultListener listener) {
        if(overlays == null) overlays = new ArrayList<LoadResultListener>();
        overlays.add(listener);
    }
	
	protected void setBaseDir(String path) {
    	if(path != null) baseDir = path;
    }
	
	protected String getMapVersion() {
    	return mapVersion;
    }
	
	protected void setMapVersion(String version) {
		if(version != null) mapVersion = version;
	}
	
	/**
	 * Nulling renderState forces the next render to rebuild geometry. The lists are emptied in
	 * place rather than nulled, and selectedItem and previousItem are left unchanged.
	 */
	protected void clearItems() {
		renderState = null;
		if(polygons != null && polygons.size() > 0) polygons.clear();
		if(borderPolygons != null && borderPolygons.size() > 0) borderPolygons.clear();
		if(labeledPolygons != null && labeledPolygons.size() > 0) labeledPolygons.clear();
		if(polylines != null && polylines.size() > 0) polylines.clear();
		if(dashedPolylines != null && dashedPolylines.size() > 0) dashedPolylines.clear();
		if(lines != null && lines.size() > 0) lines.clear();		
		if(routes != null && routes.size() > 0) routes.clear();
		if(labels != null && labels.size() > 0) labels.clear();		
		if(markers != null && markers.size() > 0) markers.clear();
		
		if(selectedPolygons != null && selectedPolygons.size() > 0) selectedPolygons.clear();
		if(circleLabels != null && circleLabels.size() > 0) circleLabels.clear();
		if(circles != null && circles.size() > 0) circles.clear();
		if(iconItems != null && iconItems.size() > 0) iconItems.clear();
		if(textItems != null && textItems.size() > 0) textItems.clear();
		if(iconLabels != null && iconLabels.size() > 0) iconLabels.clear();	
		
		if(dashedLines != null && dashedLines.size() > 0) dashedLines.clear();		

	}
	
	/* Interpolate between min and max sizes by the given scale */
	private float labelSizeFor(float scale) {		
		// The fraction is scale/(maxScale-minScale), not measured from minScale, so results pass
		// the maximum near the top of the range. With the defaults at density 1 (0.5..4, zoom
		// 0.4..4.3), scale 2 gives 0.5+3.5*2/3.9, about 2.29, and scale 4.3 gives about 4.36.
		return labelMinSize + (labelMaxSize-labelMinSize) * scale/(maxScale-minScale);
	}
	
	/**
	 * Same interpolation for text: the defaults 5..18 at scale 2 give 5+13*2/3.9, about 11.67.
	 */
	private float textSizeFor(float scale) {
		return textMinSize + (textMaxSize-textMinSize) * scale/(maxScale-minScale);
	}
	
	/**
	 * Same interpolation for marker strokes: 0.2..0.9 at scale 2 gives about 0.56.
	 */
	float strokeWidthFor(float scale) {
		return strokeMin + (strokeMax-strokeMin) * scale/(maxScale-minScale);				
	}

	/**
	 * Returns early when renderState already matches the map id, version and scale within
	 * tolerance. Otherwise it handles every non-empty list: paths are rebuilt and clip rectangles
	 * parsed from pd.extra, except for markers, circle labels, text items and circles, whose clip
	 * rectangles come from their origin or bounds. The new key is recorded only if some list had
	 * items, so an empty map rebuilds on every call. Callers hold the write lock because paths,
	 * clip rectangles, textPaint and the cached label sizes are shared.
	 */
	private void refreshGeometry(float scale) {
		
		if(renderState != null && renderState.mapId != null && renderState.mapId.equals(mapId)
				&& renderState.mapVersion != null && renderState.mapVersion.equals(mapVersion)
				&& Math.abs(renderState.scale-scale) < tolerance)
			return;
		
		// A local flag that shadows the field of the same name; only this local decides whether
		// renderState is updated.
		boolean dirty = false;
		
		if(polygons != null && polygons.size() > 0) {
			for(Iterator iter = polygons.iterator(); iter.hasNext(); ) {
				PathData pd = (PathData) iter.next();
				// Clip rectangles drive tile culling in drawLayers, so they must be rebuilt at the
				// same scale as the paths.
				pd.rebuildPath(scale);
				pd.clipRect = SvgPathUtils.parseRect(pd.extra, scale);
			}
			
			dirty = true;
		}
		
		if(selectedPolygons != null && selectedPolygons.size() > 0) {
			for(Iterator iter = selectedPolygons.iterator(); iter.hasNext(); ) {
				PathData pd = (PathData) iter.next();
				pd.rebuildPath(scale);
				pd.clipRect = SvgPathUtils.parseRect(pd.extra, scale);
			}
						
			dirty = true;
		}
		
		if(borderPolygons != null && borderPolygons.size() > 0) {
			for(Iterator iter = borderPolygons.iterator(); iter.hasNext(); ) {
				PathData pd = (PathData) iter.next();
				pd.rebuildPath(scale);
				pd.clipRect = SvgPathUtils.parseRect(pd.extra, scale);
			}
						
			dirty = true;
		}
			
		if(polylines != null && polylines.size() > 0) {
			for(Iterator iter = polylines.iterator(); iter.hasNext(); ) {
				PathData pd = (PathData) iter.next();
				pd.rebuildPath(scale);
				pd.clipRect = SvgPathUtils.parseRect(pd.extra, scale);
			}
						
			dirty = true;
		}
		
		if(dashedPolylines != null && dashedPolylines.size() > 0) {
			for(Iterator iter = dashedPolylines.iterator(); iter.hasNext(); ) {
				PathData pd = (PathData) iter.next();
				pd.rebuildPath(scale);
				pd.clipRect = SvgPathUtils.parseRect(pd.extra, scale);
			}
						
			dirty = true;
		}
		
		if(lines != null && lines.size() > 0) {
			for(Iterator iter = lines.iterator(); iter.hasNext(); ) {
				PathData pd = (PathData) iter.next();
				pd.rebuildPath(scale);
				pd.clipRect = SvgPathUtils.parseRect(pd.extra, scale);
			}
			
			dirty = true;
		}
				
		if(routes != null && routes.size() > 0) {
			for(Iterator iter = routes.iterator(); iter.hasNext(); ) {
				PathData pd = (PathData) iter.next();
				pd.rebuildPath(scale);
				pd.clipRect = SvgPathUtils.parseRect(pd.extra, scale);
			}
			
			dirty = true;
			
		}
		
		if(labeledPolygons != null && labeledPolygons.size() > 0) {
			
			// One text size serves every labeled polygon. It is measured from the first item whose
			// label fits, and items before that item keep -1. pd.scale holds that text size and
			// pd.bounds the scaled bounds; drawLayers reads both.
			float textSize = -1;
			RectF layerBounds;
			for(Iterator iter = labeledPolygons.iterator(); iter.hasNext(); ) {
				PathData pd = (PathData) iter.next();
				pd.rebuildPath(scale);
				pd.clipRect = SvgPathUtils.parseRect(pd.extra, scale);
				
				layerBounds = new RectF(pd.pathBounds.left*scale, pd.pathBounds.top*scale,
						pd.pathBounds.right*scale, pd.pathBounds.bottom*scale);
				
				if(textSize < 0) {
					textSize = measureTextSize(layerBounds, pd.tag, textPaint, scale);
				}
				
				pd.scale = textSize;
				pd.bounds = layerBounds;
			}
			
			dirty = true;			
		}
		
		if(labels != null && labels.size() > 0) {
			for(Iterator iter = labels.iterator(); iter.hasNext(); ) {
				PathData pd = (PathData) iter.next();
				pd.rebuildPath(scale);
				pd.clipRect = SvgPathUtils.parseRect(pd.extra, scale);
			}
			
			dirty = true;
		}
		
		if(dashedLines != null && dashedLines.size() > 0) {
			for(Iterator iter = dashedLines.iterator(); iter.hasNext(); ) {
				PathData pd = (PathData) iter.next();
				pd.rebuildPath(scale);
				pd.clipRect = SvgPathUtils.parseRect(pd.extra, scale);
				
			}
			
			dirty = true;			
		}
		
		// Markers keep their paths; only a square clip rectangle around origin*scale is computed,
		// with a half-size taken from the first marker of non-zero width. Width 20 and stroke 0.56
		// give about 5.6, so origin (100,50) at scale 2 yields left 194, top 94, right 205 and
		// bottom 105 after truncation.
		if(markers != null && markers.size() > 0) {
			float strokeWidth = strokeWidthFor(scale);
			float bounds = 0;
			for(Iterator iter = markers.iterator(); iter.hasNext(); ) {
				PathData pd = (PathData) iter.next();
				if(bounds == 0) bounds = pd.pathBounds.width()*strokeWidth/2;
				pd.clipRect = new Rect();
				pd.clipRect.left = (int)(pd.origin.x*scale-bounds);
				pd.clipRect.top = (int)(pd.origin.y*scale-bounds);
				pd.clipRect.right = (int)(pd.origin.x*scale+bounds);
				pd.clipRect.bottom = (int)(pd.origin.y*scale+bounds);
			}
			
			dirty = true;	
		} 
		
		// Circle labels are handled only for mapType 512 or 256, and the lists under the nested
		// check only for 256.
		if(mapType == 512 || mapType == 256) {
			
			if(circleLabels != null && circleLabels.size() > 0) {
				
				boolean measured = false;
				
				for (Iterator iter = circleLabels.iterator(); iter.hasNext();) {
					PathData pd = (PathData) iter.next();
					pd.clipRect = new Rect((int) (pd.pathBounds.left*scale), (int)(pd.pathBounds.top*scale),
							(int)(pd.pathBounds.right*scale),
							(int)(pd.pathBounds.bottom*scale));
					
					if(!measured) {
						
						RectF layerBounds = new RectF();
						layerBounds.left = pd.pathBounds.left*scale;
						layerBounds.top = pd.pathBounds.top*scale;
						layerBounds.right = pd.pathBounds.right*scale;
						layerBounds.bottom = pd.pathBounds.bottom*scale;
						
						// Text is measured once, from the first label. The baseline centres the
						// font's ascent plus descent in the box: height 40, ascent -12 and descent
						// 3 give (40-15)/2 = 12.5, so labelBaseline is 15.5 and text is drawn 15.5
						// px above the bottom edge.
						labelTextSize = measureTextSize(layerBounds, pd.label, textPaint, scale);				
						
						textPaint.setTextSize(labelTextSize);
						Paint.FontMetrics fm = textPaint.getFontMetrics();
						float baseline = (layerBounds.height()-(Math.abs(fm.ascent)+Math.abs(fm.descent)))/2;
						
						labelBaseline = baseline+fm.descent;
						
						// Less than 0.2 px of spare room hides every circle label.
						if(baseline < 0.2f) labelsVisible = false;
						else labelsVisible = true;
						
						measured = true;
					}
				}
				
				dirty = true;
			}
			
			if(mapType == 256) {
				if(textItems != null && textItems.size() > 0) {
					for(Iterator iter = textItems.iterator(); iter.hasNext();) {
						PathData pd = (PathData) iter.next();						
						pd.clipRect = new Rect((int) (pd.pathBounds.left*scale), (int)(pd.pathBounds.top*scale),
								(int)(pd.pathBounds.right*scale),
								(int)(pd.pathBounds.bottom*scale));
					}
					
					dirty = true;
				}
				
				if(iconLabels != null && iconLabels.size() > 0) {
					for(Iterator iter = iconLabels.iterator(); iter.hasNext(); ) {
						PathData pd = (PathData) iter.next();
						pd.rebuildPath(scale);	
						pd.clipRect = SvgPathUtils.parseRect(pd.extra, scale);
					}
					
					dirty = true;
				}
				
				if(iconItems != null && iconItems.size() > 0) {
					for(Iterator iter = iconItems.iterator(); iter.hasNext(); ) {
						PathData pd = (PathData) iter.next();
						pd.rebuildPath(scale);
						pd.clipRect = SvgPathUtils.parseRect(pd.extra, scale);
					}
					
					dirty = true;
				}
				
				if(circles != null && circles.size() > 0) {
					
					boolean measured = false;
					for(Iterator iter = circles.iterator(); iter.hasNext(); ) {
						PathData pd = (PathData) iter.next();
						pd.clipRect = new Rect((int) (pd.pathBounds.left*scale), (int)(pd.pathBounds.top*scale),
								(int)(pd.pathBounds.right*scale),
								(int)(pd.pathBounds.bottom*scale));
						
						if(!measured) {
							RectF layerBounds = new RectF();
							layerBounds.left = pd.pathBounds.left*scale;
							layerBounds.top = pd.pathBounds.top*scale;
							layerBounds.right = pd.pathBounds.right*scale;
							layerBounds.bottom = pd.pathBounds.bottom*scale;
							
							circleTextSize = measureTextSize(layerBounds, pd.label, textPaint, scale);				
							
							textPaint.setTextSize(circleTextSize);
							Paint.FontMetrics fm = textPaint.getFontMetrics();
							float baseline = (layerBounds.height()-(Math.abs(fm.ascent)+Math.abs(fm.descent)))/2;
							
							circleLabelBaseline = baseline+fm.descent;
							
							if(baseline < 0.2f) circleLabelsVisible = false;
							else circleLabelsVisible = true;					
							
							measured = true;
						}
					}
					
					dirty = true;
				}
			}
		}
		// Region, border and outline stroke widths follow the zoom on every rebuild; an early
		// return leaves the previous widths in place.
		float width = labelSizeFor(scale);
		
		regionStrokePaint.setStrokeWidth(width);
		borderStrokePaint.setStrokeWidth(width);
		outlinePaint.setStrokeWidth(width);
		
		if(dirty) {
			if(renderState == null) {
				renderState = new MapInfo();
			}
			
			renderState.mapId = mapId;
			renderState.mapVersion = mapVersion;
			renderState.scale = scale;
		}
	}
	
	/**
	 * Starts at textSizeFor(scale) and shrinks one unit at a time, measuring before each decrement
	 * as fitTextSize does. It stops when the text fits 8 px inside the height and 16 px inside the
	 * width, or when the size drops below half of textMinSize. For a 100 by 30 box the text must
	 * be at most 22 px tall and 84 px wide. The paint passed in keeps the last size set, so
	 * callers sharing textPaint see it changed. Returns -1 for null bounds or text, or when the
	 * last measured bounds still do not fit.
	 */
	private float measureTextSize(RectF layerBounds, String text, Paint paint, float scale) {
		if(layerBounds == null || text == null) return -1;
		
        if(paint == null) paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        
        float margin = layerBounds.width();
        
        float textSize = textSizeFor(scale);
        
        paint.setTextSize(textSize);
        
        Rect textBounds = new Rect();
        
        paint.getTextBounds(text, 0, text.length(), textBounds);
        
        while(textSize >= textMinSize/2 && (layerBounds.height()-8 < textBounds.height() || margin-16 < textBounds.width())) { // shrink text until it fits
        	
        	paint.getTextBounds(text, 0, text.length(), textBounds);
        	textSize--;
        	paint.setTextSize(textSize);
        }
        
        // Labels made only of ASCII letters lose one more unit: "Main" shrinks, "Main St" does not
        // because of the space. The paint is not set to this smaller size.
        if(text.matches("[a-zA-Z]+")) {
        	textSize--;
        }
                
        if(layerBounds.height()-8 < textBounds.height()) return -1;        
        if(margin-16 < textBounds.width()) return -1;
        
        return textSize;
	}
	
	/**
	 * Finds the item with this id in the lists chosen by mapType and makes it selectedItem; the
	 * first match wins. Types 1 and 32 search markers, then routes, and type 512 searches
	 * circleLabels, markers and routes. Type 256 searches iconItems and textItems and, with no
	 * break, goes on into the 512 lists. Other types return 0.
	 */
	protected int selectItem(long id) {
		// 0 -> nothing selected
		// 1 -> item already selected
		// 2 -> new item selected
		if(selecting || id <= 0) return 0; 
		
		selecting = true;
		
		// Selecting the current item again returns 1 and leaves previousItem untouched.
		if(selectedItem != null && selectedItem.id == id) { // currently tapped item
			selecting = false;
			return 1;
		}
		
		PathData pd;
		
		switch(mapType) {
		case 1:
		case 32: 
			
			if(markers != null) {
				for(Iterator iter = markers.iterator(); iter.hasNext(); ) {
					pd = (PathData) iter.next();
					if(pd.id == id) {
						
						if(selectedItem != null) previousItem = selectedItem;
						selectedItem = pd;					
						selecting = false;
						
						return 2;

					}
				}
			}
			
			if(routes != null) {
				for(Iterator iter = routes.iterator(); iter.hasNext(); ) {
					pd = (PathData) iter.next();
					if(pd.id == id) {
						
						if(selectedItem != null) previousItem = selectedItem;
						selectedItem = pd;					
						selecting = false;
						
						return 2;

					}
				}	
			}				
			
			break;			
		case 256:
			
			if(iconItems != null) {
				for(Iterator iter = iconItems.iterator(); iter.hasNext(); ) {
					pd = (PathData) iter.next();
					
					if(pd.id == id) {					
						
						if(selectedItem != null) previousItem = selectedItem;
						selectedItem = pd;					
						selecting = false;
						
						return 2;

					}
				}				
			}
			
			if(textItems != null) {
				for(Iterator iter = textItems.iterator(); iter.hasNext(); ) {
					pd = (PathData) iter.next();
					
					if(pd.id == id) {					
						
						if(selectedItem != null) previousItem = selectedItem;
						selectedItem = pd;					
						selecting = false;
						
						return 2;

					}
				}				
			}
			
		case 512:
			
            if(circleLabels != null) {
            	for(Iterator iter = circleLabels.iterator(); iter.hasNext(); ) {
					pd = (PathData) iter.next();
					if(pd.id == id) {
						
						if(selectedItem != null) previousItem = selectedItem;
						selectedItem = pd;					
						selecting = false;
						
						return 2;

					}
				}
			}
            
            if(markers != null) {
				for(Iterator iter = markers.iterator(); iter.hasNext(); ) {
					pd = (PathData) iter.next();
					if(pd.id == id) {
						
						if(selectedItem != null) previousItem = selectedItem;
						selectedItem = pd;					
						selecting = false;
						
						return 2;

					}
				}
			}			

			if(routes != null) {
				for(Iterator iter = routes.iterator(); iter.hasNext(); ) {
					pd = (PathData) iter.next();
					if(pd.id == id) {
						
						if(selectedItem != null) previousItem = selectedItem;
						selectedItem = pd;					
						selecting = false;
						
						return 2;

					}
				}	
			}				
            
		default: break;
		}
		
		selecting = false;
		
		return 0;
	}
	
	/**
	 * x and y are tile indices and w is the tile edge in pixels. Returns null when mapKey does
	 * not match this map's id and version. Edge tiles are cropped to the map: mapWidth 1000 at
	 * zoom 1.5 is 1500 px, so with w 256, tile x=5 spans 1280..1500 (220 px wide) and tile x=6
	 * returns null.
	 */
	protected Bitmap renderTile(int x, int y, int w, float zoom, MapInfo mapKey) {
		// Zoom is clamped first, so a request above maxScale is drawn and cropped at maxScale.
		if(zoom > maxScale) zoom = maxScale;
		else if(zoom < minScale) zoom = minScale;
		
		Bitmap bmp = null;		
		
		if(mapKey == null || mapKey.mapVersion == null || mapKey.mapId == null
				|| !mapKey.mapId.equals(mapId) || !mapKey.mapVersion.equals(mapVersion)) return bmp;
		
		int actualWidth = x*w+w;
		int actualHeight = y*w+w;
		
		if(actualWidth > mapWidth*zoom) {
			actualWidth = (int)(mapWidth*zoom);
			if(actualWidth <= x*w) return bmp;
		} if(actualHeight > mapHeight*zoom) {
			actualHeight = (int)(mapHeight*zoom);		
			if(actualHeight <= y*w) return bmp;
		}
		
		if(actualWidth < x*w || actualHeight < y*w) return bmp;
		
		Rect shiftingFrame = new Rect(x*w, y*w, actualWidth, actualHeight);
		
		bmp = Bitmap.createBitmap(actualWidth-x*w, actualHeight-y*w, Bitmap.Config.ARGB_8888);
		
		if(bmp == null) return bmp;
		
		Canvas painter = new Canvas(bmp);
		
		// Shifts the canvas so that map pixel (x*w, y*w) lands at the bitmap's top-left corner;
		// the tile frame stays in map pixels for culling.
		painter.translate(-x*w, -y*w);
		
		// Geometry refresh and drawing run under the same write lock, so clip rects match the zoom
		// being drawn. Drawing is culled against the tile frame.
		writeLock.lock();
		
		refreshGeometry(zoom);
		
		// partial=true culls items outside the tile and draws the layers that drawLayers keeps for
		// partial renders.
		drawLayers(true, painter, shiftingFrame, zoom);
		
		writeLock.unlock();	
		
		return bmp;
	}
	
	/**
	 * Resets the six paints that applyTheme recolours to the colours recorded in initPaints.
	 */
	void restoreColors() {
		lineStrokePaint.setColor(defaultFillColor);
		regionFillPaint.setColor(regionFillColor);
		regionStrokePaint.setColor(regionStrokeColor);
		pointPaint.setColor(pointColor);
		markerFillPaint.setColor(markerFillColor);
		outlinePaint.setColor(markerStrokeColor);
	}

	/**
	 * Draws the whole map at zoom into one bitmap of mapWidth*zoom by mapHeight*zoom pixels, so
	 * 1000 by 800 at zoom 2 gives 2000 by 1600, with no canvas shift. With partial true, items are
	 * culled against entireFrame, which must then be non-null and in those pixels, and dashed
	 * lines, labels, the circle layers and markers are drawn. With partial false nothing is
	 * culled, those layers are skipped, labeled-polygon text is fitted and route text is drawn at
	 * a third of its size.
	 */
	public Bitmap renderImage(boolean partial, float zoom, MapInfo mapKey, Rect entireFrame) {
		
		if(zoom > maxScale) zoom = maxScale;
		else if(zoom < minScale) zoom = minScale;
		
		Bitmap bmp = null;		
		
		if(mapKey == null || mapKey.mapVersion == null || mapKey.mapId == null
				|| !mapKey.mapId.equals(mapId) || !mapKey.mapVersion.equals(mapVersion)
				|| mapWidth <= 0 || mapHeight <= 0) 
			return bmp;		
		
		bmp = Bitmap.createBitmap((int)(mapWidth*zoom), (int)(mapHeight*zoom), Bitmap.Config.ARGB_8888);
		
		if(bmp == null) return bmp;
		
		Canvas painter = new Canvas(bmp);
				
		writeLock.lock();
		
		refreshGeometry(zoom);
		
		drawLayers(partial, painter, entireFrame, zoom);
		
		writeLock.unlock();		
		
		return bmp;
	}
	
	/**
	 * Overrides the six paints that restoreColors resets with fixed colours, five of them at alpha
	 * 153; the other paints keep their initPaints colours.
	 */
	void applyTheme() {
		
		lineStrokePaint.setColor(Color.argb(153, 224, 213, 205));
		outlinePaint.setColor(Color.argb(153, 106, 128, 137));
		markerFillPaint.setColor(Color.argb(153, 115, 206, 231));
		regionFillPaint.setColor(Color.argb(153, 247, 244, 235));
		regionStrokePaint.setColor(Color.argb(153, 173, 109, 61));
		pointPaint.setColor(Color.argb(255, 164, 137, 107));
		
	}
	
	Paint getMarkerPaint() {
		return markerPaint;
	}
	
	/**
	 * pd.angle is the label angle in radians here. An angle
	 * of 0 draws centred text directly. Otherwise the text is drawn into a bitmap, rotated, and
	 * placed; 0.5236 rad becomes a rotation of -30 degrees.
	 */
	private void drawRotatedLabel(PathData pd, Canvas canvas, float zoom, float textSize, Paint paint, RectF layerBounds) {
		
    	// Polygon names come from pd.tag; an empty tag, or a size of zero or less such as
    	// fitTextSize's -1, draws nothing.
    	if(pd.tag == null || pd.tag.length() == 0) return;
    	if(textSize <= 0) return;
    	            	
    	paint.setTextSize(textSize);
	                	
    	String text = pd.tag;
    	
    	paint.setTextAlign(Paint.Align.CENTER);
    	
    	Paint.FontMetrics fm = paint.getFontMetrics();
		
    	if(pd.angle == 0) {
    		
    		// Centres ascent plus descent vertically in the bounds and draws at that offset above
    		// the bottom, as circle labels do.
    		float baseline = (layerBounds.height()-(Math.abs(fm.ascent)+Math.abs(fm.descent)))/2;

    		baseline += fm.descent;
    		canvas.drawText(text, layerBounds.centerX(), layerBounds.bottom-baseline, paint);
    	} else {
    		Rect textBounds = new Rect();
    		
    		paint.getTextBounds(text, 0, text.length(), textBounds);
    		
    		int height = textBounds.height();
    		
    		int margin = 4;
    		
    		// Padding is 4 px, or ceil(labelPadding) above half of maxScale; the box grows by it
    		// at the top and bottom.
    		if(zoom > maxScale/2) margin = (int) Math.ceil(labelPadding);
    		
    		textBounds.top -= margin;
    		textBounds.bottom += margin;
    		
    		// Rotation is by -degrees around a point left of the box centre. createTextBitmap
    		// first renders the text into its own bitmap, which is then copied through the matrix
    		// with filtering.
    		float degrees = (float) (pd.angle*180/Math.PI);
			Matrix mx = new Matrix();
			
			mx.setRotate(-degrees, layerBounds.width()/2-textBounds.width()/2, textBounds.height());
			
			Bitmap bmp = SvgPathUtils.createTextBitmap(text, textBounds, height, zoom, paint);
			
			
			if(bmp != null) {
				if(textBounds.width() > 0 && textBounds.height() > 0) {
					Bitmap rotated = Bitmap.createBitmap(bmp, 0, 0, textBounds.width(), textBounds.height(), mx, true);
					
					bmp.recycle();
					
					if(rotated != null) {
						
						float cx = layerBounds.width()/2;
						float cy = layerBounds.height()/2;
						
						if(pd.angle < 0) {
							float x = cx-textBounds.width()/2;
							float y = cy-textBounds.height()/2;
							
							float w = cx-textBounds.width()/2;
							float h = cy+textBounds.height()/2;
														
							// x_ and y_ rotate a corner of the centred text box by -angle. For
							// negative angles x comes from the box's top-left corner and y from
							// its bottom-left corner, and the bitmap is placed x_ right of the
							// left edge and y_ above the bottom edge.
							float x_ = (float) (x*Math.cos(-pd.angle)+y*Math.sin(-pd.angle));
							float y_ = (float) (-w*Math.sin(-pd.angle)+h*Math.cos(-pd.angle));
							
							canvas.drawBitmap(rotated, layerBounds.left+x_, layerBounds.bottom-y_, paint);
						} else if(pd.angle > 0) {
							float x = cx-textBounds.width()/2;
							float y = cy+textBounds.height()/2;
							
							// For positive angles x comes from the bottom-left corner and y from
							// the bottom-right corner.
							float w = cx+textBounds.width()/2;
							float h = cy+textBounds.height()/2;
														
							float x_ = (float) (x*Math.cos(-pd.angle)+y*Math.sin(-pd.angle));
							float y_ = (float) (-w*Math.sin(-pd.angle)+h*Math.cos(-pd.angle));
							
							canvas.drawBitmap(rotated, layerBounds.left+x_, layerBounds.bottom-y_, paint);
						} 
						
						// Both intermediate bitmaps are recycled, the source just after rotation
						// and the rotated copy after drawing.
						rotated.recycle();				
					}
				} else bmp.recycle();
			} 
    	}
	}
	
	/**
	 * Draws pd.label the way drawRotatedLabel draws pd.tag, but measures each item's size
	 * separately with a copy of textPaint, so the shared paint's size is not touched. Full renders
	 * divide the size by 3, so a measured 12 becomes 4. A -1 from measureTextSize, or a missing
	 * label or bounds, draws nothing.
	 */
	private void drawItemText(PathData pd, Canvas canvas, float zoom, boolean partial) {
		if(pd.label != null && pd.label.length() != 0) {			
			
			if(pd.pathBounds == null) return;
			
			RectF layerBounds = new RectF(pd.pathBounds.left*zoom, pd.pathBounds.top*zoom,
					pd.pathBounds.right*zoom, pd.pathBounds.bottom*zoom);
			
			Paint paint = new Paint(textPaint);		
			
			float textSize = measureTextSize(layerBounds, pd.label, paint, zoom);
			
			if(!partial) textSize /= 3;
			
			if(textSize <= 0) return;
	    	
	    	paint.setTextSize(textSize);
	    	
	    	String text = pd.label;    	
			
	    	paint.setTextAlign(Paint.Align.CENTER);
	    	
	    	Paint.FontMetrics fm = paint.getFontMetrics();
			
	    	if(pd.angle == 0) {
	    		
	    		float baseline = (layerBounds.height()-(Math.abs(fm.ascent)+Math.abs(fm.descent)))/2;
        	
	    		baseline += fm.descent;
	    		canvas.drawText(text, layerBounds.centerX(), layerBounds.bottom-baseline, paint);
	    	} else {
	    		Rect textBounds = new Rect();
	    		
	    		paint.getTextBounds(text, 0, text.length(), textBounds);
	    		
	    		int height = textBounds.height();
	    		
	    		int margin = 4;
	    		
	    		if(zoom > maxScale/2) margin = (int) Math.ceil(labelPadding);
	    		
	    		textBounds.top -= margin;
	    		textBounds.bottom += margin;
	    		
	    		float degrees = (float) (pd.angle*180/Math.PI);
				Matrix mx = new Matrix();
				
				mx.setRotate(-degrees, layerBounds.width()/2-textBounds.width()/2, textBounds.height());
				
				Bitmap bmp = SvgPathUtils.createTextBitmap(text, textBounds, height, zoom, paint);
				
				
				if(bmp != null) {
					if(textBounds.width() > 0 && textBounds.height() > 0) {
						Bitmap rotated = Bitmap.createBitmap(bmp, 0, 0, textBounds.width(), textBounds.height(), mx, true);
						
						bmp.recycle();
						
						if(rotated != null) {
							
							float cx = layerBounds.width()/2;
							float cy = layerBounds.height()/2;
							
							if(pd.angle < 0) {
								float x = cx-textBounds.width()/2;
								float y = cy-textBounds.height()/2;
								
								float w = cx-textBounds.width()/2;
								float h = cy+textBounds.height()/2;
															
								float x_ = (float) (x*Math.cos(-pd.angle)+y*Math.sin(-pd.angle));
								float y_ = (float) (-w*Math.sin(-pd.angle)+h*Math.cos(-pd.angle));
								
								canvas.drawBitmap(rotated, layerBounds.left+x_, layerBounds.bottom-y_, paint);
							} else if(pd.angle > 0) {
								float x = cx-textBounds.width()/2;
								float y = cy+textBounds.height()/2;
								
								float w = cx+textBounds.width()/2;
								float h = cy+textBounds.height()/2;
															
								float x_ = (float) (x*Math.cos(-pd.angle)+y*Math.sin(-pd.angle));
								float y_ = (float) (-w*Math.sin(-pd.angle)+h*Math.cos(-pd.angle));
								
								canvas.drawBitmap(rotated, layerBounds.left+x_, layerBounds.bottom-y_, paint);
							} 
							
							rotated.recycle();				
						}
					} else bmp.recycle();
				} 
	    	}		
		}
	}
	
	/**
	 * Looks up an icon shape by pd.description. Selected markers (fill true) always pass true to
	 * findIcon. Others are drawn only from scale maxScale/(8*density) upward, and pass true from
	 * sqrt(maxScale) upward; at density 1 with maxScale 4.3 these are 0.5375 and about 2.07. A
	 * negative lineWidth is derived from the marker's width times strokeWidth over icon.size. The
	 * origin moves back by half the icon size times lineWidth, so the icon centres on
	 * origin*scale.
	 */
	private void drawIcon(PathData pd, float lineWidth, float strokeWidth, float scale, Canvas canvas, Paint paint, boolean fill) {		
		ItemCollection icon = null;
		IconManager im = IconManager.getInstance();
		
		if(fill) icon = im.findIcon(pd.description, true);
		else if(scale >= maxScale/(8*density)) {
			icon = im.findIcon(pd.description, (scale>=Math.sqrt(maxScale))?true:false);
		}
		
		if(icon != null) {
			if(lineWidth < 0) {
				lineWidth = pd.pathBounds.width() * strokeWidth / icon.size;
			}			
			
			SvgPathUtils.drawShape(icon, new PointF((pd.origin.x*scale-icon.size/2*lineWidth),
					(pd.origin.y*scale-icon.size/2*lineWidth)), pd.angle, lineWidth, canvas, iconPaint, paint);
		}
	}
	
	/**
	 * Strokes the current highlight path, if any, with the red 1 px selectionPaint.
	 */
	private void drawSelection(boolean partial, Canvas canvas, Rect frame, float scale) {
		if(highlightPath != null) canvas.drawPath(highlightPath, selectionPaint);
	}
	
	/**
	 * Paints layers in a fixed order, later ones over earlier ones. Polygons, selected polygons,
	 * borders, labeled polygons, polylines, dashed polylines, lines and routes are always drawn.
	 * Dashed lines, labels, the circle, text and icon layers and markers are drawn only when
	 * partial is true. When partial, most lists skip items whose clip rectangle misses frame, so
	 * those rectangles must be non-null; refreshGeometry sets them.
	 */
	private void drawLayers(boolean partial, Canvas canvas, Rect frame, float scale) {
		
		if(polygons != null) {			
			for (Iterator iter = polygons.iterator(); iter.hasNext();) {
				PathData pd = (PathData) iter.next();
				if(partial && !Rect.intersects(pd.clipRect, frame)) continue; 
				canvas.drawPath(pd.path, regionFillPaint);
				canvas.drawPath(pd.path, regionStrokePaint);
			}
		}
		
		if(selectedPolygons != null) {
			
			// Reset on every call because the circles layer later leaves its own colour in
			// selectedFillPaint.
			selectedFillPaint.setColor(Color.argb(255, 255, 211, 155));
			for (Iterator iter = selectedPolygons.iterator(); iter.hasNext();) {
				PathData pd = (PathData) iter.next();
				if(partial && !Rect.intersects(pd.clipRect, frame)) continue; 
				canvas.drawPath(pd.path, selectedFillPaint);
			}
		}
		
		if(borderPolygons != null) {
			for (Iterator iter = borderPolygons.iterator(); iter.hasNext();) {
				PathData pd = (PathData) iter.next();
				if(partial && !Rect.intersects(pd.clipRect, frame)) continue; 
				canvas.drawPath(pd.path, borderFillPaint);
				canvas.drawPath(pd.path, borderStrokePaint);
			}
		}
		
		if(labeledPolygons != null) {
			textPaint.setColor(textColor);
			float textSize = -1;
			for (Iterator iter = labeledPolygons.iterator(); iter.hasNext();) {
				PathData pd = (PathData) iter.next();
				if(partial && !Rect.intersects(pd.clipRect, frame)) continue; 
				canvas.drawPath(pd.path, polygonFillPaint);
				
				// Polygons whose stored text size exceeds outlineThreshold draw at that size in
				// every render. Smaller ones are drawn only in full renders, all at one size
				// fitted from the first such item: with pd.scale 8 and textMinSize 5 it starts at
				// max(8, 2.5) = 8, and fitTextSize shrinks it to fit that item's bounds.
				if(pd.scale > outlineThreshold) {
					drawRotatedLabel(pd, canvas, scale, pd.scale, textPaint, pd.bounds);
				} else {
					if(!partial) {
						if(textSize < 0) {
							textSize = Math.max(pd.scale, textMinSize/2);
							textSize = fitTextSize(pd.bounds, pd.tag, textPaint, textSize);
						}
						
						drawRotatedLabel(pd, canvas, scale, textSize, textPaint, pd.bounds);
					}
				}
			}			
		}
		
		if(polylines != null) {
			for (Iterator iter = polylines.iterator(); iter.hasNext();) {
				PathData pd = (PathData) iter.next();
				if(partial && !Rect.intersects(pd.clipRect, frame)) continue; 
				canvas.drawPath(pd.path, polylinePaint);
			}
		}
		
		if(dashedPolylines != null) {
			for(Iterator iter = dashedPolylines.iterator(); iter.hasNext(); ) {
				PathData pd = (PathData) iter.next();
				
				// pd.source is parsed as "key:value;..." pairs. Every pair needs a colon and
				// stroke, stroke-width and stroke-dasharray must all be present, or this throws.
				// Dash values are scaled by zoom, so "4,2" at scale 2 becomes 8,4. DashPathEffect
				// needs at least two values. These paths are not culled against the frame.
				HashMap<String, String> dict = new HashMap<String, String>();
				
				String[] stylePairs = pd.source.split(";");
				
				for(String sp: stylePairs) {
					String[] token = sp.split(":");
					dict.put(token[0], token[1]);
				}
				
				String outlineColor = dict.get("stroke");
				
				String lineWidth = dict.get("stroke-width");
				String dashArray = dict.get("stroke-dasharray");
				
				String[] values = dashArray.split(",");
				
				float[] intervals = new float[values.length];
				
				for(int i = 0; i < intervals.length; i++) intervals[i] = Float.valueOf(values[i])*scale;
				
				// The phase is the number of values, so "4,2" at scale 2 gives intervals 8 and 4
				// with a phase of 2 px.
				DashPathEffect dpe = new DashPathEffect(intervals, intervals.length);
				
				// Color.parseColor throws IllegalArgumentException for a colour string it does not
				// recognise.
				dashedPaint.setColor(Color.parseColor(outlineColor));
				dashedPaint.setStrokeWidth(Float.valueOf(lineWidth)*scale);
				dashedPaint.setPathEffect(dpe);
				
				canvas.drawPath(pd.path, dashedPaint);				
			}
		}
			
			
		if(lines != null) {
			for(Iterator iter = lines.iterator(); iter.hasNext(); ) {
				PathData pd = (PathData) iter.next();
				if(partial && !Rect.intersects(pd.clipRect, frame)) continue; 
				canvas.drawPath(pd.path, lineStrokePaint);
			}
		}
		
		if(routes != null) {
			// Route text uses textColor; drawItemText copies textPaint, so the colour must be set
			// before the loop.
			textPaint.setColor(textColor);
			for(Iterator iter = routes.iterator(); iter.hasNext(); ) {
				PathData pd = (PathData) iter.next();
				if(partial && !Rect.intersects(pd.clipRect, frame)) continue; 
				canvas.drawPath(pd.path, markerFillPaint);
				canvas.drawPath(pd.path, outlinePaint);
				
				drawItemText(pd, canvas, scale, partial);	
			}
			
		}
		
		if(partial) {
			if(dashedLines != null) {
				// The outline paint is dashed 10 on, 10 off for these lines only, then reset so
				// later outlines draw solid; dashed lines are not culled.
				outlinePaint.setPathEffect(new DashPathEffect(new float[] {10, 10}, 5));
				for(Iterator iter = dashedLines.iterator(); iter.hasNext(); ) {
					PathData pd = (PathData) iter.next();
					canvas.drawPath(pd.path, outlinePaint);
				}	
				outlinePaint.setPathEffect(null);
			}
			
			if(labels != null) {
				textPaint.setColor(textColor);
				for (Iterator iter = labels.iterator(); iter.hasNext();) {
					PathData pd = (PathData) iter.next();
					// A label without a clip rectangle is drawn in every tile.
					if(pd.clipRect != null && partial && !Rect.intersects(pd.clipRect, frame)) continue; 
					drawItemText(pd, canvas, scale, partial);					
				}
			}
			
			if(mapType == 256 || mapType == 512) {
				if(circleLabels != null && circleLabels.size() > 0) {
					textPaint.setColor(textColor);
					RectF layerTextBounds = new RectF();
					
					// All circle labels share the size and baseline from refreshGeometry; each
					// gets an outline rectangle, and text only when labelsVisible.
					textPaint.setTextSize(labelTextSize);
					
					for (int i = 0; i < circleLabels.size(); i++) {
						PathData pd = (PathData) circleLabels.get(i);
						
						if(Rect.intersects(pd.clipRect, frame)) {
							layerTextBounds.left = pd.pathBounds.left*scale;
							layerTextBounds.top = pd.pathBounds.top*scale;
							layerTextBounds.right = pd.pathBounds.right*scale;
							layerTextBounds.bottom = pd.pathBounds.bottom*scale;
							
							canvas.drawRect(layerTextBounds, outlinePaint);
							if(labelsVisible) canvas.drawText(pd.label, pd.pathBounds.centerX()*scale, pd.pathBounds.bottom*scale-labelBaseline, textPaint);
						}
					} 
				}
				
				if(mapType == 256) {
					
					if(textItems != null && textItems.size() > 0) {
						// Text items are drawn at the size textPaint last held, with the centre of
						// their scaled bounds used as the text baseline.
						Paint paint = new Paint(textPaint);
						for(Iterator iter = textItems.iterator(); iter.hasNext();) {
							PathData pd = (PathData) iter.next();
							
							if(Rect.intersects(pd.clipRect, frame)) {								
								canvas.drawText(pd.tag, pd.pathBounds.centerX()*scale, pd.pathBounds.centerY()*scale, paint);
							}
						}
					}
					
					if(iconLabels != null && iconLabels.size() > 0) {
						for(Iterator iter = iconLabels.iterator(); iter.hasNext(); ) {
							PathData pd = (PathData) iter.next();
							if(Rect.intersects(pd.clipRect, frame)) {
																
								canvas.drawPath(pd.path, markerFillPaint);
								canvas.drawPath(pd.path, outlinePaint);
								
								drawItemText(pd, canvas, scale, partial);	
							}
						}
					}
					
					if(iconItems != null && iconItems.size() > 0) {
						Paint paint = new Paint(textPaint);
						for(Iterator iter = iconItems.iterator(); iter.hasNext(); ) {
							PathData pd = (PathData) iter.next();
							if(Rect.intersects(pd.clipRect, frame)) {								
								// Icon items draw their path with the line paint and their tag at
								// the centre point, which serves as the text baseline.
								canvas.drawPath(pd.path, lineStrokePaint);
								
								RectF tbs = new RectF(pd.pathBounds.left*scale, pd.pathBounds.top*scale,
										pd.pathBounds.right*scale,
										pd.pathBounds.bottom*scale);
								
								canvas.drawText(pd.tag, tbs.centerX(), tbs.centerY(), paint);
							}
						}
					}
					
					if(circles != null && circles.size() > 0) {
						// Circles use a fixed fill in selectedFillPaint and white text;
						// textPaint's colour is restored afterwards, selectedFillPaint's is not.
						selectedFillPaint.setColor(Color.argb(204, 55, 172, 226));
						textPaint.setColor(Color.argb(255, 255, 255, 255));
						for(Iterator iter = circles.iterator(); iter.hasNext(); ) {
							PathData pd = (PathData) iter.next();
							if(Rect.intersects(pd.clipRect, frame)) {
								RectF layerTextBounds = new RectF(pd.pathBounds.left*scale, pd.pathBounds.top*scale,
										pd.pathBounds.right*scale,
										pd.pathBounds.bottom*scale);
								
								canvas.drawCircle(layerTextBounds.centerX(), layerTextBounds.centerY(), 
										layerTextBounds.width()/2, selectedFillPaint);
								
								if(circleLabelsVisible) {
									canvas.drawText(pd.tag, layerTextBounds.centerX(),
											layerTextBounds.bottom-circleLabelBaseline, textPaint);
								}
							}
						}
						
						textPaint.setColor(textColor);
					}
				}
			}
			
			if(markers != null) {
				float strokeWidth = strokeWidthFor(scale);
				
				String activeDescription = null;
				
				// Only a selected item of itemType 2 highlights markers, and every marker sharing
				// its description is drawn with markerPaint, not only the selected one.
				if(selectedItem != null && selectedItem.itemType == 2) {
					activeDescription = selectedItem.description;
				}
				
				for (Iterator iter = markers.iterator(); iter.hasNext();) {
					PathData pd = (PathData) iter.next();
					if(Rect.intersects(pd.clipRect, frame)) {
						if(activeDescription != null && activeDescription.equals(pd.description)) {
							// draw selection
							drawIcon(pd, -1, strokeWidth, scale, canvas, markerPaint, true);
						} else {
							drawIcon(pd, -1, strokeWidth, scale, canvas, pointPaint, false);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Makes tiles for the highlight segment only, with the same clamping, key check and edge
	 * cropping as renderTile. A bitmap is made only when the scaled segment from originPoint to
	 * targetPoint crosses this tile; otherwise the result is null. The highlight path is rebuilt
	 * and drawn under the write lock.
	 */
	protected Bitmap renderPathTile(int x, int y, int w, float zoom, MapInfo mapKey) {
		if(zoom > maxScale) zoom = maxScale;
		else if(zoom < minScale) zoom = minScale;
		
		Bitmap bmp = null;
		
		if(mapKey == null || mapKey.mapVersion == null || mapKey.mapId == null
				|| !mapKey.mapId.equals(mapId) || !mapKey.mapVersion.equals(mapVersion)) return bmp;
		
		int actualWidth = x*w+w;
		int actualHeight = y*w+w;
		
		if(actualWidth > mapWidth*zoom) {
			actualWidth = (int)(mapWidth*zoom);
			if(actualWidth <= x*w) return bmp;
		} if(actualHeight > mapHeight*zoom) {
			actualHeight = (int)(mapHeight*zoom);		
			if(actualHeight <= y*w) return bmp;
		}
		
		Rect shiftingFrame = new Rect(x*w, y*w, actualWidth, actualHeight);
		
		// The frame is widened by 0.1 px so that a segment lying exactly on a tile edge is kept.
		// For a line at y=256 along the top of a tile spanning 256 to 512, every corner gives zero
		// or a negative value and the corner test would reject it. With top 255.9 the top corners
		// fall on the positive side.
		if(lineIntersectsRect(new PointF(originPoint.x*zoom, originPoint.y*zoom),
				new PointF(targetPoint.x*zoom, targetPoint.y*zoom), 
				new RectF(shiftingFrame.left-0.1f, shiftingFrame.top-0.1f, shiftingFrame.right+0.1f, shiftingFrame.bottom+0.1f))) {
			
			bmp = Bitmap.createBitmap(actualWidth-x*w, actualHeight-y*w, Bitmap.Config.ARGB_8888);
			
			if(bmp == null) return bmp;
			
			Canvas painter = new Canvas(bmp);
			
			painter.translate(-x*w, -y*w);
			
			writeLock.lock();
			
			highlightPath = buildSelectionPath(zoom);
			
			drawSelection(true, painter, shiftingFrame, zoom);
			
			writeLock.unlock();
			
		} 		
		
		return bmp;
	}

	/**
	 * Builds a two-point path in zoomed pixels; close() adds a segment back to the start, which
	 * overlays the same line when stroked.
	 */
	private Path buildSelectionPath(float scale) {
		
		float x1 = originPoint.x*scale;
	    float y1 = originPoint.y*scale;
	    float x2 = targetPoint.x*scale;
	    float y2 = targetPoint.y*scale;
	        
	    Path path = new Path();
	    
	    path.moveTo(x1, y1);
	    path.lineTo(x2, y2);
	    
	    path.close();
	    
		return path;
	}

	/**
	 * Marks loading and starts an asynchronous fetch whose result goes to loadCallback. The
	 * connection gets an expiry of 604800 seconds (seven days) and the request key mapId +
	 * "/frmap" + version + ".mbs", so map m1 at version 3 gives "m1/frmap3.mbs". The sub-directory
	 * is baseDir, a slash and that key; an unset baseDir becomes the text "null" in that string.
	 */
	protected void loadMap() {

    	loading = true;

    	MbsConnection conn = new MbsConnection(loadCallback);
        conn.setMode(2);
        conn.setExpireSeconds(24*60*60*7);
        conn.setExpiryEnabled(true);
        
        String url = UrlBuilder.buildCityFrameUrl(baseDir, mapId, mapVersion);

        String key = mapId + "/frmap" + mapVersion + ".mbs";
        conn.setRequestKey(key);
        conn.setSubDir(baseDir + "/" + key);
        // Like the floor list and beacon layout: a mall's offline data, where present, is read first.
        conn.setFrmapMode(true);
        
        conn.asyncGet(url);
	}

}
