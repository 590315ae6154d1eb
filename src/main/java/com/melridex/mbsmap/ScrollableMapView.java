/*
 * Shows an indoor map that the user can pan, fling and pinch-zoom, and composes it from a base
 * bitmap layer, stacked tile layers, route path overlays, a marker popup, a car icon and a
 * user-position arrow. Position is kept as offsetX/offsetY, the negated scroll position, and scale
 * multiplies the source size to give the laid-out content size. Touches go through
 * onInterceptTouchEvent and onTouchEvent, which drag by moving the offsets, zoom by calling
 * applyZoomAt or zoomAt, and fling through a Scroller that computeScroll advances. Zoom and scroll
 * changes end in adjustOffsets, finishZoom or a delayed handler message 123, which rebuild or
 * reload the tile layers. onLayout places every child in content coordinates at the current scale.
 * The view works only after the constructor has set mapData and onSizeChangedInternal has computed
 * the scale and built the first tiles.
 */
package com.melridex.mbsmap;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.util.Log;
import android.util.Pair;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.Scroller;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class ScrollableMapView extends ViewGroup implements OffsetSource {

    /**
     * Popup height, padding and vertical gap are static, so every instance shares them;
     * updateLocationMarker writes them, and onLayout, adjustOffsets and getFullMap read them.
     */
    static int markerHeight = 0;
    static int markerPadding = 0;
    static int markerOffsetY = 0;
    private int lastMeasuredHeight;
    private int lastMeasuredWidth;

    private int viewWidth;
    private int viewHeight;
    private CompassView arrowView;
    GestureDetector gestureDetector;
    private int dragStartX;
    private int dragStartY;
    private int lastRawX;
    private int lastRawY;
    private float maxScale;
    private float minScale;
    private Animation fadeAnimation;
    private long lastScrollTime;
    int mapWidth;
    int mapHeight;
    MapInfo mapKey = new MapInfo();
    TileImageView baseLayer = null;
    TileMapLayout frontTiles = null;
    TileMapLayout backTiles = null;
    TileMapLayout transitionTiles = null;
    float maxZoomRatio = 4.0f;
    float zoomStep = 0.2F;
    private MapScaleGestureDetector scaleGestureDetector;
    private float carIconSize = 18;
    private float pinchThreshold = 45.0F;
    private float touchSlop = 4.0F;
    private int animatedScrollGap = 150;
    private float zoomMargin = 0.01F;
    private int minFlingVelocity = 70;
    private int maxFlingVelocity = 600;
    float edgeMargin = 1.0F;
    private OnClickListener clickListener;
    long lastPinchTime = 0L;
    float zoomUpperLimit = 1.66F;
    float zoomLowerLimit = 0.66F;
    float zoomEpsilon = 0.01F;
    /**
     * 0 means no gesture, 1 a one-finger drag and 2 a two-finger pinch; set in onTouchEvent and
     * read on move and up.
     */
    private int touchMode = 0;
    boolean dragged = false;
    boolean rebuildingTiles = false;
    protected boolean initialized = false;
    private PointF pinchCenter = new PointF();
    private PointF pinchStart = new PointF();
    float pinchDistance = 1.0F;
    boolean pinching = false;
    boolean zoomLocked = false;
    int scrollDuration = 350;
    private int arrowWidth = 84;
    private int arrowHeight = 84;
    boolean refreshing = false;
    private boolean animating = false;
    private int pendingMarkerIndex = 0;
    private List pendingViews;
    private boolean scrolling = false;
    private boolean markerPressed = false;
    /**
     * offsetX/offsetY are the content origin in view pixels; every scrollTo call here passes
     * (-offsetX, -offsetY), so keep the two in step when changing either.
     */
    int offsetX = 0;
    int offsetY = 0;
    private int lastScrollX = 0;
    private int lastScrollY = 0;
    /**
     * Unscaled content size in source pixels; multiplied by scale it gives the laid-out size of
     * the base and tile layers.
     */
    int contentWidth = 0;
    int contentHeight = 0;
    /**
     * Current zoom factor from source pixels to view pixels; baseScale is the starting scale set
     * when a map is loaded.
     */
    float scale = 1.0F;
    float baseScale = 1.0F;
    private boolean pendingRefresh = false;
    private int touchDownX = 0;
    private int touchDownY = 0;
    private boolean lookupIdle = true;
    int markerLeftOffset = 0;
    int markerRightOffset = 0;
    float markerY = 0.0F;
    float markerX = 0.0F;
    public ViewportListener scrollListener = null;
    private TextView locationTextView = null;
    /**
     * Incremented on every tile rebuild or reload and copied into the front layer's currentLevel,
     * so tiles requested at an older level can be told apart.
     */
    Integer zoomCounter = 0;
    /**
     * Maps a route id (Long) to the PathView drawing it; onLayout, zoomAt and clearMarkers all
     * iterate it.
     */
    Map tileLayers = null;
    protected View markerView;
    private boolean layoutFading = false;
    boolean markersLoaded = false;
    private boolean useForThirdUser = true;
    private float density = 1.0F;
    public PointF userPosition = new PointF(0, 0);
    PointF carPosition = new PointF(-1, -1);
    private int layoutSerial = 0;
    /**
     * Handles message 123, which the zoom, scroll and position code posts 90 ms later to refresh
     * the map.
     */
    private Handler handler = new MapZoomHandler(this);
    private Animation scaleAnimation = null;
    private Matrix matrix = new Matrix();
    private float matrixScale = 1.0F;
    private float rotation = 0.0F;
    private float anchorX = 0.0F;
    private float anchorY = 0.0F;
    private PointF tempPointA = new PointF();
    private PointF tempPointB = new PointF();
    private MatrixTransform matrixChangeListener;
    private String emptyText = "";
    private VelocityTracker velocityTracker;
    int screenWidth;
    int screenHeight;
    int minSize;
    private ImageView carImageView;
    private int sourceWidth;
    private int sourceHeight;
    MapRenderer mapData;

    private Scroller scroller;
    public PointF lastUserPosition;

    List pathList = new ArrayList();

    static ReadWriteLock rwLock = new ReentrantReadWriteLock();
    static final Lock readLock = rwLock.readLock();

	public ScrollableMapView(Context context, MapRenderer mapRenderer, boolean useMarkers, FloorInfo mapSourceInfo, int sourceWidth, int sourceHeight) {
		super(context);

		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // densityDpi over 160 gives the dp-to-pixel factor, e.g. 320 dpi gives 2.0; each touch and
        // fling threshold below is multiplied by it.
        density = displayMetrics.densityDpi / 160.0F;
        arrowWidth = (int)(8.0 * mapRenderer.scaleRatio);
        arrowHeight = (int)(8.0 * mapRenderer.scaleRatio);
        this.screenWidth = displayMetrics.widthPixels;
        // The usable height leaves out a 74 dp strip below the map.
        this.screenHeight = (int)((float)displayMetrics.heightPixels - 74.0F * density);
        // minSize becomes the tile edge length; e.g. a 1080 px wide screen gives 1080/3 - 5 = 355.
        this.minSize = Math.min(this.screenWidth / 3 - 5, this.screenHeight - 5);
        this.carIconSize *= density;
        this.setBackgroundColor(Color.rgb(61, 61, 61));
        this.pinchThreshold *= density;
        this.touchSlop *= density;
        this.animatedScrollGap = (int)(this.animatedScrollGap * density);
        this.zoomMargin *= density;
        this.minFlingVelocity = (int)(this.minFlingVelocity * density);
        this.maxFlingVelocity = (int)(this.maxFlingVelocity * density);
        this.edgeMargin *= density;
        // Rounded up so the popup margin is a whole pixel.
        this.edgeMargin = (float)Math.ceil(this.edgeMargin);

        this.scroller = new Scroller(this.getContext());

        // mapData has to be set before loadScaleBounds, which copies the scale limits from it.
        mapData = mapRenderer;
        mapKey.mapId = mapData.mapId;
        mapKey.mapVersion = mapData.mapVersion;
        loadScaleBounds();

        this.sourceWidth = Integer.valueOf(mapSourceInfo.width);
        this.sourceHeight = Integer.valueOf(mapSourceInfo.height);

        // The renderer is given the floor's source size before the base layer renders anything
        // from it.
        mapRenderer.mapWidth = this.sourceWidth;
        mapRenderer.mapHeight = this.sourceHeight;
        this.baseLayer = new TileImageView(getContext(), this);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT);
        // The base layer is added first, so it is child 0; flingScroll takes its scroll range from
        // child 0.
        this.addView(this.baseLayer, params);
        this.pendingRefresh = false;
        // The constructor's own width and height arguments, not the floor size, are taken as the
        // view size here, and the first layout and tile build are skipped when either is zero.
        if(sourceWidth != 0 && sourceHeight !=0) {
            this.onSizeChangedInternal(sourceWidth, sourceHeight);
        }

        this.locationTextView = new TextView(this.getContext());
        this.locationTextView.setText(MapConstants.COPYRIGHT);
        this.locationTextView.setTextSize(11.0F);
        this.locationTextView.setGravity(Gravity.CENTER);
        this.addView(this.locationTextView);
        this.locationTextView.setVisibility(VISIBLE);
        this.locationTextView.bringToFront();
        this.tileLayers = new HashMap();
        // Creates the scale gesture detector; the double-tap GestureDetector that onTouchEvent
        // calls is only created in onSizeChangedInternal.
        this.initGestures(context);
	}


    /**
     * Returns the factor to apply so scale stays within bounds, or -1 when the result is within
     * zoomEpsilon of 1. E.g. maxScale 3, scale 2.5, zoom 1.5: 3.75 exceeds 3, so zoom becomes 3 /
     * 2.5 = 1.2. At scale 3 the same call gives 1.0 and returns -1, and callers skip the zoom.
     */
    float clampScale(float zoom, boolean fromPinch) {
        float maxLimit = this.maxScale;
        float minLimit = this.minScale;
        // A pinch step is first capped to 0.66..1.66 per move event, and its bounds are widened to
        // maxScale + 4 and minScale - 0.2, letting the pinch overshoot; ACTION_UP in onTouchEvent
        // then zooms back within maxScale/minScale.
        if(fromPinch) {
            if(zoom > this.zoomUpperLimit) {
                zoom = this.zoomUpperLimit;
            }

            if(zoom < this.zoomLowerLimit) {
                zoom = this.zoomLowerLimit;
            }

            maxLimit = this.maxScale + this.maxZoomRatio;
            minLimit = this.minScale - this.zoomStep;
        }

        if(zoom > 1.0F && this.scale * zoom > maxLimit) {
            zoom = maxLimit / this.scale;
        } else if(zoom < 1.0F && this.scale * zoom < minLimit) {
            zoom = minLimit / this.scale;
        }

        return Math.abs(zoom - 1.0F) <= this.zoomEpsilon? -1.0F:zoom;
    }

    /**
     * Distance between the first two pointers, so the event must carry at least two.
     */
    private float pinchSpan(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return FloatMath.sqrt(dx * dx + dy * dy);
    }

    /**
     * Runs a 500 ms scale animation on one path view about a pivot in that view's own coordinates;
     * nothing happens when no path overlays exist. It shares scaleAnimation with animateTileScale,
     * so the field holds whichever started last.
     */
    private void animateScale(float start, float end, float centerX, float centerY, View view) {
        if(this.tileLayers != null && !this.tileLayers.isEmpty() && view != null) {
            this.scaleAnimation = new ScaleAnimation(start, end, start, end, centerX, centerY);
            this.scaleAnimation.setDuration(500L);
            this.scaleAnimation.setAnimationListener(new RefreshAnimationListener(this));
            this.scaleAnimation.setFillAfter(true);
            view.setAnimation(this.scaleAnimation);
            this.scaleAnimation.startNow();
        }
    }

    /**
     * Zooms by a factor about a view point and animates each visible layer from its old size to
     * the new one. The animating flag blocks another call until finishZoom clears it.
     */
    void zoomAt(float zoom, PointF point) {
        if(!this.animating) {
            this.animating = true;
            float previousScale = this.scale;
            // applyZoomAt changes scale and offsets first; the layers are then animated from
            // previousScale / scale up to 1, so scale going 1 to 2 starts them at 0.5 and they
            // grow into place.
            this.applyZoomAt(zoom, this.scale, point);
            this.requestLayout();
            if(this.frontTiles != null && this.frontTiles.getVisibility() == VISIBLE) {
                // Adding the scroll turns the view point into the content coordinate that the
                // layer's animation pivots on.
                this.animateTileScale(this.frontTiles, previousScale / this.scale, 1.0F, point.x + (float)this.getScrollX(), point.y + (float)this.getScrollY());
            }

            if(this.backTiles != null && this.backTiles.getVisibility() == VISIBLE) {
                this.animateTileScale(this.backTiles, previousScale / this.scale, 1.0F, point.x + (float)this.getScrollX(), point.y + (float)this.getScrollY());
            }

            this.animateTileScale(this.baseLayer, previousScale / this.scale, 1.0F, point.x + (float)this.getScrollX(), point.y + (float)this.getScrollY());
            if (mapData.selectedItem != null) {
                PathView pathView = ((PathView) this.tileLayers.get(mapData.selectedItem.id));
                if (pathView != null && pathView.getVisibility() == VISIBLE) {

                    Iterator idIterator = this.tileLayers.keySet().iterator();

                    while (idIterator.hasNext()) {
                        Long id = (Long) idIterator.next();
                        PathData marker = this.findMarker(id.longValue());
                        if (marker != null) {

                            // The route's rectangle at the new scale gives where the path view
                            // sits in content coordinates.
                            Rect markerBounds = SvgPathUtils.parseRect(marker.extra, this.scale);
                            // These locals shadow the anchor fields. Adding half the width back
                            // later leaves point.x - left + scrollX, the zoom point in the path
                            // view's own coordinates, less one pixel.
                            float anchorX = (float) (point.x - (markerBounds.left - getScrollX() + (markerBounds.right - markerBounds.left) / 2));
                            float anchorY = (float) (point.y - (markerBounds.top - getScrollY() + (markerBounds.bottom - markerBounds.top) / 2));

                            this.animateScale(previousScale / this.scale, 1.0F, anchorX + (markerBounds.right - markerBounds.left) / 2 - 1.0F, (markerBounds.bottom - markerBounds.top) / 2 + anchorY - 1.0F, (View) this.tileLayers.get(id));
                        }
                    }
                }
            }

        }
    }

    /**
     * Arrow edge is density * arrowHeight / 2, e.g. arrowHeight 16 at density 2 gives 16. It
     * starts GONE; updateUserArrow shows it.
     */
    private void addArrow(int index) {
        int arrowSize = (int)(density * (float)arrowHeight / 2.0F);
        this.arrowView = new CompassView(this, arrowSize);
        this.arrowView.setVisibility(GONE);
        this.addView(this.arrowView, index);
    }

    private void initGestures(Context context) {
        this.scaleGestureDetector = new MapScaleGestureDetector(context, new MapSubComponent(this));
    }

    /**
     * Writes the midpoint of the first two pointers into the given PointF instead of returning a
     * new one.
     */
    private void midpoint(PointF point, MotionEvent event) {
        point.set((event.getX(0) + event.getX(1)) / 2.0F, (event.getY(0) + event.getY(1)) / 2.0F);
    }

    /**
     * 230 ms fade-in held at full opacity afterwards; ClearAnimationListener receives the faded
     * view.
     */
    void fadeIn(View view) {
        this.fadeAnimation = new AlphaAnimation(0.0F, 1.0F);
        this.fadeAnimation.setDuration(230L);
        this.fadeAnimation.setRepeatCount(0);
        this.fadeAnimation.setAnimationListener(new ClearAnimationListener(this, view));
        this.fadeAnimation.setFillAfter(true);
        view.setAnimation(this.fadeAnimation);
        this.fadeAnimation.startNow();
    }

    /**
     * 200 ms scale animation about (centerX, centerY), used for tile and base layers;
     * MarkerAnimationListener receives the animated view.
     */
    private void animateTileScale(View view, float start, float end, float centerX, float centerY) {
        if(view != null) {
            this.scaleAnimation = new ScaleAnimation(start, end, start, end, centerX, centerY);
            this.scaleAnimation.setDuration(200L);
            this.scaleAnimation.setAnimationListener(new MarkerAnimationListener(this, view));
            this.scaleAnimation.setFillAfter(true);
            if(view != null) {
                view.setAnimation(this.scaleAnimation);
            }
            this.scaleAnimation.startNow();
        }
    }

    /**
     * Adds one route overlay at the given child position, skipped when the route's rectangle
     * cannot be parsed.
     */
    private void addMarkerLayer(PathData marker, int position) {
        Rect scaledRect = new Rect();
        scaledRect = SvgPathUtils.parseRect(marker.extra, this.scale);
        if(scaledRect != null) {
            // pathList keeps a copy of the path built at max(minScale, 1) for getFullMap; the
            // PathView gets one at the current scale.
            float baseScale = mapData.minScale > 1.0F? mapData.minScale:1.0F;
            this.pathList.add(marker.createPath(baseScale));
            PathView pathView = new PathView(this.getContext());
            // The negative rectangle origin shifts the path into the view's own coordinates, since
            // onLayout places the view at that rectangle.
            pathView.setDrawData(marker.createPath(this.scale), mapData.getMarkerPaint(), -scaledRect.left, -scaledRect.top);
            this.tileLayers.put(marker.id, pathView);
            this.addView(pathView, position);
        }
    }


    /**
     * Scrolls so the nearest marker sharing the selected item's description comes into view. A ray
     * from the viewport centre toward that marker exits the viewport at (xVisible, yVisible);
     * whatever distance lies beyond that point, plus the marker radius, is scrolled.
     */
    private void centerOnMarkerRect(PathData marker, Rect position) {
        if(marker != null && position != null) {
            float width = (float)(this.getWidth() / 2);
            float height = (float)(this.getHeight() / 2);

            Pair pair = this.nearestMarkerDistance(new PointF((float) position.left + width, (float) position.top + height), mapData.markers);
            float markerRadius = this.markerRadius(marker);
            Double distance = (Double)pair.first;
            // markerOnLeft is true when the centre lies right of the marker, so the scroll goes
            // negative (left); markerAbove does the same vertically.
            boolean markerOnLeft = (float)position.left + width > ((PointF)pair.second).x;
            double xDiff;
            if(markerOnLeft) {
                xDiff = (float)position.left + width - ((PointF)pair.second).x;
            } else {
                xDiff = ((PointF)pair.second).x - ((float)position.left + width);
            }

            boolean markerAbove = !((float)position.top + height < ((PointF)pair.second).y);
            double xRatio = xDiff / distance.doubleValue();
            double yDiff = Math.sqrt(Math.pow(distance.doubleValue(), 2.0D) - Math.pow(xDiff, 2.0D));
            double xVisible;
            double yVisible;
            // xRatio is the cosine of the ray's angle; above width / diagonal the ray leaves
            // through a side edge. E.g. half-size 400x300 gives a 500 diagonal and a 0.8
            // threshold; a marker 600 px straight right has ratio 1, so xVisible is 400 and the
            // scroll is 200 plus the radius.
            if(xRatio > (double)width / Math.sqrt(Math.pow((double) width, 2.0D) + Math.pow((double) height, 2.0D))) {
                xVisible = width;
                yVisible = Math.sqrt(Math.pow(xVisible / xRatio, 2.0D) - Math.pow(xVisible, 2.0D));
            } else {
                xVisible = (double) height / Math.sqrt(1.0D - Math.pow(xRatio, 2.0D)) * xRatio;
                yVisible = height;
            }

            int xOffset = 0;
            int yOffset = 0;
            if(xVisible < xDiff) {
                xOffset = (int)(xDiff - xVisible + (double)markerRadius);
            }

            if(yVisible < yDiff) {
                // The vertical scroll gets a further 50 px so the marker clears the edge by more
                // than its radius.
                yOffset = (int)(yDiff - yVisible + (double)markerRadius) + 50;
            }

            this.scrollByAnimated(markerOnLeft?-xOffset:xOffset, markerAbove?-yOffset:yOffset);
        }
    }

    /**
     * Stops, hides, empties and removes one tile layer; null is ignored, so callers can pass
     * backTiles or frontTiles without checking.
     */
    void removeTiles(TileMapLayout mapLayout) {
        if(mapLayout != null) {
            Log.d("CheckZoomLevel:", "removeTilesContainer for zoomLevel = " + mapLayout.baseScale);
            mapLayout.clearAnimation();
            mapLayout.setVisibility(GONE);
            mapLayout.clearAll();
            this.removeView(mapLayout);
        }
    }

    /**
     * Pulls offsets back into range after a drag, fling or zoom. Returns true when an offset
     * changed and an animated scroll was started. Does nothing while refreshing.
     */
    boolean adjustOffsets(boolean updateTile, boolean animate) {
        // Vertical rule: content shorter than mapHeight by over 30 px is centred; a gap above the
        // top snaps to 0; the bottom stops 30 px above mapHeight. E.g. mapHeight 800, content 1000
        // at scale 1: the lower bound is 770 - 1000 = -230, so offsetY -300 becomes -230.
        boolean isOffsetsChanged = false;
        if(!this.refreshing) {
            boolean offsetChanged;
            if ((float) this.contentHeight * this.scale + 30.0F < (float) this.mapHeight) {
                int centeredY = (int) (((float) this.mapHeight - (float) this.contentHeight * this.scale) / 2.0F);
                if (this.offsetY == centeredY) {
                    offsetChanged = false;
                } else {
                    this.offsetY = centeredY;
                    offsetChanged = true;
                }
            } else if (this.offsetY > 0) {
                // With the popup showing, the top limit leaves room for it above the selected
                // point. E.g. markerY*scale 40, height 80, offset 18, margin 12 gives -46, so
                // offsetY becomes 46. markerView must be non-null here.
                if(this.markerView.getVisibility() == View.VISIBLE) {
                    this.offsetY = -Math.min(0, (int)(this.markerY * this.scale - (float)markerHeight - (float)markerOffsetY + this.edgeMargin));
                    offsetChanged = true;
                }else{
                    this.offsetY = 0;
                    offsetChanged = true;
                }
            } else {
                offsetChanged  = (float)this.offsetY < (float)(this.mapHeight - 30) - (float)this.contentHeight * this.scale;
                if(offsetChanged){
                    this.offsetY = (int)((float)(this.mapHeight - 30) - (float)this.contentHeight * this.scale);
                }
            }

            // Horizontally there is no 30 px reserve: narrow content is centred and wide content
            // is held between mapWidth - width*scale and 0.
            if (this.contentWidth * this.scale < this.mapWidth) {
                int centeredX = (int) (((float) this.mapWidth - (float) this.contentWidth * this.scale) / 2.0F);
                if (this.offsetX != centeredX) {
                    this.offsetX = centeredX;
                    offsetChanged = true;
                }
            } else if (this.offsetX > 0) {
                offsetChanged = true;
                this.offsetX = 0;
            } else if ((float) this.offsetX < (float) this.mapWidth - (float) this.contentWidth * this.scale) {
                offsetChanged = true;
                this.offsetX = (int) ((float) this.mapWidth - (float) this.contentWidth * this.scale);
            }

            if (offsetChanged) {
                // scrollToAbsolute animates to the corrected position, or jumps if another scroll
                // came within animatedScrollGap.
                this.scrollToAbsolute(-this.offsetX, -this.offsetY);
                if (this.scrollListener != null) {
                    this.scrollListener.onPointChanged(this.offsetX, this.offsetY);
                }

                isOffsetsChanged = true;
            }

            // When asked, a new front tile layer is built for the current scale; the listener is
            // notified again afterwards even when no offset changed.
            if(updateTile){
                this.updateTiles();
            }

            if (this.scrollListener != null) {
                this.scrollListener.onPointChanged(this.offsetX, this.offsetY);
            }
        }

        return isOffsetsChanged;
    }

    /**
     * Marker radius in view pixels: the stroke width at the current scale times half the path
     * bounds width.
     */
    private float markerRadius(PathData marker) {
        return mapData.strokeWidthFor(this.scale) * marker.pathBounds.width() / 2.0F;
    }

    private Bitmap viewToBitmap(View view) {
        // makeMeasureSpec(0, 0) is size 0 with mode UNSPECIFIED, so the view measures to its own
        // content before its drawing cache is built; the returned bitmap is that cache.
        view.measure(MeasureSpec.makeMeasureSpec(0, 0), MeasureSpec.makeMeasureSpec(0, 0));
        view.buildDrawingCache();
        Bitmap bitmap = view.getDrawingCache();

        return bitmap;
    }


    /**
     * Builds a transition tile layer at the current scale, mode 1, and inserts it three positions
     * below viewIndex; callers pass getChildCount(). Tile load failures are only logged.
     */
    private void createBackTiles(int viewIndex) {

        this.transitionTiles = new TileMapLayout(this.getContext(), this, this.scale, (int) ((float) this.contentWidth * this.scale), (int) ((float) this.contentHeight * this.scale));
        this.transitionTiles.setTileSize(this.minSize);
        this.transitionTiles.mode = 1;
        this.addView(this.transitionTiles, viewIndex  - 3);
        try {
            this.transitionTiles.loadTiles();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Collects into the shared trackIds list the ids of markers sharing the given marker's
     * description, or the previous tracked item's description when that item has type 2.
     * markersLoaded ends true unless a marker with the given description has its scaled origin
     * strictly inside the viewport, and the same value is returned.
     */
    private boolean isMarkerInView(PathData marker, Rect viewport) {
        this.markersLoaded = true;
        boolean isPrevTracked = mapData.previousItem != null && mapData.previousItem.itemType == 2;
        Iterator iterator = mapData.markers.iterator();

        while(iterator.hasNext()) {
            PathData item = (PathData)iterator.next();
            if(item.description.equals(marker.description) || isPrevTracked && item.description.equals(mapData.previousItem.description)) {
                if(TileMapLayout.trackIds == null) {
                    TileMapLayout.trackIds = new ArrayList();
                }

                TileMapLayout.trackIds.add(Long.valueOf(item.id));
                if(item.description.equals(marker.description) && this.markersLoaded && (float)viewport.left < item.origin.x * this.scale && (float)viewport.right > item.origin.x * this.scale && (float)viewport.top < item.origin.y * this.scale && (float)viewport.bottom > item.origin.y * this.scale) {
                    this.markersLoaded = false;
                }
            }
        }
        return this.markersLoaded;
    }

    /**
     * Converts an absolute scroll target into a delta for scrollByAnimated.
     */
    private final void scrollToAbsolute(int x, int y) {
        this.scrollByAnimated(x - this.getScrollX(), y - this.getScrollY());
    }

    /**
     * Formats the device's available memory from ActivityManager.MemoryInfo as a readable size
     * string.
     */
    @SuppressWarnings("deprecation")
    private String getAvailMemory() {// 获取android当前可用内存大小
        Context context = getContext();
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(mi);
        return Formatter.formatFileSize(context, mi.availMem);// 将获取的内存大小规格化
    }

    /**
     * Memory class is the per-app heap limit in megabytes.
     */
    private float getProcessMaxMemory() {
        ActivityManager activityManager = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
        int maxMemory = activityManager.getMemoryClass();
        return maxMemory;
    }

    /**
     * dalvikPrivateDirty is in kilobytes and is divided by 1024 as an int before conversion, so
     * 51200 KB gives 50.0.
     */
    private float getProcessUsedMemory() {
        ActivityManager activityManager = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
        android.os.Debug.MemoryInfo[] memoryInfo = activityManager.getProcessMemoryInfo(new int[]{android.os.Process.myPid()});
        int memSize =  memoryInfo[0].dalvikPrivateDirty;
        Log.i("CheckMemory", "memSize(mb) = " + memSize / 1024);
        return memSize / 1024;
    }



    /**
     * Half of the scaled map width; getScaledImageCenterY below gives the same for the height.
     */
    private float getScaledImageCenterX() {
        float centerX = this.scale * (float)this.mapWidth / 2.0F;
        float centerY = this.scale * (float)this.mapHeight / 2.0F;
        PointF point = new PointF(centerX, centerY);
        return point.x;
    }

    private float getScaledImageCenterY() {
        float centerX = this.scale * (float)this.mapWidth / 2.0F;
        float centerY = this.scale * (float)this.mapHeight / 2.0F;
        PointF point = new PointF(centerX, centerY);
        return point.y;
    }

    /**
     * Hands the user and car positions to the renderer, then schedules the 90 ms message 123, but
     * only once a transition tile layer exists.
     */
    private void sendRefreshDelayed() {
        mapData.originPoint = this.userPosition;
        mapData.targetPoint = this.carPosition;
        if (this.transitionTiles != null) {
            Message message = Message.obtain();
            message.what = 123;
            this.handler.sendMessageDelayed(message, 90L);
        }

    }

    /**
     * Sets the starting offsets and scrolls there without animation. With no touch point or
     * scaleFactor at most 1, content smaller than the view is centred and larger content keeps its
     * offsets.
     */
    private void centerContent() {
        PointF center;
        if(mapData.scaleFactor <= 1.0F || mapData.touchPoint == null) {
            // Here the 30 px reserve is subtracted before centring, so the result sits 15 px
            // higher than the centring in adjustOffsets.
            if((float)this.contentHeight * this.scale + 30.0F < (float)this.mapHeight) {
                this.offsetY = (int)(((float)this.mapHeight - ((float)this.contentHeight * this.scale + 30.0F)) / 2.0F);
            }

            if(this.contentWidth * this.scale < this.mapWidth) {
                this.offsetX = (int)(((float)this.mapWidth - (float)this.contentWidth * this.scale) / 2.0F);
            }

            this.scrollTo(-this.offsetX, -this.offsetY);
            if(this.scrollListener != null) {
                this.scrollListener.onPointChanged(this.offsetX, this.offsetY);
            }
        } else {
            // Otherwise the touch point is put at the view centre; e.g. mapWidth 1000,
            // touchPoint.x 300, scale 2 gives offsetX 500 - 600 = -100.
            center = new PointF((float)(this.mapWidth / 2), (float)(this.mapHeight / 2));
            this.offsetX = (int)(center.x - mapData.touchPoint.x * this.scale);
            this.offsetY = (int)(center.y - mapData.touchPoint.y * this.scale);
            this.scrollTo(-this.offsetX, -this.offsetY);
            if(this.scrollListener != null) {
                this.scrollListener.onPointChanged(this.offsetX, this.offsetY);
            }
        }

    }

    /**
     * Rebuilds the front tile layer, logging any IOException.
     */
    private void updateTiles() {
        try {
            this.createFrontTiles();//创建地图新的瓦片
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns true and leaves the front layer alone when its tiles have loaded; a front layer
     * still loading is hidden and false returned.
     */
    private boolean hideFrontTiles() {
        boolean kept = false;
        if(this.frontTiles != null) {
            Log.d("CheckZoomLevel:", "hideFrontTilesIfNeeded ++++ Math.abs(mFrontContainer.mInitZoomLevel - scrollContentScale) =" + Math.abs(this.frontTiles.baseScale - this.scale));
            if(!this.frontTiles.loaded) {
                this.frontTiles.setVisibility(GONE);
            } else {
                kept = true;
            }

        }
        return kept;
    }

    /**
     * The back layer is dropped only while it has not finished loading; a loaded back layer is
     * kept.
     */
    private void removeBackTiles() {
        if(this.backTiles != null && !this.backTiles.loaded) {
            this.removeTiles(this.backTiles);
            this.backTiles = null;
        }

    }

    /**
     * Builds a new front tile layer for the current scale. rebuildingTiles stops a nested call
     * from building a second layer while this one is set up.
     */
    private void createFrontTiles() throws IOException {
        if(!this.rebuildingTiles) {
            this.rebuildingTiles = true;
            // Point markers waiting in pendingViews are removed before the layers change.
            if(this.pendingViews != null && this.pendingViews.size() > 0) {
                Iterator viewIterator = this.pendingViews.iterator();

                while(viewIterator.hasNext()) {
                    PointMarkerView pointMarker = (PointMarkerView)viewIterator.next();
                    this.removeView(pointMarker);
                }

                this.pendingViews.clear();
            }

            // Tiles are built at scale clamped to minScale..maxScale, so pinch overshoot never
            // sets tile resolution.
            float currentScale = this.scale;
            if(this.scale > this.maxScale) {
                currentScale = this.maxScale;
            } else if(this.scale < this.minScale) {
                currentScale = this.minScale;
            }

            // A loaded front layer becomes the back layer and keeps tiles within minSize of the
            // viewport. E.g. scroll (500, 300), minSize 355, view 1080x1900 keeps (145, 0, 1935,
            // 2555).
            if (this.frontTiles != null && this.frontTiles.loaded) {
                this.removeTiles(this.backTiles);
                this.backTiles = this.frontTiles;
                Rect keepRect = new Rect(Math.max(0, this.getScrollX() - this.minSize), Math.max(0, this.getScrollY() - this.minSize), this.getWidth() + this.getScrollX() + this.minSize, this.getHeight() + this.getScrollY() + this.minSize);
                this.backTiles.recycleTiles(keepRect);
            } else if (this.frontTiles != null) {
                // An unloaded front layer is discarded; its currentLevel is set to -1 first, so
                // results still arriving for it can be told apart.
                this.frontTiles.currentLevel = -1;
                this.removeTiles(this.frontTiles);
                this.frontTiles = null;
                if (this.backTiles != null) {
                    Rect keepRect = new Rect(Math.max(0, this.getScrollX() - this.minSize), Math.max(0, this.getScrollY() - this.minSize), this.getWidth() + this.getScrollX() + this.minSize, this.getHeight() + this.getScrollY() + this.minSize);
                    this.backTiles.recycleTiles(keepRect);
                }
            }

            // 创建Tiles
            this.frontTiles = new TileMapLayout(this.getContext(), this, currentScale, (int) ((float) this.contentWidth * currentScale), (int) ((float) this.contentHeight * currentScale));
            this.frontTiles.setTileSize(this.minSize);

            //计算该层级的ZoomLevel的id，作为标识。
            this.zoomCounter = Integer.valueOf(this.zoomCounter.intValue() + 1);
            this.frontTiles.currentLevel = this.zoomCounter.intValue();

            //计算插入位置，跳过位于瓦片之上的视图
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            this.frontTiles.setLayoutParams(params);
            // Counting down from the top skips the car icon, transition layer, popup, path views
            // and arrow, so the new tiles go beneath them; this holds only while those views are
            // the topmost children.
            int insertIndex = this.getChildCount();
            if(this.carImageView != null) {
                --insertIndex;
            }

            if(this.transitionTiles != null) {
                --insertIndex;
            }

            if(this.markerView != null && this.markerView.getVisibility() != GONE) {
                --insertIndex;
            }

            PathData selectedItem = mapData.selectedItem;
            if(this.tileLayers != null && !this.tileLayers.isEmpty() && selectedItem != null) {
                if(this.tileLayers.get(selectedItem.id) != null && ((PathView) this.tileLayers.get(Long.valueOf(selectedItem.id))).getVisibility() == VISIBLE) {
                    insertIndex -= this.tileLayers.size();
                }
            }

            if (this.arrowView != null && this.arrowView.getVisibility() == VISIBLE) {
                --insertIndex;
            }

            this.addView(this.frontTiles, insertIndex, params);   //添加TileMapLayout

            try {
                this.frontTiles.loadTiles();//开始加载地图瓦片
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The transition layer is taken out and rebuilt so it goes back near the top above the
            // new tiles.
            if (this.transitionTiles != null) {
                this.removeView(this.transitionTiles);
                this.createBackTiles(this.getChildCount());
            }
            this.rebuildingTiles = false;
        }

    }

    /**
     * Runs when a zoom animation ends. A loaded current front layer whose scale differs from scale
     * but is no greater than baseScale gets new tiles at once. One already at scale only schedules
     * message 123 and realigns offsets. Any other case posts MapRefreshTask after 200 ms.
     */
    final void finishZoom() {
        boolean needsDelayedRefresh = true;
        if(this.frontTiles != null && this.frontTiles.currentLevel != -1 && this.frontTiles.loaded) {
            if (Math.abs(this.frontTiles.baseScale - this.scale) > this.zoomEpsilon) {
                if (this.frontTiles != null && this.frontTiles.baseScale <= this.baseScale) {
                    this.adjustOffsets(true, this.dragged);
                    this.animating = false;
                    return;
                }
            } else {
                Message message = Message.obtain();
                message.what = 123;
                this.handler.sendMessageDelayed(message, 90L);
                this.frontTiles.clearAnimations();
                needsDelayedRefresh = false;
            }
        }

        if(needsDelayedRefresh) {
            (new Handler()).postDelayed(new MapRefreshTask(this), 200L);
        } else {
            this.adjustOffsets(false, this.dragged);
        }

        // Clearing animating lets zoomAt accept the next zoom.
        this.animating = false;
    }

    /**
     * Reloads the current front layer under a new level number without building a new layer, then
     * empties the shared trackIds list.
     */
    private void resetTiles() {
        this.zoomCounter = Integer.valueOf(this.zoomCounter.intValue() + 1);
        if (this.frontTiles != null) {
            this.frontTiles.currentLevel++;
            this.frontTiles.loading = false;
            this.frontTiles.recycleOffscreenTiles();

            try {
                this.frontTiles.loadTiles();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (TileMapLayout.trackIds != null && !TileMapLayout.trackIds.isEmpty()) {
            TileMapLayout.trackIds.clear();
        }

    }

    /**
     * Posts StaleMarkerCleaner to the main thread after 800 ms, so it may be called from any
     * thread.
     */
    final void delayedRefresh() {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.postDelayed(new StaleMarkerCleaner(this), 800L);
    }

    /**
     * Finds, among items whose description equals the selected item's, the one whose scaled origin
     * is closest to the point, returning its distance and position. Distance 0 means none found,
     * so with no match it returns (0, (0,0)); an item at exactly distance 0 leaves that value, so
     * a later match replaces it. selectedItem must be non-null.
     */
    Pair nearestMarkerDistance(PointF point, List path) {
        PointF closestPoint = new PointF(0.0F, 0.0F);
        double distance = 0.0D;

        double minDistance;
        float x;
        float y;
        PathData item;
        for(Iterator iterator = path.iterator(); iterator.hasNext(); distance = minDistance) {
        	item = (PathData)iterator.next();
            if(item.description.equals(mapData.selectedItem.description)) {
                x = item.origin.x * this.scale;
                y = item.origin.y * this.scale;
                double itemDistance = Math.sqrt(Math.pow((double)(point.x - x), 2.0D) + Math.pow((double)(point.y - y), 2.0D));
                minDistance = distance;
                if(distance != 0.0D && itemDistance < distance || distance == 0.0D) {
                    minDistance = itemDistance;
                    closestPoint.x = x;
                    closestPoint.y = y;
                }
            } else {
                minDistance = distance;
            }
        }

        return Pair.create(Double.valueOf(distance), closestPoint);
    }

    /**
     * lookupIdle is true when no lookup is in progress. A call made during another lookup returns
     * null. Searches routes, whereas findMarkerInList searches markers.
     */
    protected PathData findMarker(long id) {
        // Returns the first route whose id matches, or null.
        PathData markerData;
        if(this.lookupIdle) {
            this.lookupIdle = false;
            markerData = null;
            if (mapData != null && mapData.routes != null) {
                Iterator iterator = mapData.routes.iterator();

                while(iterator.hasNext()) {
                    PathData marker = (PathData)iterator.next();
                    if(marker.id == id) {
                        markerData = marker;
                        break;
                    }
                }
            }

            this.lookupIdle = true;
        } else {
            markerData = null;
        }

        return markerData;
    }

    /**
     * Copies the renderer's scale limits; call again whenever the renderer's minScale or maxScale
     * change.
     */
    void loadScaleBounds() {
        this.maxScale = mapData.maxScale;
        this.minScale = mapData.minScale;
    }

    /**
     * Three cases: a target above 1 with a touch point zooms by that factor; a map more than twice
     * as wide as tall zooms 2x, e.g. 3000x1000 since 2000 < 3000; anything else only builds tiles
     * for the current scale. The zoom point is half the scaled map size.
     */
    void zoomTo(float scale) throws IOException {
        if(scale > 1.0F && mapData.touchPoint != null) {
            this.zoomAt(scale, new PointF((float)this.mapWidth * this.scale / 2.0F, (float)this.mapHeight * this.scale / 2.0F));
        } else if(this.sourceHeight * 2 < this.sourceWidth) {
            this.zoomAt(2.0F, new PointF((float)this.mapWidth * this.scale / 2.0F, (float)this.mapHeight * this.scale / 2.0F));
        } else {
            this.createFrontTiles();
        }

    }

    /**
     * Sets the offsets absolutely rather than adding to them, and scrolls there without clamping
     * or notifying the listener.
     */
    @Override
    public void moveBy(float dx, float dy) {
    	this.offsetX = (int)dx;
    	this.offsetY = (int)dy;
        scrollTo(-this.offsetX, -this.offsetY);
    }

	/**
	 * Derives the fit scale from the view size, renders the base bitmap, centres the content and
	 * applies the renderer's starting zoom.
	 */
	protected void onSizeChangedInternal(int width, int height) {
        this.mapWidth = width;
        this.mapHeight = height;
        // The width ratio never exceeds 1: a 2000 px source in a 1000 px view gives 0.5, and an
        // 800 px source gives 1.0.
        float widthRatio = (float)(this.sourceWidth > this.mapWidth ? this.mapWidth : this.sourceWidth);
        float widthScale = widthRatio / (float)this.sourceWidth;
        this.setPadding(0, 0, 0, 0);
        Log.d("CheckWidthScale:", "widthScale = " + widthScale);
        // scale is held at least at minScale, and the starting zoom target at least at scale.
        this.scale = Math.max(widthScale, mapData.minScale);
        this.baseScale = this.scale;
        float dataScale = mapData.scaleFactor < this.scale? this.scale:mapData.scaleFactor;
        this.contentWidth = this.sourceWidth;
        this.contentHeight = this.sourceHeight;

        if(this.baseLayer != null) {
            // The base bitmap is rendered at the unclamped width ratio, while layout sizes it by
            // scale.
            Bitmap scaledMapBitmap = mapData.renderImage(false, widthScale, this.mapKey, null);
            this.baseLayer.setImageBitmap(scaledMapBitmap);
            this.baseLayer.bitmap = scaledMapBitmap;
            this.baseLayer.setVisibility(VISIBLE);
        }

        this.centerContent();
        // Each call replaces the double-tap detector that onTouchEvent depends on.
        this.gestureDetector = new GestureDetector(new DoubleTapZoomListener(this));

        try {
            this.zoomTo(dataScale);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // initialized is set only after tiles and offsets are ready.
        this.initialized = true;
    }

    /**
     * The car image is added once, on top. The first labeled polygon with the tag becomes the
     * selected item. With no match, as on another floor than the car's, the car image is removed.
     */
    protected void setLocationMarker(int markerIconResId, String locationMarkerTag) {
        // The car image is appended as the last child at this point, and createFrontTiles counts
        // it when placing new tiles below it.
        if(this.carImageView == null) {
            this.carImageView = new ImageView(this.getContext());
            this.addView(this.carImageView, this.getChildCount());
        }

        PointF markerOrigin = null;
        Iterator iterator = mapData.labeledPolygons.iterator();

        while(iterator.hasNext()) {
            PathData polygon = (PathData)iterator.next();
            // Each polygon must have a non-null tag, because equals is called on it.
            if(polygon.tag.equals(locationMarkerTag)) {
                markerOrigin = polygon.origin;
                mapData.selectedItem = polygon;
                this.updateLocationMarker();
                break;
            }
        }

        // Storing the car position in source units lets onLayout rescale it at any zoom.
        if(markerOrigin != null) {
            this.carImageView.setImageResource(markerIconResId);
            this.carPosition.x = markerOrigin.x;
            this.carPosition.y = markerOrigin.y;
            this.invalidate();
        } else {
            this.removeView(this.carImageView);
            this.carImageView = null;
        }

    }

    /**
     * childIndex is where the new path views are inserted among the children. A non-empty label
     * adds every route with that label; otherwise only the selected item is added.
     */
    public void addMarkersForLocation(long locationMarkerId, int childIndex) {
        // pathList is rebuilt from scratch, but path views already in tileLayers stay until
        // clearMarkers removes them.
        PathData selectedItem = mapData.selectedItem;
        if (selectedItem != null) {
            this.pathList.clear();
            if (selectedItem.label != null && selectedItem.label.length() > 0) {                //多条路径
                Iterator iterator = mapData.routes.iterator();

                while (iterator.hasNext()) {
                    PathData marker = (PathData) iterator.next();
                    if (marker.label.equals(selectedItem.label)) {
                        // Every route is inserted at the same index, so each later one ends up
                        // beneath the ones added before it.
                        this.addMarkerLayer(marker, childIndex);
                    }
                }
            } else {           //单条路径
                this.addMarkerLayer(selectedItem, childIndex);
            }
        }
    }

    /**
     * A point with both coordinates under 0.001 counts as no fix and is ignored. Otherwise the
     * caller's own PointF is kept, so later changes to it move the user position too.
     */
    protected void setUserPosition(PointF position) {
        if(position.x < 0.001F && position.y < 0.001F) {
            ;
        } else {
            this.userPosition = position;
            this.sendRefreshDelayed();
        }
    }


    /**
     * Zooms out about the view centre until the nearest marker matching the selected description
     * fits inside the viewport with room for its radius plus 20 px.
     */
    void centerOnMarker(Rect position, PathData marker) {
        float viewCenterX = (float)(this.getWidth() / 2);
        float viewCenterY = (float)(this.getHeight() / 2);

        Pair pair = this.nearestMarkerDistance(new PointF((float)position.left + viewCenterX, (float)position.top + viewCenterY), mapData.markers);
        float markerRadius  = this.markerRadius(marker);
        Double distance = (Double)pair.first;
        // marginFactor shrinks the zoom so the marker ends radius + 20 px inside the edge; e.g.
        // distance 600 and radius 10 gives 1 - 30/600 = 0.95.
        float marginFactor = 1.0F - (markerRadius + 20.0F) / distance.floatValue();
        boolean markerOnLeft = (float)position.left + viewCenterX > ((PointF)pair.second).x;
        double xDiff;
        if(markerOnLeft) {
            xDiff = (float)position.left + viewCenterX - ((PointF)pair.second).x;
        } else {
            xDiff = ((PointF)pair.second).x - ((float)position.left + viewCenterX);
        }

        Double edgeDistance = Double.valueOf(0.0D);
        // edgeDistance is how far the ray from the centre travels before leaving the viewport:
        // through a side when its cosine exceeds width / diagonal, otherwise through the top or
        // bottom.
        if(xDiff / distance.doubleValue() > (double)viewCenterX / Math.sqrt(Math.pow((double)viewCenterX, 2.0D) + Math.pow((double)viewCenterY, 2.0D))) {
            edgeDistance = Double.valueOf((double)viewCenterX / (xDiff / distance.doubleValue()));
        } else {
            edgeDistance = Double.valueOf((double)viewCenterY / Math.sqrt(1.0D - Math.pow(xDiff / distance.doubleValue(), 2.0D)));
        }

        // A ratio of 1 or more means the marker is already inside and nothing zooms. E.g.
        // half-size 400x300, marker 600 px right: 400/600 = 0.667, times 0.95 gives 0.633, raised
        // if needed so scale stays at minScale.
        float zoomOffset = (float)(edgeDistance / distance);
        if(zoomOffset >= 1.0F) {
            ;
        } else {
            PointF anchorPoint = new PointF((float)(this.mapWidth / 2), (float)(this.mapHeight / 2));
            float afterScale = zoomOffset * marginFactor;
            if(afterScale * this.scale < this.minScale) {
                afterScale = this.minScale / this.scale;
            }

            this.zoomAt(afterScale, anchorPoint);
        }
    }

    /**
     * Selects a marker and makes it visible. When no matching marker lies in the viewport, it
     * zooms out, resets the parent view and, for map type 256, also scrolls toward it. When one is
     * already visible, it only reloads the current tiles. Path overlays are cleared either way.
     */
    void selectMarker(PathData marker) {
        if (marker != null) {
            mapData.selectedItem = marker;
            // The viewport rectangle is in content coordinates: scroll position plus view size.
            Rect position = new Rect();
            position.left = this.getScrollX();
            position.right = position.left + this.getWidth();
            position.top = this.getScrollY();
            position.bottom = position.top + this.getHeight();
            this.isMarkerInView(marker, position);
            if(this.markersLoaded) {
                this.centerOnMarker(position, marker);
                ((MBSIndoorMapView)this.getParent()).resetView();
                // The viewport is measured again because centerOnMarker's zoom has moved the
                // scroll position.
                if(mapData.mapType == 256) {
                    position.left = this.getScrollX();
                    position.right = position.left + this.getWidth();
                    position.top = this.getScrollY();
                    position.bottom = position.top + this.getHeight();
                    this.isMarkerInView(marker, position);
                    if(this.markersLoaded) {
                        this.centerOnMarkerRect(marker, position);
                    }
                }
            } else {
                this.zoomCounter = Integer.valueOf(this.zoomCounter.intValue() + 1);
                // This branch needs an existing front layer; its level changes so the reload
                // counts as a new request.
                this.frontTiles.currentLevel++;

                this.frontTiles.loading = true;
                this.frontTiles.recycleOffscreenTiles();

                try {
                    // 载入tile
                    this.frontTiles.loadTiles();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            this.clearMarkers();

        }
    }

    /**
     * Drives the user arrow from userPosition: the first fix zooms onto the user, later fixes
     * scroll by the distance moved, and refresh false hides the arrow. An exact (0, 0) position
     * counts as unset.
     */
    protected void updateUserArrow(boolean refresh, LocateMode locateMode) {
        if(!this.userPosition.equals(0, 0)) {
            if(this.arrowView == null) {
                // The arrow and a transition tile layer are created together, both on top, the
                // first time a position arrives.
                this.addArrow(this.getChildCount());
                this.createBackTiles(this.getChildCount());
            }

            if(locateMode ==  LocateMode.LOCATE_NOT_FOLLOW) {
                if(this.arrowView.getVisibility() != VISIBLE) {
                    this.arrowView.setVisibility(VISIBLE);
                    Log.d("CheckArrow", "after setVisibility!!!!");
                }
            } else if(lastUserPosition == null) {
                Log.d("UserPosition", "---------- position = " + this.userPosition);
                Log.d("isMapViewScrollFinished", "isMapViewScrollFinished = " + isScrollFinished());

                // The first fix sets scale to mapWidth / scaleRatio / 40, e.g. width 4000 and
                // ratio 50 give 2.0, so at scale 1 the factor is 2, anchored at the user's point
                // in view coordinates.
                this.zoomAt((float)(mapData.mapWidth / mapData.scaleRatio / 40.0) / this.scale, new PointF(this.userPosition.x * this.scale + (float)this.offsetX, this.userPosition.y * this.scale + (float)this.offsetY));
                if(this.arrowView.getVisibility() != VISIBLE) {
                    this.arrowView.setVisibility(VISIBLE);
                    Log.d("CheckArrow", "after setVisibility!!!!");
                }

                if(!this.arrowView.running) {
                    this.arrowView.startListening();
                }
                lastUserPosition = this.userPosition;
            } else {
                int dx = 0;
                int dy = 0;
                if(!this.animating) {
                    // The step is the user's movement scaled to view pixels; it stays 0 while a
                    // zoom animation runs, so the view does not scroll mid-zoom.
                    dx = -((int)((this.lastUserPosition.x - this.userPosition.x) * this.scale));
                    dy = -((int)((this.lastUserPosition.y - this.userPosition.y) * this.scale));
                }

                if(refresh) {
                    if(this.arrowView.getVisibility() != VISIBLE) {
                        this.arrowView.setVisibility(VISIBLE);
                        Log.d("CheckArrow", "after setVisibility!!!!");
                    }

                    if(!this.arrowView.running) {
                        this.arrowView.startListening();
                    }

                    if(!this.animating) {
                        this.scrollByAnimated(dx, dy);
                    }
                } else {
                    if(this.arrowView.getVisibility() == VISIBLE) {
                        this.arrowView.setVisibility(GONE);
                        this.arrowView.invalidate();
                        Log.d("CheckArrow", "after invalidate!!!!");
                    }

                    if(this.arrowView.running) {
                        this.arrowView.stopListening();
                    }
                }
                // The previous fix is remembered so the next call can scroll by the difference.
                lastUserPosition = this.userPosition;
                Log.e("CheckArrow", "======== action in 379");
            }
        }
    }

    /**
     * Sets scale to previousScale * zoom while the anchor point keeps the same content position.
     * E.g. anchor 500, offset -100, previousScale 1 gives content x 600; at scale 2 the offset
     * becomes 500 - 1200 = -700. Returns true only when previousScale was strictly within the
     * limits less zoomMargin.
     */
    boolean applyZoomAt(float zoom, float previousScale, PointF point) {
        boolean isOffsetsChanged = false;
        // Within the limits the tile layers are prepared for new tiles: an unloaded front layer is
        // hidden and an unloaded back layer dropped, or the whole back layer goes while the loaded
        // front stays.
        if(previousScale < this.maxScale - this.zoomMargin && previousScale > this.minScale + this.zoomMargin) {
            this.zoomCounter = Integer.valueOf(this.zoomCounter.intValue() + 1);
            if(!this.hideFrontTiles()) {
                this.removeBackTiles();
            } else {
                this.removeTiles(this.backTiles);
                this.backTiles = null;
            }

            this.zoomLocked = false;
            isOffsetsChanged = true;
        } else if(previousScale <= this.minScale && zoom < 1.0F || previousScale >= this.maxScale && zoom > 1.0F) {
            if(this.frontTiles != null && (!this.frontTiles.loaded || this.frontTiles.cancelled)) {
                this.frontTiles.setVisibility(GONE);
            }

            this.zoomLocked = true;
            isOffsetsChanged = false;
        }

        PointF anchor = new PointF();
        PointF anchorInScaled = new PointF();
        anchor.x = point.x;
        anchor.y = point.y;
        int currentX = this.offsetX;
        int currentY = this.offsetY;
        anchorInScaled.x = (anchor.x - (float) currentX) / previousScale;
        anchorInScaled.y = (anchor.y - (float) currentY) / previousScale;
        this.scale = previousScale * zoom;
        int newX = (int)(anchor.x - anchorInScaled.x * this.scale);
        int newY = (int)(anchor.y - anchorInScaled.y * this.scale);
        this.offsetX = newX;
        this.offsetY = newY;
        // Scrolling is immediate here; zoomAt adds the animation and pinch moves call this
        // directly.
        this.scrollTo(-this.offsetX, -this.offsetY);
        if(this.scrollListener != null) {
            // Reports the whole map's scaled size with the new origin, rather than just a point
            // change.
            this.scrollListener.onBoundsChanged(this.offsetX, this.offsetY, mapData.mapWidth * this.scale, mapData.mapHeight * this.scale);
        }

        if(isOffsetsChanged) {
            // The parent's flags follow the direction of the zoom: zooming in sets the refresh
            // flag and clears the loading flag near maxScale, and zooming out sets the loading
            // flag and clears the refresh flag near minScale.
            MBSIndoorMapView parentView = (MBSIndoorMapView)this.getParent();
            if(parentView != null) {
                if(zoom > 1.0F) {
                    parentView.setRefreshFlag(true);
                    if(this.scale > this.maxScale - this.zoomMargin) {
                        parentView.setLoadingFlag(false);
                    }
                } else {
                    parentView.setLoadingFlag(true);
                    if(this.scale < this.minScale + this.zoomMargin) {
                        parentView.setRefreshFlag(false);
                    }
                }
            }
        }

        return isOffsetsChanged;
    }


    /**
     * Loads another floor into the same view size: releases the old layers, rescales, resets
     * offsets to 0, renders the base bitmap and zooms to the start scale. Returns whether a base
     * bitmap was rendered.
     */
    public boolean reloadMap(FloorInfo mapSourceInfo) {
        releaseResources();

        this.mapKey.mapId = mapData.mapId;
        this.mapKey.mapVersion = mapData.mapVersion;

        this.sourceWidth = Integer.valueOf(mapSourceInfo.width);
        this.sourceHeight = Integer.valueOf(mapSourceInfo.height);

        mapData.mapWidth = this.sourceWidth;
        mapData.mapHeight = this.sourceHeight;
        float widthRatio = (float)(this.sourceWidth > this.mapWidth ? this.mapWidth : this.sourceWidth);
        float mapScale = widthRatio / (float)this.sourceWidth;
        // baseScale keeps the width ratio before minScale is applied, unlike
        // onSizeChangedInternal, where it equals the clamped scale.
        this.scale = mapScale;
        this.baseScale = this.scale;
        this.scale = Math.max(mapScale, mapData.minScale);
        float dataScale = mapData.scaleFactor < this.scale?this.scale:mapData.scaleFactor;
        this.contentWidth = this.sourceWidth;
        this.contentHeight = this.sourceHeight;
        this.offsetX = 0;
        this.offsetY = 0;
        this.pendingRefresh = false;
        Bitmap map = mapData.renderImage(false, mapScale, this.mapKey, null);
        boolean isMapAvailable = false;
        if(map != null) {
            this.baseLayer.setImageBitmap(map);
            this.baseLayer.bitmap = map;
            this.baseLayer.setVisibility(VISIBLE);
            isMapAvailable = true;
        }

        this.centerContent();

        try {
            this.zoomTo(dataScale);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return isMapAvailable;
    }

    /**
     * Searches markers by id and returns the first match or null; it shares the lookupIdle guard
     * with findMarker, so it returns null during a route lookup.
     */
    protected PathData findMarkerInList(long locationMarkerId) {
        PathData resultPathData;
        if(this.lookupIdle) {
            this.lookupIdle = false;
            Iterator iterator = mapData.markers.iterator();

            while(true) {
                if(!iterator.hasNext()) {
                    this.lookupIdle = true;
                    resultPathData = null;
                    break;
                }

                PathData item = (PathData)iterator.next();
                if(item.id == locationMarkerId) {
                    resultPathData = item;
                    this.lookupIdle = true;
                    break;
                }
            }
        } else {
            resultPathData = null;
        }

        return resultPathData;
    }

    /**
     * Releases floor-specific state: reloads the front tiles under a new level, removes path
     * overlays, marks the view uninitialized, removes the front and back layers and frees the base
     * bitmap. The transition layer and arrow stay.
     */
    protected void releaseResources() {
    	this.resetTiles();
        this.clearMarkers();
        this.initialized = false;
        this.clearAnimation();
        this.removeTiles(this.backTiles);
        this.backTiles = null;
        this.removeTiles(this.frontTiles);
        this.frontTiles = null;
        if(this.baseLayer != null) {
            this.baseLayer.releaseBitmap();
            this.baseLayer.invalidate();
        }
    }

    /**
     * Flings within the first child's size (the base layer added first). The lower bounds are the
     * negated centring gaps.
     */
    protected void flingScroll(int velocityX, int velocityY) {
        // Scroll values are negated offsets, so the range runs from minus the centring gap up to
        // the child's size less the visible size. E.g. content 1000 at scale 0.5 in an 800 px wide
        // map leaves a gap of 150, so the minimum scroll x is -150.
        if (this.getChildCount() > 0) {
            int visibleHeight = this.getHeight() - this.getPaddingBottom() - this.getPaddingTop();
            int childHeight = this.getChildAt(0).getHeight();
            int visibleWidth = this.getWidth() - this.getPaddingRight() - this.getPaddingLeft();
            int childWidth = this.getChildAt(0).getWidth();
            int centringGapY = (float) this.contentHeight * this.scale + 30.0F < (float) this.mapHeight ? (int) (((float) this.mapHeight - (float) this.contentHeight * this.scale) / 2.0F) : 0;
            int centringGapX = this.contentWidth * this.scale < this.mapWidth ? (int) (((float) this.mapWidth - (float) this.contentWidth * this.scale) / 2.0F) : 0;
            this.scroller.fling(this.getScrollX(), this.getScrollY(), velocityX, velocityY, -centringGapX, childWidth - visibleWidth, -centringGapY, childHeight - visibleHeight);
            // invalidate starts computeScroll, which advances the fling each frame.
            this.invalidate();
        }
    }

    /**
     * Stops and removes every path overlay, then empties tileLayers and pathList. Keys are copied
     * to an array first because the map must not change while it is iterated. removeViewInLayout
     * does not request a new layout.
     */
    void clearMarkers() {
        if(this.tileLayers != null) {
            Object[] layerKeys = this.tileLayers.keySet().toArray();
            int keyCount = layerKeys.length;

            int index = 0;
            while(true) {
                if(index >= keyCount) {
                    this.tileLayers.clear();
                    this.pathList.clear();
                    break;
                }

                Object markerId = layerKeys[index];
                PathView pathView = (PathView)this.tileLayers.get(markerId);
                pathView.stopAnimation();
                this.removeViewInLayout((View)this.tileLayers.get(markerId));
                ++index;
            }
        }

    }

    /**
     * Animates over scrollDuration when more than animatedScrollGap ms (150 dp-scaled, e.g. 300 at
     * density 2) have passed since the last call; otherwise any running scroll is cut short and
     * the view jumps. Each call restarts the timer, so a quick run of calls all jump.
     */
    protected final void scrollByAnimated(int dx, int dy) {
        long duration = AnimationUtils.currentAnimationTimeMillis() - this.lastScrollTime;
        if(duration > this.animatedScrollGap) {
            Log.d("scrollBy:", "isMapViewScrollFinished ...duration > ANIMATED_SCROLL_GAP");
            this.scroller.startScroll(this.getScrollX(), this.getScrollY(), dx, dy, this.scrollDuration);
            this.invalidate();
        } else {
            this.stopScroll();
            this.scrollBy(dx, dy);
        }

        this.lastScrollTime = AnimationUtils.currentAnimationTimeMillis();
    }

    @Override
    public void computeScroll() {
        // Each frame copies the scroller position into the view and offsets. adjustOffsets runs
        // when the position equals lastScrollX/lastScrollY.
        if(this.scroller.computeScrollOffset()) {
            int currX = this.scroller.getCurrX();
            int currY = this.scroller.getCurrY();
            this.scrollTo(currX, currY);
            this.offsetX = -currX;
            this.offsetY = -currY;
            if(currX == this.lastScrollX && currY == this.lastScrollY) {
                this.adjustOffsets(this.pendingRefresh, this.dragged);
            }
            this.postInvalidate();
        }
    }


    /**
     * Positions the popup above the selected item and scrolls when it would leave the view;
     * requires markerView and an MBSIndoorMapView parent, and does nothing when the parent hides
     * car info.
     */
    public void updateLocationMarker() {
        if(mapData != null && mapData.selectedItem != null) {
            if(((MBSIndoorMapView)this.getParent()).showCarInfo()) {
                int previousHeight = markerHeight;
                int doublePadding = markerPadding * 2;
                int previousOffsetY = markerOffsetY;
                float itemX = mapData.selectedItem.origin.x * this.scale;
                float itemY = mapData.selectedItem.origin.y * this.scale;
                // Plain ints passed as measure specs carry mode UNSPECIFIED, so the popup measures
                // to its own size.
                this.markerView.measure(0, previousHeight);
                markerOffsetY = (int)(9.0F * this.density);
                int width = this.markerView.getMeasuredWidth();
                markerHeight = this.markerView.getMeasuredHeight();
                int height = markerHeight;
                int leftOffset = (int)(itemX - (float)(width / 2));
                // The top uses the gap from before the update, then markerOffsetY becomes 9 dp for
                // the next call.
                int topOffset = (int)(itemY - (float)height - (float)previousOffsetY + 10.0F);
                int rightOffset = leftOffset + width;
                int moveDistance = 0;
                // A point below the map bottom scrolls by the overflow, and a popup top above the
                // view scrolls by that negative amount.
                if((float)this.offsetY + itemY > (float)this.mapHeight) {
                    moveDistance = (int)((float)this.offsetY + itemY - (float)this.mapHeight);
                } else if(this.offsetY + topOffset < 0) {
                    moveDistance = this.offsetY + topOffset;
                }

                this.markerX = mapData.selectedItem.origin.x;
                this.markerY = mapData.selectedItem.origin.y;
                // These turn the popup into offsets from the point; e.g. width 200 at itemX 500
                // gives left 400, right 600, left offset 100, right offset -100, which onLayout
                // applies at any scale.
                this.markerLeftOffset = (int)(itemX - (float)leftOffset);
                this.markerRightOffset = (int)(itemX - (float)rightOffset);
                this.markerView.bringToFront();
                this.markerView.setVisibility(VISIBLE);
                this.requestLayout();
                if(moveDistance != 0) {
                    this.scrollByAnimated(0, moveDistance);
                }
            }

        }
    }

    /**
     * Zooms 1.5x about the view centre within maxScale. Returns false once scale is within
     * zoomEpsilon of maxScale. E.g. at 2.8 with max 3 the factor is cut to about 1.071 and the
     * call returns false.
     */
    protected boolean zoomIn() {
        boolean isZoomed = false;
        this.stopScroll();
        float adjustedScale = this.clampScale(1.5F, false);
        if(adjustedScale > 0.0F) {
            PointF center = new PointF((float)(this.mapWidth / 2), (float)(this.mapHeight / 2));
            this.zoomAt(adjustedScale, center);
        }

        if(Math.abs(this.maxScale - this.scale) <= this.zoomEpsilon) {
            isZoomed = false;
        } else {
            isZoomed = true;
        }

        return isZoomed;
    }

    /**
     * Zooms by 0.67 about the view centre within minScale. Returns false when scale is within
     * zoomEpsilon of minScale, including when zoomAt skipped the zoom and scale was already there.
     */
    protected boolean zoomOut() {
        boolean isZoomed = false;
        this.stopScroll();
        float adjustedScale = this.clampScale(0.67F, false);
        if(adjustedScale > 0.0F) {
            PointF center = new PointF((float)(this.mapWidth / 2), (float)(this.mapHeight / 2));
            this.zoomAt(adjustedScale, center);
        }

        if(Math.abs(this.minScale - this.scale) <= this.zoomEpsilon) {
            isZoomed = false;
        } else {
            isZoomed = true;
        }

        return isZoomed;
    }

    /**
     * Stamping the time makes the next scrollByAnimated within animatedScrollGap jump instead of
     * animate.
     */
    protected final void stopScroll() {
        if(!this.scroller.isFinished()) {
            this.scroller.abortAnimation();
            this.lastScrollTime = AnimationUtils.currentAnimationTimeMillis();
        }

    }

    public Bitmap getFullMap() {
        int bmViewHeight = this.markerView.getMeasuredHeight();
        int bmViewWidth = this.markerView.getMeasuredWidth();

        float basescale = 1.0F;
        if(mapData.minScale > 1.0F) {
            basescale = mapData.minScale;
        }

        int marginLeft = (int)(this.markerX * basescale);
        int marginBottom = (int)(basescale * this.markerY);
        int yOffset = 0;
        int xOffset = 0;
        int outWidth = this.sourceWidth;
        int outHeight = this.sourceHeight;
        int textHeight = this.locationTextView.getMeasuredHeight();
        int left = marginLeft - this.markerLeftOffset;
        int top = (int)((float)(marginBottom - (markerHeight + markerOffsetY)) + this.edgeMargin);
        // E.g. a point 50 px from the top under a 120 px popup gives yOffset 70, shifting the map
        // down to make room.
        if(marginBottom < bmViewHeight) {
            yOffset = bmViewHeight - marginBottom;
        }

        if(left < 0) {
            xOffset -= left;
        }

        int finalWidth = bmViewWidth + left;

        // 弹出视图超出右边界时加宽画布
        int extraWidth = 0;
        if(outWidth < finalWidth) {
            extraWidth = finalWidth - outWidth;
        }

        int finalHeight = outHeight + yOffset + textHeight;
        Bitmap outBitmap = Bitmap.createBitmap(extraWidth + (outWidth + xOffset), finalHeight, Bitmap.Config.ARGB_4444);
        Canvas outCanvas = new Canvas(outBitmap);
        outCanvas.drawColor(Color.WHITE);
        Rect mapBound = new Rect(0, 0, outWidth, outHeight);
        Bitmap mapBm = mapData.renderImage(true, 1.0F, this.mapKey, mapBound);
        // Routes from pathList, built at max(minScale, 1), are drawn onto the rendered map before
        // it is placed on the canvas.
        if(mapBm != null && this.pathList.size() > 0) {
            Canvas canvas = new Canvas(mapBm);
            Iterator pathIterator = this.pathList.iterator();

            while(pathIterator.hasNext()) {
                Path path = (Path)pathIterator.next();
                canvas.drawPath(path, mapData.getMarkerPaint());
            }
        }

        if(mapBm != null) {
            outCanvas.drawBitmap(mapBm, (float)xOffset, (float)yOffset, null);
        }

        if(this.markerView != null && this.markerView.getVisibility() == VISIBLE) {
            Bitmap bitmap = this.viewToBitmap(this.markerView);
            outCanvas.drawBitmap(bitmap, (float)(left + xOffset), (float)(top + yOffset), null);
        }

        if(this.locationTextView != null) {
            Bitmap textBm = this.viewToBitmap(this.locationTextView);
            // The text is centred over the map width and placed from the canvas height less its
            // own height.
            outCanvas.drawBitmap(textBm, (float)((outWidth - this.locationTextView.getMeasuredWidth()) / 2 + xOffset), (float)(outBitmap.getHeight() - this.locationTextView.getMeasuredHeight() + yOffset), null);
        }

        return outBitmap;
    }

    /**
     * Offsets as floats: the content origin in view pixels.
     */
    @Override
    public PointF getInitOffset() {
        PointF initOffset = new PointF();
        initOffset.x = (float)this.offsetX;
        initOffset.y = (float)this.offsetY;
        return initOffset;
    }

    /**
     * Car position in content pixels at the current scale.
     */
    public PointF getcarPositionViewAnchorCenter() {
        return new PointF(this.scale * carPosition.x, carPosition.y * this.scale);
    }

    /**
     * Tears down child views and tile caches and stops the arrow's listening. tileLayers becomes
     * null here, whereas clearMarkers only empties it.
     */
    protected void recycleViews() {
        this.clearMarkers();
        this.tileLayers = null;
        if(this.markerView != null) {
            this.removeViewInLayout(this.markerView);
            this.markerView = null;
        }

        if(this.baseLayer != null) {
            this.baseLayer.releaseBitmap();
        }

        if(this.backTiles != null) {
            this.backTiles.clearAll();
        }

        if(this.frontTiles != null) {
            this.frontTiles.clearAll();
        }

        if(this.transitionTiles != null) {
            this.transitionTiles.clearAll();
        }

        if(this.arrowView != null) {
            this.arrowView.stopListening();
        }

    }

    /**
     * Resets the matrix to identity with zero rotation and passes it to the matrix listener, if
     * set.
     */
    public void resetRotation() {
        this.matrix.reset();
        this.rotation = 0.0F;
        this.matrix.postRotate(this.rotation);
        if(this.matrixChangeListener != null) {
            this.matrixChangeListener.applyMatrix(this, this.matrix);
        }

    }

    public boolean isScrollFinished() {
        return this.scroller.isFinished();
    }

    /**
     * Returns whether the drag belongs to the map. Once scrolling, moves are taken without further
     * checks. Action codes are 0 down, 1 up, 2 move, 3 cancel; other codes leave scrolling as it
     * was.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean shouldIntercept = true;
        int action = event.getAction();
        if(!(action == 2 && this.scrolling)) {
            float eventY = event.getY();
            float eventX = event.getX();
            switch(action) {
                case 0:
                    this.touchDownY = (int)eventY;
                    this.touchDownX = (int)eventX;
                    Scroller scroller = this.scroller;
                    // A touch that arrives during a fling is taken at once, so it can stop the
                    // fling.
                    this.scrolling = !scroller.isFinished();

                    if(this.markerView != null && this.markerView.getVisibility() == VISIBLE) {
                        Rect rect = new Rect();
                        this.markerView.getGlobalVisibleRect(rect);
                        // A touch-down inside the popup is recorded so later moves inside it are
                        // left to the popup.
                        if(rect.contains((int)event.getRawX(), (int)event.getRawY())) {
                            this.markerPressed = true;
                        }
                    }

                    ((MBSIndoorMapView)this.getParent()).refreshViewHelper();
                    break;
                case 1:
                case 3:
                    this.markerPressed = false;
                    this.scrolling = false;
                    break;
                case 2:
                	int dy = (int)Math.abs(eventY - this.touchDownY);
                	int dx = (int)Math.abs(eventX - this.touchDownX);
                    // Movement beyond touchSlop from the down point turns the gesture into a map
                    // drag.
                    if(dy > this.touchSlop || dx > this.touchSlop) {
                        this.scrolling = true;
                    }

                    // While the popup is pressed, the drag is given back to the children if the
                    // finger is still inside it or the parent reports the popup pressed.
                    if(this.markerPressed && this.markerView.getVisibility() == VISIBLE) {
                        Rect rect = new Rect();
                        this.markerView.getGlobalVisibleRect(rect);
                        if(rect.contains((int)event.getRawX(), (int)event.getRawY())) {
                            this.scrolling = false;
                        } else if(((MBSIndoorMapView)this.getParent()).getPopViewPressStatus()) {
                            this.scrolling = false;
                        }
                    }
                    break;
            }

            shouldIntercept = this.scrolling;
        }

        return shouldIntercept;
    }

    /**
     * Lays out all tile layers at the scaled content size from (0, 0), with every child in content
     * coordinates, so scrolling moves them together.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = (int)((float)this.contentWidth * this.scale);
        int height = (int)((float)this.contentHeight * this.scale);
        int centerX;
        int textTop;
        if(this.baseLayer != null && this.baseLayer.getVisibility() == VISIBLE) {
            this.baseLayer.measure(width, height);
            this.baseLayer.layout(0, 0, width, height);
        }

        if(this.backTiles != null && this.backTiles.getVisibility() == VISIBLE) {
            this.backTiles.measure(width, height);
            this.backTiles.layout(0, 0, width, height);
        }

        if(this.frontTiles != null && this.frontTiles.getVisibility() == VISIBLE) {
            this.frontTiles.measure(width, height);
            this.frontTiles.layout(0, 0, width, height);
        }

        if(this.transitionTiles != null && this.transitionTiles.getVisibility() == VISIBLE) {
            this.transitionTiles.measure(width, height);
            this.transitionTiles.layout(0, 0, width, height);
        }

        if(this.locationTextView != null) {
            // The text is measured with plain ints (mode UNSPECIFIED) and placed centred just
            // below the content.
            this.locationTextView.measure(width, (int)((float)this.locationTextView.getMeasuredHeight() * this.scale) + (int)(3.0F * this.density));
            centerX = this.locationTextView.getMeasuredWidth();
            textTop = (width - centerX) / 2;
            this.locationTextView.layout(textTop, height, (width + centerX) / 2, height + this.locationTextView.getMeasuredHeight());
        }

        // Path views are re-laid at their rectangle for the current scale and given new draw data;
        // routes that findMarker cannot return are skipped.
        Iterator paths = this.tileLayers.keySet().iterator();
        while(paths.hasNext()) {
            Long pathId = (Long)paths.next();

            PathData marker = this.findMarker(pathId.longValue());
            if(marker != null) {
                Rect position = SvgPathUtils.parseRect(marker.extra, this.scale);
                if(position != null) {
                    PathView view = (PathView)this.tileLayers.get(pathId);
                    if(view != null && view.getVisibility() == VISIBLE) {
                        view.setDrawData(marker.createPath(this.scale), mapData.getMarkerPaint(),  -position.left, -position.top);
                        view.layout(position.left, position.top, position.right, position.bottom);
                    }
                }
            }
        }

        // While a zoom animation runs, the car, popup and arrow are made INVISIBLE; the next
        // layout after animating clears shows them at the new scale.
        if(this.animating) {
            if(this.carImageView != null) {
                this.carImageView.setVisibility(INVISIBLE);
            }

            if(this.markerView != null && this.markerView.getVisibility() == VISIBLE) {
                this.markerView.setVisibility(INVISIBLE);
            }

            if(this.arrowView != null && this.arrowView.getVisibility() == VISIBLE) {
                this.arrowView.setVisibility(INVISIBLE);
            }
        } else {
            if(this.markerView != null && this.markerView.getVisibility() != GONE) {
                if(this.useForThirdUser) {
                    // With useForThirdUser set, edgeMargin becomes 12 px, and adjustOffsets and
                    // getFullMap then use that value too.
                    this.edgeMargin = 12.0F;
                }

                int markerLeft = (int)(Math.ceil((double)(this.markerX * this.scale)) - 1.0D - (double)this.markerLeftOffset);
                int markerRight = (int)(Math.ceil((double)(this.markerX * this.scale)) - (double)this.markerRightOffset);
                textTop = (int)((float)(this.markerY * this.scale - (float)markerHeight) - (float)markerOffsetY + this.edgeMargin);
                this.markerView.setVisibility(VISIBLE);
                this.markerView.layout(markerLeft, textTop, markerRight, textTop + markerHeight);
            }

            if(this.carImageView != null) {
                this.carImageView.setVisibility(VISIBLE);
                // The car icon is a carIconSize square (18 dp) centred on the scaled car position;
                // centerX and textTop are reused here as scratch values.
                centerX = (int)(Math.ceil((double)(this.carPosition.x * this.scale)) - 1.0D - (double)this.carIconSize / 2.0D);
                textTop = (int)((float)(this.carPosition.y * this.scale) - this.carIconSize / 2.0F);
                this.carImageView.layout(centerX, textTop, (int)((float)centerX + this.carIconSize), (int)((float)textTop + this.carIconSize));
            }

            // The arrow is placed only for positive user coordinates; its box grows with density
            // and scale, e.g. half-width 4 at density 2 and scale 1.5 gives a 24 px box.
            if(this.arrowView != null && this.arrowView.getVisibility() != GONE && this.userPosition.x > 0.0F && this.userPosition.y > 0.0F) {
                this.arrowView.setVisibility(VISIBLE);
                centerX = (int)(this.userPosition.x * this.scale);
                textTop = (int)(this.userPosition.y * this.scale);
                int arrowLeft = (int)((float)centerX - (float)(this.arrowWidth / 2) * this.density * this.scale);
                int arrowTop = (int)((float)textTop - (float)(this.arrowHeight / 2) * this.density * this.scale);
                int arrowRight = (int)((float)centerX + (float)(this.arrowWidth / 2) * this.density * this.scale);
                int arrowBottom = (int)((float)textTop + (float)(this.arrowHeight / 2) * this.density * this.scale);
                this.arrowView.layout(arrowLeft, arrowTop, arrowRight, arrowBottom);
            }
        }

    }


    /**
     * When the measured size changes, it is recorded and the rotation reset.
     */
    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
        Log.d("MBSMapView", "onMeasure!!!");
        if(this.viewWidth != MeasureSpec.getSize(widthSpec) || this.viewHeight != MeasureSpec.getSize(heightSpec)) {
            this.viewWidth = MeasureSpec.getSize(widthSpec);
            this.viewHeight = MeasureSpec.getSize(heightSpec);
            this.lastMeasuredWidth = this.viewWidth;
            this.lastMeasuredHeight = this.viewHeight;
            this.resetRotation();
        }

    }

    /**
     * Each scroll cancels any pending message 123 and sends a new one 90 ms later, so a burst of
     * scrolls gives one refresh. Skipped while pinching, with no front layer, or while
     * markersLoaded is true.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        Message msg = Message.obtain();
        msg.what = 123;
        if(!this.pinching && this.frontTiles != null && !this.markersLoaded) {
            if(this.handler.hasMessages(123)) {
                this.handler.removeMessages(123);
            }

            this.handler.sendMessageDelayed(msg, 90L);
        }

    }

    /**
     * Order of handling: ignore touches while refreshing, let the double-tap detector take the
     * event, ignore edge touches on down, then handle drag, pinch and fling by masked action code
     * (0 down, 1 up, 2 move, 5 second finger down, 6 finger up).
     */
    @Override
    @SuppressWarnings("deprecation")
	public boolean onTouchEvent(MotionEvent event) {
        MBSIndoorMapView mapView = (MBSIndoorMapView)this.getParent();
        if(MBSIndoorMapView.viewHelper != null) {
            MBSIndoorMapView.viewHelper.notifyTouch();
        }

        boolean handled;
        if (this.refreshing) {
            handled = false;
        } else if (this.gestureDetector.onTouchEvent(event)) {
            handled = true;
        } else {
            if (event.getAction() == 0 && event.getEdgeFlags() != 0) {
                handled = false;
            } else {
                if(this.velocityTracker == null) {
                    this.velocityTracker = VelocityTracker.obtain();
                }

                this.velocityTracker.addMovement(event);
                switch(event.getAction() & 255) {
                    case 0:
                        this.stopScroll();
                        this.pinchDistance = 0.0F;
                        this.touchMode = 1;
                        this.lastRawX = (int)event.getRawX();
                        this.lastRawY = (int)event.getRawY();
                        // dragStart is the raw position less the offset, so each move sets offset
                        // = raw - dragStart with no build-up of error.
                        this.dragStartX = this.lastRawX - this.offsetX;
                        this.dragStartY = this.lastRawY - this.offsetY;
                        this.touchDownX = (int)event.getX();
                        this.touchDownY = (int)event.getY();
                        break;
                    case 1:
                        this.pinching = false;
                        PointF center;
                        // On release, a pinch that overshot the scale limits zooms back to
                        // maxScale or minScale about the view centre; going back up from below
                        // minScale first drops the back tiles.
                        if(this.scale > this.maxScale) {
                            center = new PointF((float)(this.mapWidth / 2), (float)(this.mapHeight / 2));
                            this.zoomAt(this.maxScale / this.scale, center);
                        } else if(this.scale < this.minScale) {
                            this.removeTiles(this.backTiles);
                            this.backTiles = null;
                            center = new PointF((float)(this.mapWidth / 2), (float)(this.mapHeight / 2));
                            this.zoomAt(this.minScale / this.scale, center);
                        } else if(this.touchMode == 1) {
                            Log.d("scrollBy:", "ACTION_UP with not ZOOM mode");
                            VelocityTracker velocityTracker = this.velocityTracker;
                            // Velocity in pixels per second, capped at maxFlingVelocity. The sum
                            // |vx| + |vy| must exceed minFlingVelocity (70 dp) to fling; the sign
                            // flips because scroll moves opposite to the finger.
                            velocityTracker.computeCurrentVelocity(1000, (float)this.maxFlingVelocity);
                            int velocityX = (int)velocityTracker.getXVelocity();
                            int velocityY = (int)velocityTracker.getYVelocity();
                            if(Math.abs(velocityX) + Math.abs(velocityY) > this.minFlingVelocity && this.getChildCount() > 0) {
                                this.flingScroll(-velocityX, -velocityY);
                            } else {
                                this.adjustOffsets(this.pendingRefresh, this.dragged);
                            }

                            if(this.velocityTracker != null) {
                                this.velocityTracker.recycle();
                                this.velocityTracker = null;
                            }

                            this.dragged = false;
                        } else {
                            this.adjustOffsets(this.pendingRefresh, this.dragged);
                            this.dragged = false;
                        }

                        this.touchMode = 0;
                        this.pendingRefresh = false;
                        break;
                    case 2:
                        if(this.touchMode == 1) {
                            Log.d("scrollBy:%s", "mode == DRAG");
                            int lastRawX = this.lastRawX;
                            int lastRawY = this.lastRawY;
                            int rawX = (int)event.getRawX();
                            int rawY = (int)event.getRawY();
                            this.offsetX = rawX - this.dragStartX;
                            this.offsetY = rawY - this.dragStartY;
                            // Offsets change on every move, but the view scrolls only once the
                            // finger has moved past touchSlop since the last applied position.
                            if(Math.abs(rawX - lastRawX) > this.touchSlop || Math.abs(rawY - lastRawY) > this.touchSlop) {
                                this.scrollTo(-this.offsetX, -this.offsetY);
                                Log.d("---------------------", "drag scrollTo!!!!!!!-------------------");
                                if(this.scrollListener != null) {
                                    this.scrollListener.onPointChanged(this.offsetX, this.offsetY);
                                }
                                this.dragged = true;
                                this.lastRawX = rawX;
                                this.lastRawY = rawY;
                            }

                            this.touchDownX = (int)event.getX();
                            this.touchDownY = (int)event.getY();
                        } else if(this.touchMode == 2 && event.getPointerCount() == 2) {
                            float currentDistance = this.pinchSpan(event);
                            // The first span only seeds pinchDistance, and spans under
                            // pinchThreshold (45 dp) keep re-seeding it, so fingers close together
                            // do not zoom.
                            if(this.pinchDistance == 0.0F) {
                                this.pinchDistance = currentDistance;
                            } else if(this.pinchDistance < this.pinchThreshold) {
                                this.pinchDistance = currentDistance;
                            } else {
                                this.midpoint(this.pinchCenter, event);
                                // Each move zooms by the span's change since the last move; e.g.
                                // 200 to 220 px gives 1.1 about the current midpoint.
                                float zoom = this.clampScale(currentDistance / this.pinchDistance, true);
                                if(zoom > 0.0F) {
                                    if(this.applyZoomAt(zoom, this.scale, this.pinchCenter)) {
                                        // A true result from applyZoomAt marks tiles for rebuild
                                        // when the gesture ends.
                                        this.pendingRefresh = true;
                                    }
                                    this.requestLayout();
                                }

                                this.pinchDistance = currentDistance;
                            }
                        }
                        break;
                    case 5:
                        // Only a second finger starts pinch mode; the time and midpoint are
                        // recorded for the two-finger tap check.
                        if(event.getPointerCount() == 2) {
                            this.pinching = true;
                            this.pinchDistance = this.pinchSpan(event);
                            this.touchMode = 2;
                            this.lastPinchTime = System.currentTimeMillis();
                            this.midpoint(this.pinchStart, event);
                        }
                        break;
                    case 6:
                        if(!this.zoomLocked) {
                            if(event.getPointerCount() == 2) {
                                // A two-finger tap lifted within 900 ms whose midpoint moved less
                                // than touchSlop zooms out by 0.67 about that midpoint.
                                if(System.currentTimeMillis() - this.lastPinchTime < 900L) {
                                    float adjustedScale = this.clampScale(0.67F, false);
                                    if(adjustedScale > 0.0F) {
                                        center = new PointF();
                                        this.midpoint(center, event);
                                        if(Math.abs(center.x - this.pinchStart.x) < this.touchSlop && Math.abs(center.y - this.pinchStart.y) < this.touchSlop) {
                                            this.zoomAt(adjustedScale, center);
                                        }
                                    }
                                }

                                this.lastPinchTime = 0L;
                                this.pinchStart.x = 0.0F;
                                this.pinchStart.y = 0.0F;
                            }

                            this.pinchDistance = 0.0F;
                        }
                }

                handled = true;
            }
        }
        return handled;
	}


    /**
     * While true, onTouchEvent ignores touches and adjustOffsets leaves offsets alone.
     */
    void setFlagRefreshingMap(boolean refreshing){
        this.refreshing = refreshing;
    }

    void setLayoutFading(boolean layoutFading) {
        this.layoutFading = layoutFading;
    }

    /**
     * The listener is only stored in this class's field; it is not passed to the base View.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        this.clickListener = l;
    }

    public void setOnMatrixChangeListener(MatrixTransform listener) {
        this.matrixChangeListener = listener;
    }

    /**
     * When true, onLayout sets edgeMargin to 12 px before placing the popup.
     */
    public void setUseForThridUser(boolean value) {
        this.useForThirdUser = value;
    }

}
