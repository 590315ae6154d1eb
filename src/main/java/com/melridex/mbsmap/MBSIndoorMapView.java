/*
 * Hosts a scrollable indoor map of one mall inside a ViewGroup, using floor data from
 * FloorManager, icons from IconManager and map files loaded by a MapRenderer. A floor load goes
 * from loadCurrentFloor to loadFloor, which creates or retargets mapModel; if icons are not loaded
 * yet, the floor load waits until onStateChanged(true). The matching onSuccess either reloads the
 * existing ScrollableMapView or creates it, which happens at once when the layout size is known or
 * later from onMeasure through pendingLoad, and then rebuilds the overview overlay. Flags such as
 * mapRefreshing, pendingFloorSwitch, facilityPending and nextUnitId carry state across these
 * asynchronous steps, while the static viewHelper receives progress and is shared by every
 * instance.
 */
package com.melridex.mbsmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as map state, map event and load result listener at once; it registers itself with
 * IconManager and, through addOverlay, with the renderer.
 */
public class MBSIndoorMapView extends ViewGroup implements MapStateListener, MapEventListener, LoadResultListener {
    /**
     * Pixel size given to the map child, set from the XML layout attributes or from onMeasure
     * minus the insets; onSuccess creates the child directly only when both are non-zero.
     */
    private int layoutWidth = 0;
    private int layoutHeight = 0;
    /**
     * The insets are subtracted from the measured size in onMeasure; onLayout does not offset the
     * child by them.
     */
    public int leftInset = 0;
    public int rightInset = 0;
    public int topInset = 0;
    // Given in dp, scaled by the display density in the constructors.
    public int bottomInset = 55;

    /**
     * Holds the title of the icon matched to the selected facility, or a name set by
     * setSelectedIconName or copyFrom.
     */
    private String filterIconName = "";

    /**
     * initMap sets this to "11" when icons were missing; onStateChanged(true) acts while it holds
     * that tag.
     */
    private String pendingTag = null;
    /**
     * True when the floor file finished loading before the layout size was known; onMeasure then
     * creates the map view, and createCustomMapView clears the flag.
     */
    private boolean pendingLoad = false;
	public boolean enabled = true;

	/**
	 * Created in createCustomMapView and set back to null by release.
	 */
	public ScrollableMapView customMapView = null;
    /**
     * Replaced on each rebuildPathOverlay and placed at the bottom left by onLayout.
     */
    public MapOverviewView pathOverlay = null;
    int offsetX = 0;
	int offsetY = 0;
    /**
     * Unit to select after the next floor load, where 0 means none; onSuccess consumes it and
     * resets it to 0.
     */
    private long nextUnitId;
	/**
	 * Passed to setLocationMarker each time the map view is created or reloaded.
	 */
	private int extraType;
	private String extraValue;
	private float zoomLevel = 0;
	/**
	 * Keys the FloorManager floor cache and becomes the renderer's mapId, which forms the expected
	 * map file path.
	 */
	private String mallId = null;
    private String mallName = null;
	/**
	 * Supplied from outside; attachInfoPanel adds infoPanel to the map view once, and showCarInfo
	 * fills these views.
	 */
	public View infoPanel;
	public TextView titleText;
	public TextView detailText;
	public ImageButton backButton = null;
	/**
	 * Installed on infoPanel when the panel is attached to the map view.
	 */
	public View.OnTouchListener touchListener = new MapTouchListener(this);
    /**
     * Static, so every instance shares one helper, and setViewHelper on any instance replaces it
     * for all.
     */
    static MapViewHelper viewHelper = null;
    boolean popViewPressed = false;
    public FocusableImageView arrowIcon;

    /**
     * Index into getFloorList(), -1 until resolved; the current-floor getters use it to index the
     * list directly, so it must be in range when they run.
     */
    private int currentFloorIndex = -1;
    /**
     * True once a caller has chosen the floor; ensureFloorIndex then keeps the chosen index
     * instead of the default floor.
     */
    boolean floorIndexSet = false;
    /**
     * True from loadCurrentFloor until the load finishes or fails; while it is set, touches are
     * dropped and the zoom methods return false.
     */
    boolean mapRefreshing = false;
    /**
     * Set when loadCurrentFloor must wait for icons; onStateChanged(true) then performs the floor
     * load.
     */
    boolean pendingFloorSwitch = false;

    static int defaultZoomStep = 60;
    /**
     * Receives message 0 after each location update.
     */
    private Handler handler = new MapHandler(this);

    LocateMode locateMode;
    /**
     * Held until the map view exists; createCustomMapView then passes it on.
     */
    private boolean autoNaviEnabled = true;

    /**
     * Created on the first loadFloor and reused for later floors by changing its map version.
     */
    MapRenderer mapModel;
    /**
     * Set when the selected facility's icon had to be requested; onStateChanged(true) finishes the
     * lookup.
     */
    private boolean facilityPending = false;

    /**
     * Incremented each time switchFloor posts a delayed refresh.
     */
    int pendingCount = 0;

    /**
     * Reads the current floor's maxZoom text, where null or empty gives 0; currentFloorIndex must
     * be in range, and non-numeric text throws NumberFormatException.
     */
    private float getCurrentFloorMaxZoomLevel()
    {
        ArrayList vFloors = getFloorList();
        FloorInfo fi = (FloorInfo)vFloors.get(currentFloorIndex);

        String sZoom = fi.maxZoom;

        float zoom = 0;
        if (sZoom != null && !sZoom.equals(""))
        {
            zoom = Float.valueOf(sZoom).floatValue();
        }

        return zoom;
    }

    /**
     * Works like the max lookup but reads minZoom; null or empty gives 0.
     */
    private float getCurrentFloorMinZoomLevel()
    {
        ArrayList vFloors = getFloorList();
        FloorInfo fi = (FloorInfo)vFloors.get(currentFloorIndex);

        String sZoom = fi.minZoom;

        float zoom = 0;
        if (sZoom != null && !sZoom.equals(""))
        {
            zoom = Float.valueOf(sZoom).floatValue();
        }

        return zoom;
    }

    /**
     * Returns the index of the first floor whose floorId is "1", or -1 when the list is null or no
     * floor has that id.
     */
    private int getDefaultFloorIndex()
    {
        ArrayList vFloors = getFloorList();
        if (vFloors != null)
        {
            int nFloors = vFloors.size();
            for (int i = 0; i < nFloors; i++)
            {
                FloorInfo fi = (FloorInfo)vFloors.get(i);

                if (fi != null && fi.floorId != null && fi.floorId.equals("1"))
                {
                    return i;
                }
            }
        }

        return -1;
    }

    /**
     * Points FloorManager at this mall before reading its cache; the result may be null.
     */
    private ArrayList getFloorList()
    {
        FloorManager manager = FloorManager.getInstance();
        manager.setFloorId(mallId);
        return manager.getCachedFloors(mallId);
    }

    /**
     * Returns the given scene location when a map view exists to show it, and null otherwise; the
     * locate mode is stored in either case.
     */
    public PointF onLocationUpdate(PointF sceneLocation, LocateMode locateMode) {
        Log.d("onlocationUPdate", "+++++++ in OnlocationUpdate!!!!!!!");
        PointF result = null;
        this.locateMode = locateMode;

        if (customMapView != null)
        {
            customMapView.setUserPosition( sceneLocation );
            // Posts message 0 to the handler after the user position is set.
            handler.obtainMessage(0).sendToTarget();
            result = sceneLocation;
        }
        return result;
    }

    /**
     * Starts a floor load by marking the map as refreshing and resetting the helper, then loads
     * the current floor at once or after the icons arrive.
     */
    public void loadCurrentFloor()
    {
        mapRefreshing = true;

        if (customMapView != null)
        {
            customMapView.setFlagRefreshingMap(true);
        }

        //reset the view helper
        if (viewHelper != null)
        {
            if (customMapView != null)
            {
                viewHelper.reset();
            }
        }

        IconManager iconManager = IconManager.getInstance();
        if (!iconManager.hasIcons())
        {
            // Leaves the floor load to onStateChanged(true), which checks this flag.
            pendingFloorSwitch = true;
            iconManager.addListener(this, true);
            iconManager.loadIcons("11");
        }
        else
        {
            // The index is resolved first, so vFloors.get never receives -1 here.
            this.ensureFloorIndex();
            ArrayList vFloors = getFloorList();
            loadFloor(((FloorInfo)vFloors.get(currentFloorIndex)).floorId);
        }

    }

    /**
     * Replaces the overlay with a new one only when the floor's maxZoom is above 5, so "6" builds
     * one and "5" does not. The overlay is sized from the map size times the map view's current
     * scale, so building it needs customMapView, and it becomes the map view's scroll listener.
     */
    public void rebuildPathOverlay()
    {
        FloorInfo floor = getCurFloorInfo();
        if (pathOverlay != null)
        {
            // The old overlay is removed first, so a floor that gets no new overlay is left with
            // none.
            this.removeView(pathOverlay);
            pathOverlay = null;
        }

        if (mapModel != null && floor != null && floor.maxZoom != null && floor.maxZoom.length() > 0)
        {
            boolean visible = !(Float.valueOf(floor.maxZoom) <= 5);

            if (visible)
            {
                pathOverlay = new MapOverviewView(this.getContext(), this.getWidth(), getHeight(), mapModel.mapWidth*customMapView.scale, mapModel.mapHeight*customMapView.scale, customMapView);
                addView(pathOverlay);

                if (pathOverlay != null)
                {
                    pathOverlay.setVisibility(View.VISIBLE);

                    pathOverlay.setPaths(mapModel);

                    if (customMapView != null)
                    {
                        customMapView.scrollListener = pathOverlay;
                    }
                }
            }
        }
    }

    /**
     * Uses the default floor unless a caller has set one, and falls back to 0 when no floor has id
     * "1", so the index is never negative afterwards.
     */
    private void ensureFloorIndex()
    {
        if (!floorIndexSet) //Only when no floor index was set explicitly
        {
            currentFloorIndex = getDefaultFloorIndex();
        }

        if (currentFloorIndex < 0)
        {
            currentFloorIndex = 0;
        }
    }

    //Attach the info panel to the map view, hidden
    private void attachInfoPanel() {
        if (infoPanel != null)
        {
            // markerView also serves as the guard, so the panel is added to the map view only
            // once.
            if (customMapView.markerView == null)
            {
                // 将一个MarkerView放置于customMapView上
                customMapView.markerView = infoPanel;
                infoPanel.setOnTouchListener(touchListener);
                customMapView.addView(infoPanel);
            }

            // The panel ends up hidden whether it was just added or already attached.
            if (infoPanel.getVisibility() != View.GONE)
            {
                infoPanel.setVisibility(View.GONE);
            }
        }
    }

	/**
	 * A unit id of 0 leaves any queued unit unchanged.
	 */
	@Override
	public void switchFloorIndex(int index)
	{
        switchFloor(index, 0);
	}

    /**
     * If the floor is already loaded, only the unit is selected; otherwise the index is recorded
     * and a refresh is scheduled after 1000 ms. A null list or an out-of-range index is ignored.
     */
    public void switchFloor(int index, long unitId)
    {
        // Hides an open panel before switching.
        if (infoPanel != null && infoPanel.getVisibility() == View.VISIBLE)
        {
            infoPanel.setVisibility(View.GONE);
        }

        if (unitId != 0)
        {
            nextUnitId = unitId;
        }

        ArrayList vFloors = getFloorList();
        if (vFloors != null && index >= 0 && index < vFloors.size())
        {
            // The renderer's map version holds the loaded floor id, as loadFloor sets it, so
            // equality means this floor is already shown.
            if (mapModel != null && mapModel.getMapVersion().equals(((FloorInfo) vFloors.get(index)).floorId))
            {
                int nStatus = mapModel.selectItem(unitId);
                // Statuses 1 and 2 redraw the markers; any other result leaves the view as it is.
                if (nStatus == 2 || nStatus == 1)
                {
                    refreshStoreView();
                }
            }
            else
            {
                floorIndexSet = true;
                currentFloorIndex = index;

                // new Handler() binds to the calling thread's Looper, so this must run on a thread
                // that has one, such as the UI thread.
                Handler h = new Handler();
                pendingCount++;

                h.postDelayed(new ScheduledRefreshRunnable(this), 1000);
            }
        }
    }

    /**
     * Redraws the location marker and the markers for the selected item, then refreshes the
     * helper; mapModel.selectedItem must be non-null.
     */
    private void refreshStoreView()
    {
        if(customMapView != null)
        {
            customMapView.updateLocationMarker();
            customMapView.clearMarkers();
            customMapView.addMarkersForLocation(mapModel.selectedItem.id, customMapView.getChildCount()-2);

            if (viewHelper != null)
            {
                viewHelper.refresh();
            }
        }
    }

	/**
	 * Takes effect through setLocationMarker when the map view is next created or reloaded.
	 */
	public void setExtraParams(int type, String value) {
		extraType = type;
		extraValue = value;
	}

	/**
	 * Copies the mall, floor, queued unit and icon name; the floor index is marked as explicit,
	 * and reading it may resolve the default floor on the source view.
	 */
	public void copyFrom(MBSIndoorMapView map) {
		
		this.mallId = map.mallId;
        this.mallName = map.mallName;
		this.setCurrentFloorIndex(map.getCurrentFloorIndex());
		this.nextUnitId = map.nextUnitId;
		this.setSelectedIconName(map.getSelectedIconName());

	}

    public MBSIndoorMapView(Context context)
	{
		super(context);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Converts the 55 dp default to pixels; a density of 2.0 gives 110.
        bottomInset = (int)(bottomInset * dm.density);

        initMap();
	}
	
	/**
	 * Reads layout_width and layout_height as raw text. "px" values are used as they are, and "dp"
	 * or "dip" values are scaled by densityDpi/160; "fill_parent" or any other text leaves the
	 * size at 0 for onMeasure to fill.
	 */
	public MBSIndoorMapView(Context context, AttributeSet attrs) {
		super(context, attrs);

        String sWidth = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "layout_width");
        String sHeight = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "layout_height");

        if (sWidth != null && !sWidth.equals("fill_parent"))
        {
            if (sWidth.endsWith("px"))
            {
                sWidth = sWidth.substring(0, sWidth.length() - 2);
                layoutWidth = (int)Float.parseFloat(sWidth);
            }
            else if (sWidth.endsWith("dip"))
            {
                sWidth = sWidth.substring(0, sWidth.length() - 3);
                DisplayMetrics dm = getResources().getDisplayMetrics();
                layoutWidth = (int)Float.parseFloat(sWidth);
                // The number is cut to an int before scaling, so "300dp" at 320 dpi gives
                // 300*320/160 = 600, and "10.5dp" gives 20.
                layoutWidth = (int)(layoutWidth * dm.densityDpi/160.0f);
            }
            else if (sWidth.endsWith("dp"))
            {
                sWidth = sWidth.substring(0, sWidth.length() - 2);
                DisplayMetrics dm = getResources().getDisplayMetrics();
                layoutWidth = (int)Float.parseFloat(sWidth);
                layoutWidth = (int)(layoutWidth * dm.densityDpi/160.0f);
            }
        }

        if (sHeight != null && !sHeight.equals("fill_parent"))
        {
            if (sHeight.endsWith("px"))
            {
                sHeight = sHeight.substring(0, sHeight.length() - 2);
                layoutHeight = (int)Float.parseFloat(sHeight);
            }
            else if (sHeight.endsWith("dip"))
            {
                sHeight = sHeight.substring(0, sHeight.length() - 3);
                DisplayMetrics dm = getResources().getDisplayMetrics();
                layoutHeight = (int)Float.parseFloat(sHeight);
                layoutHeight = (int)(layoutHeight * dm.densityDpi/160.0f);
            }
            else if (sHeight.endsWith("dp"))
            {
                sHeight = sHeight.substring(0, sHeight.length() - 2);
                DisplayMetrics dm = getResources().getDisplayMetrics();
                layoutHeight = (int)Float.parseFloat(sHeight);
                layoutHeight = (int)(layoutHeight * dm.densityDpi/160.0f);
            }
        }

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Converts bottomInset from dp to pixels, the same as the other constructor.
        bottomInset = (int)(bottomInset * dm.density);

        initMap();
	}

	/**
	 * When no icons are loaded, requests icon tag "11" and records it in pendingTag so
	 * onStateChanged(true) will act; when icons are present, nothing happens.
	 */
	protected void initMap() {
        IconManager iconManager = IconManager.getInstance();
        if (!iconManager.hasIcons())
        {
            iconManager.addListener(this, true);
            pendingTag = "11";
            iconManager.loadIcons(pendingTag);
        }	
	}
	
	protected void refreshViewHelper()
	{
		if(viewHelper != null)
		{
			viewHelper.refresh();
		}
	}
	
	/**
	 * Hides the info panel before refreshing the helper.
	 */
	protected void resetView()
	{
		hideInfoPanel();
		if(viewHelper != null)
		{
			viewHelper.refresh();
		}
	}

	
	/**
	 * Passes the value to the helper's active state; does nothing without a helper.
	 */
	protected void setLoadingFlag(boolean value) {
		if(viewHelper != null)
		{
			viewHelper.setActive(value);
		}
	}
	
	protected void setRefreshFlag(boolean value)
	{
		if(viewHelper != null)
		{
			viewHelper.setFlag(value);
		}
	}

	/**
	 * Assigns the static field, so every instance sees the new helper.
	 */
	public void setViewHelper(MapViewHelper helper) {
		viewHelper = helper;
	}

	/**
	 * Reads defaultZoom in the same way as the min and max lookups; null or empty gives 0.
	 */
	protected float getDefaultFloorZoomLevel() {
        ArrayList vFloors = getFloorList();
        FloorInfo fi = (FloorInfo)vFloors.get(currentFloorIndex);
        String sZoom = fi.defaultZoom;

        float zoom = 0;
        if (sZoom != null && !sZoom.equals(""))
        {
            zoom = Float.valueOf(sZoom).floatValue();
        }

        return zoom;
	}



    /**
     * false hides the helper. true acts only after a tag "11" request or a pending facility
     * lookup, and the facility lookup is completed before a pending floor switch.
     */
    @Override
    public void onStateChanged(boolean state)
    {
        if (!state)
        {
            if (viewHelper != null)
            {
              viewHelper.onMapLoaded(false);
            }
        }
        else if ("11".equals(pendingTag) || facilityPending)
        {
            IconManager iconManager = IconManager.getInstance();

            if (facilityPending)
            {
                // Items with itemType 2 are handled as facilities, as in showCurrentFacility.
                if (mapModel.selectedItem != null && mapModel.selectedItem.itemType == 2)
                {
                    // Looks up the icon by the item's description; if it is still missing,
                    // filterIconName keeps its old value.
                    ItemCollection pi = iconManager.findExactIcon(mapModel.selectedItem.description);
                    if (pi != null)
                    {
                        customMapView.updateLocationMarker();
                        filterIconName = pi.title;
                    }
                }
                // Cleared even when no icon matched, so the lookup is not tried again.
                facilityPending = false;
            }
            if (pendingFloorSwitch)
            {
                // The floor load that loadCurrentFloor put off runs now that icons are available.
                this.ensureFloorIndex();
                ArrayList vFloors = getFloorList();
                loadFloor(((FloorInfo)vFloors.get(currentFloorIndex)).floorId);
                pendingFloorSwitch = false;
                facilityPending = false;
            }
        }
    }

    @Override
    public int getClassTag()
    {
        return MapConstants.CLASS_TAG_MAP_VIEW;
    }

    /**
     * Unregisters from IconManager and recycles the map view; mapModel is kept, so a later
     * loadFloor retargets it.
     */
    public void release()
    {
        IconManager iconManager = IconManager.getInstance();
        iconManager.removeListener(this);

        if (customMapView != null)
        {
            customMapView.recycleViews();
            customMapView = null;
        }
    }

    /**
     * Handles three cases. With no renderer yet, it creates one with this floor's zoom bounds and
     * a density scale of densityDpi/160, which is 3.0 at 480 dpi. A different floor id retargets
     * the same renderer, and the same id needs no load, so the refresh finishes at once with
     * success.
     */
    protected void loadFloor(String ID)
    {
        if (mapModel == null)
        {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            mapModel = new MapRenderer(mallId, ID, dm.densityDpi/160.0f, getCurrentFloorMinZoomLevel(), getCurrentFloorMaxZoomLevel(),
                getDefaultFloorZoomLevel());

            // Label sizes, colors, listener registration and loadMap all happen only when a view
            // helper exists.
            if (mapModel != null)
            {
                if (viewHelper != null)
                {
                    float maxLabelSize = viewHelper.getMaxLabelSize();
                    float minLabelSize = viewHelper.getMinLabelSize();
                    mapModel.setLabelSizes(dm.densityDpi/160.0f, maxLabelSize, minLabelSize);

                    CityInfo city = AppSession.getInstance().config;
                    mapModel.setBaseDir(city.cityCode);

                    int regionStroke = viewHelper.getRegionStrokeColor();
                    int regionFill = viewHelper.getRegionFillColor();
                    int borderStroke = viewHelper.getBorderStrokeColor();
                    int borderFill = viewHelper.getBorderFillColor();
                    int line = viewHelper.getLineColor();
                    int markerStroke = viewHelper.getMarkerStrokeColor();
                    int markerFill = viewHelper.getMarkerFillColor();
                    int pathIcon = viewHelper.getPathIconColor();
                    int point = viewHelper.getPointColor();
                    int text = viewHelper.getTextColor();
                    int selection = viewHelper.getSelectionColor();
                    int polygonFill = viewHelper.getPolygonFillColor();
                    int polyline = viewHelper.getPolylineColor();

                    // Registers this view with the renderer before loadMap starts.
                    mapModel.addOverlay(this);
                    mapModel.initPaints(regionStroke, regionFill, borderStroke, borderFill, line, markerFill, markerStroke, point, pathIcon, text, selection, polygonFill, polyline);
                    mapModel.loadMap();
                }
            }
        }
        else if (!mapModel.getMapVersion().equals(ID))
        {
            mapModel.setMapVersion(ID);
            mapModel.setMaxScale(getCurrentFloorMaxZoomLevel());
            mapModel.setMinScale(getCurrentFloorMinZoomLevel());
            mapModel.setScaleFactor(getDefaultFloorZoomLevel());

            // Drops the previous floor's selection before loading the new floor.
            mapModel.selectedItem = null;
            mapModel.loadMap();
        }
        else
        {
            // There is nothing to load, so the refresh flags are cleared here instead of in
            // onSuccess.
            mapRefreshing = false;
            if (customMapView != null)
            {
                customMapView.setFlagRefreshingMap(false);
            }

            if (viewHelper != null)
            {
                viewHelper.onMapLoaded(true);
           }
        }
    }

    /**
     * Acts only on the current floor's file, mapId + "/frmap" + mapVersion + ".mbs"; for mall "m1"
     * and version "2" that is "m1/frmap2.mbs". Other paths are ignored, and mapModel must be
     * non-null.
     */
    @Override
    public void onSuccess(String filePath)
    {
        if (filePath.equals(mapModel.mapId + "/frmap" + mapModel.mapVersion + ".mbs"))
        {
            // 已经加载了customMapView并选择了当前楼层
            if (customMapView != null)
            {
                // Reloads the scale bounds for the new floor and clears initialized, so
                // onTouchEvent forwards nothing while it stays false.
                customMapView.loadScaleBounds();
                customMapView.initialized = false;

                FloorInfo fi = getCurFloorInfo();
                if (fi != null)
                {
                    // A failed reload reports failure and returns before the refresh flags are
                    // cleared.
                    if (!customMapView.reloadMap(fi))
                    {
                        if (viewHelper != null)
                        {
                            viewHelper.onMapLoaded(false);
                        }
                        return;
                    }

          	        // The queued unit is used once, whatever the selection status.
          	        int nStatus = mapModel.selectItem(nextUnitId);
                    nextUnitId = 0;
                    if (nStatus == 2 || nStatus == 1)
                    {
                        refreshStoreView();
                    }
                    customMapView.setLocationMarker(this.extraType, this.extraValue);

                    if (viewHelper != null)
                    {
                        // Gives the helper the floor name and sets both of its flags.
                        viewHelper.setLabel(getCurrentFloor());
                        viewHelper.setFlag(true);
                        viewHelper.setActive(true);
                    }
                }
                else
                {
                    if (viewHelper != null)
                    {
                        viewHelper.onMapLoaded(false);
                    }

                    return;
                }

                mapRefreshing = false;

                if (customMapView != null)
                {
                    customMapView.setFlagRefreshingMap(false);
                }

                // Rebuilds the overlay after the reload so its size follows the new map
                // dimensions.
                rebuildPathOverlay();
            }
            else if (layoutWidth != 0 && layoutHeight != 0)
            {
                // Both sizes are already known, either from XML or from an earlier measure.
                createCustomMapView();
            }
            else
            {
                // Create the map view once the layout size is known
                pendingLoad = true;
            }

            // Reached after a reload, a creation or a deferral alike; only the early returns above
            // skip it.
            if (viewHelper != null)
            {
                viewHelper.onMapLoaded(true);
            }
        }
	}

    /**
     * Matches failures of the current floor file, as in onSuccess. The map view's resources
     * are released only when a view helper exists.
     */
    @Override
    public void onFailure(String filePath)
    {
        // mapRefreshing is cleared even without a helper, so touches are handled again.
        if (filePath.equals(mapModel.mapId + "/frmap" + mapModel.mapVersion + ".mbs"))
        {
            mapRefreshing = false;
            if (viewHelper != null)
            {
                viewHelper.onMapLoaded(false);
                if (customMapView != null)
                {
                    customMapView.setFlagRefreshingMap(false);
                    customMapView.releaseResources();
                    mapModel.clearItems();
                }
            }
        }
    }

    public void setNextUnitId(long unitId) {
		nextUnitId = unitId;		
	}

	/**
	 * Looks up the floor by id and keeps the current index when none matches; the index counts as
	 * explicit even when the list is null.
	 */
	public void setCurrentFloorNumber(String floorId)
	{
        floorIndexSet = true;
       	ArrayList vFloors = getFloorList();

       	if (vFloors != null)
       	{
           	int index = currentFloorIndex;
			int nFloors = vFloors.size();
			for (int i = 0; i < nFloors; i++)
			{
           		FloorInfo fi = (FloorInfo)vFloors.get(i);
         		
           		if (fi.floorId.equals(floorId))
           		{
           			index = i;
           			break;
           		}
           	}

           	if (index < vFloors.size())
           	{
           		currentFloorIndex = index;
           	}
       	}
	}

    public String getMallId() {
        return mallId;
    }

    /**
     * Keeps the renderer's mapId in step, since onSuccess matches file paths against it.
     */
    public void setMallId(String mallId) {
        this.mallId = mallId;
		if (mapModel != null)
		{
			mapModel.mapId = mallId;
		}
    }

    public void setMallName(String name) {
        this.mallName = name;
    }

	public String getMallName() { return mallName; }

    /**
     * Returns null for a null or empty list; otherwise currentFloorIndex must be in range.
     */
    public String getCurrentFloorBrief()
    {
        ArrayList vFloors = getFloorList();

        if (vFloors != null && vFloors.size() > 0)
        {
            FloorInfo fi = (FloorInfo)vFloors.get(currentFloorIndex);
            return fi.floorBrief;
        }
        else
        {
            return null;
        }
    }

    /**
     * Returns the floor name at the current index; null only when the floor list is null.
     */
    public String getCurrentFloor() {
        ArrayList vFloors = getFloorList();

        if (vFloors != null)
        {
            FloorInfo fi = (FloorInfo)vFloors.get(currentFloorIndex);
            return fi.floorName;
        }
        else
        {
            return null;
        }
	}

    /**
     * Returns the floor id at the current index; null only when the floor list is null.
     */
    public String getCurrentFloorId()
	{
        ArrayList vFloors = getFloorList();

        if (vFloors != null)
        {
            FloorInfo fi = (FloorInfo)vFloors.get(currentFloorIndex);
            return fi.floorId;
        }
        else
        {
            return null;
        }
	}

    /**
     * Resolves the default floor lazily, and only when no index was chosen and none has been
     * resolved yet; it can still return -1 when no floor has id "1".
     */
    public int getCurrentFloorIndex()
    {
        if (floorIndexSet == false && currentFloorIndex == -1)
        {
           currentFloorIndex = getDefaultFloorIndex();
        }

        return currentFloorIndex;
    }

	public void setCurrentFloorIndex(int index) {
		floorIndexSet = true;
        currentFloorIndex = index;
	}

	void setSelectedIconName(String name)
	{
		filterIconName = name;
	}
	String getSelectedIconName()
	{
		return filterIconName;
	}
	public String getFilterIconName()
	{
		return filterIconName;
	}
	/**
	 * True for any index other than 0, as long as a floor list exists.
	 */
	public boolean getSwitchToPreviousFloorEnable()
	{
        ArrayList vFloors = getFloorList();
        if (vFloors != null && currentFloorIndex != 0)
            return true;
        else
		    return false;
	}
    /**
     * False on the last index; with 4 floors, index 3 gives false.
     */
    public boolean getSwitchToNextFloorEnable()
    {
        ArrayList vFloors = getFloorList();
        if (vFloors != null && ((vFloors.size()-1) != currentFloorIndex))
            return true;
        else
            return false;
    }

    /**
     * Looks up the selected item's icon; if it is not cached yet, requests tag "10" and lets
     * onStateChanged(true) finish the lookup through facilityPending. Nothing happens without a
     * map view or a selection.
     */
    public void showCurrentFacility()
    {
        if (customMapView != null)
        {
            PathData item = mapModel.selectedItem;
            if (item != null)
            {
                IconManager iconManager = IconManager.getInstance();
                ItemCollection pi = iconManager.findExactIcon(item.description);
                if (pi == null)
                {
                    iconManager.addListener(this, true);
                    facilityPending = true;
                    iconManager.loadIcons("10");
                }
                else
                {
                    customMapView.updateLocationMarker();
                    filterIconName = pi.title;
                }
            }
        }
    }

    /**
     * Returns the current floor's entry, or null for a null or empty list.
     */
    public FloorInfo getCurFloorInfo()
    {
        ArrayList vFloors = getFloorList();
        if (vFloors != null && vFloors.size() > 0)
        {
            FloorInfo fi = (FloorInfo)vFloors.get(currentFloorIndex);
            return fi;
        }
        else
        {
            return null;
        }
    }

    /**
     * Builds the map child once. It returns false if the child already exists, or if no floor info
     * is available, in which case it also reports failure to the helper. On success the child
     * fills the layout size, gets the info panel and overlay, selects any queued unit and receives
     * the stored settings.
     */
    protected boolean createCustomMapView()
    {
        if (customMapView != null)
        {
            return false;
        }

        FloorInfo fi = getCurFloorInfo();
        if (fi == null)
        {
            if (viewHelper != null)
            {
                viewHelper.onMapLoaded(false);
            }
            return false;
        }
        // The child takes layoutWidth and layoutHeight as they are at this moment.
        customMapView = new ScrollableMapView(getContext(), mapModel, true,
                fi, layoutWidth, layoutHeight);

        if (customMapView != null)
        {
            Log.d("CheckDll", "mCustomMapView created !!!!");
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);

            addView(customMapView, params);

            customMapView.setVisibility(View.VISIBLE);

            attachInfoPanel();

            rebuildPathOverlay();

            // A unit queued before the view existed is selected now, and its itemType picks the
            // follow-up.
            if (nextUnitId != 0)
            {
                // Unlike onSuccess, only status 2 leads to a follow-up here, and nextUnitId is not
                // changed.
                int nStatus = mapModel.selectItem(nextUnitId);
                if (nStatus == 2)
                {
                    // Type 1 redraws the store markers, type 2 resolves the facility icon, types 3
                    // to 5 update the location marker, and any other type does nothing.
                    switch (mapModel.selectedItem.itemType)
                    {
                        case 1:
                            refreshStoreView();
                            break;
                        case 2:
                            showCurrentFacility();
                            break;
                        case 3:
                            if (mapModel.selectedItem != null)
                                customMapView.updateLocationMarker();
                            break;
                        case 4:
                            if (mapModel.selectedItem != null)
                                customMapView.updateLocationMarker();
                            break;
                        case 5:
                            if (mapModel.selectedItem != null)
                                customMapView.updateLocationMarker();
                            break;
                        default:
                            break;
                    }
                }
            }

            // Requests layout so onLayout can size the new child.
            this.requestLayout();

            mapRefreshing = false;

            if (customMapView != null)
            {
                customMapView.setFlagRefreshingMap(false);
            }
        }

        // Cleared so onMeasure does not try to create the view again.
        pendingLoad = false;

		customMapView.setUseForThridUser(autoNaviEnabled );

		if (customMapView != null)
		{
			customMapView.setLocationMarker(this.extraType, this.extraValue);
		}
		
		if(viewHelper != null)
		{
			viewHelper.setLabel(this.getCurrentFloor());
		}

        return true;
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Measures the space minus the insets and stores it in layoutWidth and layoutHeight, which the
	 * child uses; then creates a deferred map view once the size is known.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec,
                             int heightMeasureSpec)
	{
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);

        boolean repositionMap = true;
        boolean widthChanged = false;

        if (width != 0)
		{
            // The width is taken whenever it is positive and different from the stored one.
            width -= leftInset + rightInset;
            if (width > 0 && layoutWidth != width)
            {
                layoutWidth = width;
                widthChanged = true;
            }
        }

		if (height != 0)
		{
            height -= topInset + bottomInset;
            if (height > 0)
            {
                // The height can grow freely, but a shrink equal to topInset is ignored: with
                // topInset 50 and layoutHeight 800, a new 750 keeps 800, while 700 is taken.
                if (layoutHeight < height)
                    layoutHeight = height;
                else
                {
                    // Keep the old height when it differs only by the top inset
                    if (Math.abs(height - layoutHeight) == topInset)
                    {

                    }
                    else
                    {
                        layoutHeight = height;
                    }
                }
            }
        }
        else
        {
            // With no height, only a width change allows the deferred view to be created.
            repositionMap = widthChanged;
        }

		// resolveSize fits the stored size to the parent's spec.
		setMeasuredDimension(resolveSize(layoutWidth, widthMeasureSpec), resolveSize(layoutHeight, heightMeasureSpec));

        if (repositionMap)
        {
            if (customMapView == null && pendingLoad == true)
            {
                createCustomMapView();
            }
        }
	}

	/**
	 * Places the child at the origin with the stored size and does not use l, t, r or b.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		if (customMapView != null && customMapView.getVisibility() == VISIBLE)
		{
            customMapView.measure(layoutWidth, layoutHeight);
            customMapView.layout(0, 0, layoutWidth, layoutHeight);
        }

		// Place the path overlay at the bottom left
		if (pathOverlay != null && pathOverlay.getVisibility() == VISIBLE)
		{
            // Specs of 0 are UNSPECIFIED, so the overlay chooses its own size.
            pathOverlay.measure(0, 0);

            int width = pathOverlay.getMeasuredWidth();
            int height = pathOverlay.getMeasuredHeight();

            pathOverlay.layout(0, layoutHeight - height, width, layoutHeight);

        }
	}

	/**
	 * Touches are dropped while a floor is loading; otherwise the helper is notified and the event
	 * goes to the map view once it is initialized. Returns false when nothing consumed the event.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		boolean handled = false;
		if (!mapRefreshing)
		{
			if (viewHelper != null)
			{
				viewHelper.refresh();
				viewHelper.onMapTouched();
			}

			if (customMapView != null && customMapView.initialized)
			{
				handled = customMapView.onTouchEvent(event);
			}
		}
		return handled;
	}
	
	/**
	 * Returns 0 until a renderer exists.
	 */
	public int getCurrentMapWidth()
	{
        return mapModel == null ? 0 : mapModel.mapWidth;
	}

    /**
     * Returns 0 until a renderer exists.
     */
    public int getCurrentMapHeight()
    {
        return mapModel == null ? 0 : mapModel.mapHeight;
    }
	
	/**
	 * Requires mapModel.
	 */
	public double getScaleFactor()
	{
		return mapModel.scaleRatio;
	}

	/**
	 * Requires the map view.
	 */
	public Bitmap getIndoorMapBitmap()
	{
		return customMapView.getFullMap();
	}

    /**
     * Collects the distinct subtitles of the icons matching each marker's description, in marker
     * order. Returns null without a renderer or markers, and an empty list when no marker has an
     * icon.
     */
    public List getFacilityList()
    {
        List lst = new ArrayList();
        if (mapModel != null && mapModel.markers != null)
        {
            IconManager manager = IconManager.getInstance();
            for (PathData item : (ArrayList<PathData>)(mapModel.markers))
            {
                if (manager != null)
                {
                    ItemCollection bundle = manager.findExactIcon(item.description);
                    if (bundle != null)
                    {
                        // contains keeps each subtitle once, at the cost of a linear search for
                        // each marker.
                        if (!lst.contains(bundle.subtitle))
                        {
                            lst.add(bundle.subtitle);
                        }
                    }
                }
            }
        }
        else
        {
            lst = null;
        }

        return lst;
    }

    /**
     * Selects the first marker whose icon subtitle equals the name, saves the prior selection in
     * previousItem and hides the panel; with no match, nothing changes. The name must be non-null,
     * and mapModel and the map view must exist.
     */
    public void setFilterdIconName(String filterdIconName) {
        IconManager manager = IconManager.getInstance();
        for (PathData item : (ArrayList<PathData>)(mapModel.markers))
        {
            ItemCollection pi = manager.findExactIcon(item.description);
            if (pi != null)
            {
                if (filterdIconName.equals(pi.subtitle))
                {
                    if (mapModel.selectedItem != null)
                        mapModel.previousItem = mapModel.selectedItem;

                    customMapView.selectMarker(item);
                    hideInfoPanel();
                    break;
                }
            }
        }
    }

    /**
     * Fills and shows the info panel for the selected item; returns false without touching any
     * view when a panel view, the renderer or the selection is missing.
     */
    protected boolean showCarInfo()
    {
        if (infoPanel == null || titleText == null || detailText == null || arrowIcon == null || mapModel == null || mapModel.selectedItem == null)
        {
            return false;
        }
        else
        {
            String title = null;
            String detail = null;

            int focus = 0;

            // For type 1, a label supplies detail text from the tag and an arrow focus of 1 when
            // the item is not visible; no label gives focus 2.
            switch (mapModel.selectedItem.itemType)
            {
                case 1 :
                    if (mapModel.selectedItem.label != null && mapModel.selectedItem.label.length() > 0)
                    {
                        title = mapModel.selectedItem.label;
                        detail = mapModel.selectedItem.tag;

                        if (!mapModel.selectedItem.visible)
                        {
                            focus = 1;
                        }
                    }
                    else
                    {
                        focus = 2;
                    }
                    break;
                case 2 :
                    IconManager manager = IconManager.getInstance();
                    ItemCollection pi = manager.findExactIcon(mapModel.selectedItem.description);
                    if (pi != null)
                    {
                        title = pi.subtitle;
                    }
                    break;
                case 3 :
                    title =  ((mapModel.mapType == 256 ? "登机口" : "检票口") + mapModel.selectedItem.label);
                    break;
                case 4 :
                    title =  ("行李提取" + mapModel.selectedItem.tag);
                    break;
                case 5 :
                    title =  ("值机岛区域" + mapModel.selectedItem.tag);
                    break;
                case 7 :
                    title =  ("停车位" + mapModel.selectedItem.tag);
                    break;
                case 8 :
                    break;
                default:
                    break;
            }

            // Focus 1 shows the arrow with its focused drawable, 2 shows it with the unfocused
            // one, and 0 hides it.
            switch (focus)
            {
                case 1:
                    arrowIcon.updateDrawableForFocus(true);
                    arrowIcon.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    arrowIcon.updateDrawableForFocus(false);
                    arrowIcon.setVisibility(View.VISIBLE);
                    break;
                default:
                    arrowIcon.setVisibility(View.GONE);
                    break;
            }

            titleText.setText("您的车");

            LinearLayout.LayoutParams layoutParams;
            layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            // With a detail line the title has no margins; on its own it gets 12 px above and
            // below, since LayoutParams margins are in pixels.
            if (detail != null)
            {
                layoutParams.topMargin = 0;
                layoutParams.bottomMargin = 0;

                detailText.setText(detail);
                detailText.setVisibility(View.VISIBLE);
                titleText.setLayoutParams(layoutParams);

                detailText.invalidate();
            }
            else
            {
                layoutParams.topMargin = 12;
                layoutParams.bottomMargin = 12;

                detailText.setVisibility(View.GONE);
                titleText.setLayoutParams(layoutParams);
            }

            // Layout and redraw are requested so the panel takes its new content size.
            infoPanel.setVisibility(View.VISIBLE);
            infoPanel.requestLayout();
            infoPanel.invalidate();

            return true;
        }
    }

    public void hideInfoPanel()
    {
        if (infoPanel != null)
        {
            infoPanel.setVisibility(View.GONE);
        }
    }

    /**
     * Returns false while refreshing or without a map view; otherwise returns the result of
     * customMapView.zoomIn().
     */
    public boolean isZoomInEnabled()
    {
        return (mapRefreshing == true || customMapView == null) ? false : ( customMapView.zoomIn());
    }

    /**
     * Returns false while refreshing or without a map view; otherwise returns the result of
     * customMapView.zoomOut().
     */
    public boolean isZoomOutEnabled()
    {
        return (mapRefreshing == true || customMapView == null) ? false : ( customMapView.zoomOut());
    }

    /**
     * Returns null without a map view.
     */
    public PointF getCarLocation()
    {
        if(customMapView == null)
        {
            Log.d("mCustomMapView", "mCustomMapView == null");
            return null;
        }
        return customMapView.getcarPositionViewAnchorCenter();
    }

    /**
     * Requires detailText and returns its current text.
     */
    public String getPopupDetailInfo()
    {
        return (detailText.getText()).toString();
    }


    /**
     * Applied directly to an existing map view; otherwise stored for createCustomMapView.
     */
    public void setUseForAutoNavi(boolean v)
    {
        if (customMapView != null)
        {
            customMapView.setUseForThridUser(v);
        }
        else
        {
            autoNaviEnabled  = v;
        }
    }


    /**
     * Returns the selected item's id, or 0 when nothing is selected.
     */
    public long getStore()
    {
        return mapModel == null || mapModel.selectedItem == null ? 0 : mapModel.selectedItem.id;
    }

    /**
     * Falls back to the queued unit id, which gives "0" when none is queued.
     */
    public String getStrSelectedUnitId()
    {
        return mapModel == null || mapModel.selectedItem == null ? String.valueOf(nextUnitId) : String.valueOf(mapModel.selectedItem.id);
    }

    boolean getPopViewPressStatus()
    {
        return popViewPressed;
    }
}
