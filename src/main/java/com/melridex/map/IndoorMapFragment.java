/*
 * Acts as the map view's helper and as a listener of FloorManager and ConfigManager, both of which
 * are shared instances. onCreateView binds BeaconService and asks for the mall's floors.
 * onFloorsLoaded fills the floor list and downloads each floor's beacon layout. When every layout
 * is in, onConfigDone finds the car's floor and loads it. Once the map has loaded and the service
 * is connected, beacon lists go to BeaconTrilateration, whose result returns through
 * onTrilaterated; releaseMap undoes the binding and the listeners.
 */
package com.melridex.map;

import android.app.Fragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melridex.CarAssistant.R;
import com.melridex.mbsmap.BeaconInfo;
import com.melridex.mbsmap.ConfigManager;
import com.melridex.mbsmap.FloorData;
import com.melridex.mbsmap.FloorInfo;
import com.melridex.mbsmap.FloorManager;
import com.melridex.mbsmap.FocusableImageView;
import com.melridex.mbsmap.LoadCallback;
import com.melridex.mbsmap.LocateMode;
import com.melridex.mbsmap.MBSIndoorMapView;
import com.melridex.mbsmap.MapViewHelper;
import com.melridex.mbsmap.StatusListener;
import com.melridex.service.BeaconBaseUnit;
import com.melridex.service.BeaconRemoteService;
import com.melridex.service.BeaconService;
import com.melridex.service.RemoteServiceStub;
import com.melridex.service.ScanResultCallbackStub;
import com.melridex.service.ServiceCallback;
import com.melridex.service.database.CarLocateDao;
import com.melridex.service.database.CarLocateDbHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The indoor map of one mall (argument "mallId", may be null): its floors with a floor switch,
 * zoom buttons, the parked car on its spot, and the user's arrow placed from the beacons that
 * BeaconService reports. The floor shown first is the car's floor, found from the beacon rows
 * that BeaconService stored when it recorded the car.
 */
public class IndoorMapFragment extends Fragment implements MapViewHelper, LoadCallback, StatusListener,
		LocationCallback {
	/**
	 * The config storage path and the floor cache folder are both set to this value.
	 */
	private static final String CITY = "010";

	View loadingView;
	Context context;
	BeaconRemoteService locateService;
	/**
	 * Registered with the service in startLocate. A beacon list is dropped while not locating, or
	 * before showFloor has given FloorManager an area name.
	 */
	ServiceCallback locateListener = new ScanResultCallbackStub() {
		@Override
		public void onListChanged(List list) {
			if (locateMode != LocateMode.LOCATE_NO && FloorManager.getInstance().getAreaName() != null)
				trilateration.trilaterate(list, IndoorMapFragment.this);
		}

		@Override
		public void onStateChanged(String state, boolean isRecording) {
		}
	};
	/**
	 * LOCATE_NO until startLocate succeeds and again after releaseMap; position updates that were
	 * already posted check it.
	 */
	LocateMode locateMode = LocateMode.LOCATE_NO;
	ImageView locateButton;
	ListView floorList;
	MBSIndoorMapView mapHolder;
	/**
	 * items holds the mall's FloorInfo list in the same order as the floor list rows, and index
	 * holds the row last shown.
	 */
	ItemHolder floors = new ItemHolder(this);
	LocateResetHandler handler;

	private String mallId;
	private FloorFeedbackListener floorFeedbackListener;
	private BeaconUpdateListener beaconUpdateListener;
	private FeedbackIconProvider feedbackIconProvider;
	private final BeaconTrilateration trilateration = new BeaconTrilateration();
	private ImageView zoomIn;
	private ImageView zoomOut;
	/**
	 * Counts the floor layouts still awaited; only the callback that brings it to zero goes on to
	 * show the map.
	 */
	private int pendingConfigs;
	/**
	 * Keeps the result of bindService, so that releaseMap unbinds only a binding that succeeded.
	 */
	private boolean bound;
	/** Locating starts by itself once, when the map first shows and the service is connected. */
	private boolean autoLocated;
	/**
	 * Set when the map reports a successful load. Together with autoLocated, it lets whichever
	 * comes last, the service connection or the map load, start locating.
	 */
	private boolean mapShown;
	/** The wrong floor is told once, until the user is placed on the floor again. */
	private boolean floorWrong;
	private final ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			locateService = RemoteServiceStub.asInterface(service);
			// If the map loaded first, locating starts here; otherwise onMapLoaded starts it once
			// the map is in.
			if (!autoLocated && mapShown)
				startLocate();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Until the service connects again, startLocate returns without doing anything.
			locateService = null;
		}
	};

	public void setFloorFeedbackListener(FloorFeedbackListener listener) {
		floorFeedbackListener = listener;
	}

	public void setBeaconUpdateListener(BeaconUpdateListener listener) {
		beaconUpdateListener = listener;
	}

	public void setFeedbackIconProvider(FeedbackIconProvider provider) {
		feedbackIconProvider = provider;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		context = getActivity();
		handler = new LocateResetHandler(this);
		mallId = getArguments() == null ? null : getArguments().getString("mallId");
		View root = inflater.inflate(R.layout.custom_map_layout, container, false);
		loadingView = root.findViewById(ViewIds.custom_map_layout_progress_bar);
		mapHolder = (MBSIndoorMapView) root.findViewById(ViewIds.custom_map_layout_map_view);
		zoomIn = (ImageView) root.findViewById(ViewIds.custom_map_layout_zoom_in);
		zoomOut = (ImageView) root.findViewById(ViewIds.custom_map_layout_zoom_out);
		locateButton = (ImageView) root.findViewById(ViewIds.custom_map_layout_locate);
		floorList = (ListView) root.findViewById(ViewIds.lv_floor_switch_control);

		// Inflated without a parent and handed to the map view, together with its title, detail
		// and arrow views.
		View balloon = inflater.inflate(R.layout.indoor_balloon_overlay, null);
		mapHolder.infoPanel = balloon;
		mapHolder.titleText = (TextView) balloon.findViewById(ViewIds.cus_balloon_item_title);
		mapHolder.detailText = (TextView) balloon.findViewById(ViewIds.cus_balloon_item_detail);
		mapHolder.arrowIcon = (FocusableImageView) balloon.findViewById(ViewIds.cus_balloon_disclose);
		mapHolder.setViewHelper(this);
		mapHolder.setMallId(mallId);

		// A click updates only the button image, using the map view's current isZoomInEnabled or
		// isZoomOutEnabled answer.
		zoomIn.setOnClickListener(v -> showZoom(mapHolder.isZoomInEnabled(), true));
		zoomOut.setOnClickListener(v -> showZoom(mapHolder.isZoomOutEnabled(), false));
		// While locating, a click sends message 0 to LocateResetHandler instead of starting
		// locating again.
		locateButton.setOnClickListener(v -> {
			if (locateMode == LocateMode.LOCATE_NO)
				startLocate();
			else
				handler.sendEmptyMessage(0);
		});
		// A row position is the same as an index into floors.items.
		floorList.setOnItemClickListener((AdapterView<?> parent, View view, int position, long id) -> showFloor(position));

		// Without a mall id, nothing is bound and no listener is added, so releaseMap has no
		// binding to undo; only the failure toast is posted.
		if (mallId == null) {
			handler.post(new LoadFailToastTask(this));
			return root;
		}
		Intent intent = new Intent(BeaconRemoteService.class.getName());
		intent.setClassName(context, BeaconService.class.getName());
		// BIND_AUTO_CREATE creates BeaconService if it is not already running; the action is the
		// remote interface's name and the class is set explicitly.
		bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
		ConfigManager.getInstance().setStoragePath(CITY);
		// Both listeners are added before loadFloor so that its callbacks reach this fragment;
		// releaseMap removes them.
		ConfigManager.getInstance().addListener(this);
		FloorManager manager = FloorManager.getInstance();
		manager.setCacheDir(CITY);
		manager.addListener(this);
		// FloorManager is shared, so its floor id is cleared before this mall's floors load.
		manager.setFloorId(null);
		manager.loadFloor(mallId);
		return root;
	}

	/** Zoom buttons show whether a further step is possible. */
	private void showZoom(boolean more, boolean in) {
		if (in)
			zoomIn.setImageResource(more ? DrawableIds.zoom_in_enable : DrawableIds.zoom_in_disable);
		else
			zoomOut.setImageResource(more ? DrawableIds.zoom_out_enable : DrawableIds.zoom_out_disable);
	}

	/** Shows floor index i; positioning then works against that floor's beacons. */
	private void showFloor(int i) {
		// The floor settings go to FloorManager even before the map view is built, so
		// trilateration can use them; the view switch itself waits until customMapView exists.
		FloorInfo floor = (FloorInfo) floors.items.get(i);
		floors.index = i;
		FloorManager manager = FloorManager.getInstance();
		manager.setAreaName(floor.floorId);
		// Width and height are strings, and parseInt throws NumberFormatException if one is not a
		// whole number.
		manager.setFloorWidth(Integer.parseInt(floor.width));
		manager.setFloorHeight(Integer.parseInt(floor.height));
		if (mapHolder.customMapView == null)
			return;
		mapHolder.switchFloorIndex(i);
	}

	private void startLocate() {
		// Without a connected service nothing changes and autoLocated stays false, so a later
		// connection or map load tries again.
		if (locateService == null)
			return;
		try {
			locateService.registerScanCallback(locateListener);
			// These are set only after registration succeeds; a RemoteException leaves the mode at
			// LOCATE_NO.
			autoLocated = true;
			locateMode = LocateMode.LOCATE_FOLLOW;
			locateButton.setImageResource(DrawableIds.locating);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onFloorsLoaded(String id) {
		// Loads for another mall, or loads that arrive after releaseMap, are ignored.
		if (!id.equals(mallId) || mapHolder == null)
			return;
		floors.items = FloorManager.getInstance().getCachedFloors(mallId);
		List<String> names = new ArrayList<String>();
		for (FloorInfo floor : (List<FloorInfo>) floors.items)
			names.add(floor.floorName);
		floorList.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, names));
		// Each floor's beacon layout is needed to find the car's floor and to place the user.
		pendingConfigs = floors.items.size();
		// The count is set before the first download starts. Example: three floors give 3, and the
		// third onDataLoaded or onDataError shows the map.
		for (FloorInfo floor : (List<FloorInfo>) floors.items)
			ConfigManager.getInstance().startDownload(mallId, floor.floorId);
	}

	@Override
	public void onFloorsFailed(String id) {
		// No toast is posted once releaseMap has run.
		if (mapHolder != null)
			handler.post(new LoadFailToastTask(this));
	}

	@Override
	public void onDataLoaded(String key) {
		// Example: with mallId "12", the key "12,3" counts, while "123,1" does not, because of the
		// comma.
		if (key.startsWith(mallId + ","))
			onConfigDone();
	}

	/** A floor without a beacon layout still shows; it only cannot place the user or the car. */
	@Override
	public void onDataError(String error) {
		// Every error counts down one floor, whatever floor it concerns.
		onConfigDone();
	}

	/** Once every floor's beacon layout is in, the car's floor is shown with the car on its spot. */
	private void onConfigDone() {
		// The count is decremented on every call, even when the rest does not run.
		if (mapHolder == null || --pendingConfigs != 0)
			return;
		// The car's spot: the first stored beacon (the service stores the strongest first) whose
		// layout entry names a parking spot.
		List<BeaconBaseUnit> saved = new CarLocateDao(new CarLocateDbHelper(context, "melridexCarLocate-db", null)
				.getReadableDatabase()).getBeaconSession().getBeaconBaseUnitDao().loadAll();
		// If no stored beacon matches, carFloor stays 0 and spot stays null, so the first floor
		// shows without a car spot.
		int carFloor = 0;
		String spot = null;
		// Once spot is set, the inner condition fails, so later units change nothing. Example:
		// unit A matches no floor and unit B names a spot on floor 2, which gives carFloor 2.
		for (BeaconBaseUnit unit : saved) {
			for (int i = 0; i < floors.items.size() && spot == null; i++) {
				FloorData data = (FloorData) ConfigManager.getInstance().getStore()
						.get(((FloorInfo) floors.items.get(i)).floorId);
				// A floor without layout data is searched as an empty beacon set.
				SparseArray beacons = data == null ? new SparseArray() : data.beacons;
				// Layout entries are keyed by the beacon's major value.
				BeaconInfo info = (BeaconInfo) beacons.get(unit.getMajor().intValue());
				if (info != null && info.plp != null && info.plp.length() > 0) {
					carFloor = i;
					spot = info.plp;
				}
			}
		}
		mapHolder.setExtraParams(feedbackIconProvider == null ? 0 : feedbackIconProvider.getFeedbackIcon(), spot);
		// showFloor updates FloorManager and floors.index; after it, the map index is set directly
		// and the floor is loaded.
		showFloor(carFloor);
		mapHolder.setCurrentFloorIndex(carFloor);
		mapHolder.loadCurrentFloor();
	}

	/** Runs on the thread that reported the beacons; the map is updated on the main thread. */
	@Override
	public void onTrilaterated(final String desc, final ArrayList coordinates, final ArrayList anchors) {
		// A wrongfloor result is handled before any coordinate check, and the listener hears it
		// only once per run.
		if ("wrongfloor".equals(desc)) {
			if (!floorWrong && floorFeedbackListener != null)
				floorFeedbackListener.onFloorWrong();
			floorWrong = true;
			return;
		}
		// coordinates must hold x and then y as Doubles; a result with fewer than two, or one that
		// arrives before the view exists, is dropped.
		if (coordinates == null || coordinates.size() < 2 || handler == null)
			return;
		// A usable position ends the wrong-floor run, so the next wrongfloor result is told again.
		floorWrong = false;
		handler.post(() -> {
			// Checked again on the handler's thread, because releaseMap may have run after the
			// post.
			if (mapHolder == null || locateMode == LocateMode.LOCATE_NO)
				return;
			mapHolder.onLocationUpdate(new PointF(((Double) coordinates.get(0)).floatValue(),
					((Double) coordinates.get(1)).floatValue()), locateMode);
			// Only the first anchor beacon in the list is passed on.
			for (BeaconInfo beacon : (List<BeaconInfo>) anchors) {
				if (beacon.anchor) {
					if (beaconUpdateListener != null)
						beaconUpdateListener.onBeaconUpdate(beacon);
					break;
				}
			}
		});
	}

	/** Stops locating and frees the map; safe to call more than once, or before the view exists. */
	public void releaseMap() {
		if (mapHolder == null)
			return;
		// The callback is unregistered while locateService is still set; the field is cleared only
		// after unbinding.
		if (locateService != null) {
			try {
				locateService.unregisterScanCallback(locateListener);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		// Any position update that is still posted then returns early.
		locateMode = LocateMode.LOCATE_NO;
		if (bound)
			context.unbindService(connection);
		bound = false;
		locateService = null;
		FloorManager.getInstance().removeListener(this);
		ConfigManager.getInstance().removeListener(this);
		mapHolder.release();
		// With mapHolder null, later calls return at once, and load callbacks are ignored.
		mapHolder = null;
	}

	@Override
	public void onDestroyView() {
		// Releasing first frees the service and the shared listeners while the view is still in
		// place.
		releaseMap();
		super.onDestroyView();
	}

	// MapViewHelper: load notices from the map view.

	@Override
	public void onMapLoaded(boolean value) {
		// On success, HideViewTask hides the loading view, and locating starts if it has not run
		// yet.
		if (value) {
			handler.post(new HideViewTask(this));
			if (mapHolder != null) {
				mapShown = true;
				// The scale is set before startLocate, so the very first beacon list already uses
				// it.
				trilateration.setScale(mapHolder.getScaleFactor());
				if (!autoLocated)
					startLocate();
			}
		} else {
			handler.post(new LoadFailToastTask(this));
		}
	}

	/**
	 * The other MapViewHelper calls need no action in this fragment.
	 */
	@Override
	public void setLabel(String text) {
	}

	@Override
	public void setActive(boolean active) {
	}

	@Override
	public void setFlag(boolean marked) {
	}

	@Override
	public void refresh() {
	}

	@Override
	public void reset() {
	}

	@Override
	public void release() {
	}

	@Override
	public void setTimestamp(long value) {
	}

	@Override
	public void setEnabled(boolean value) {
	}

	@Override
	public void setPressed(boolean pressed) {
	}

	@Override
	public void onItemSelected(long unitId) {
	}

	@Override
	public void notifyTouch() {
	}

	@Override
	public void onMapTouched() {
	}

	/** Label text sizes in pixels: the largest, then the smallest. */
	@Override
	public float getMaxLabelSize() {
		return 20f;
	}

	@Override
	public float getMinLabelSize() {
		return 10f;
	}

	// The map's paint colours, in the order MapRenderer.initPaints takes them.

	@Override
	public int getRegionStrokeColor() {
		return context.getResources().getColor(R.color.map_region_stroke);
	}

	@Override
	public int getRegionFillColor() {
		return context.getResources().getColor(R.color.map_region_fill);
	}

	@Override
	public int getBorderStrokeColor() {
		return context.getResources().getColor(R.color.map_border_stroke);
	}

	@Override
	public int getBorderFillColor() {
		return context.getResources().getColor(R.color.map_border_fill);
	}

	@Override
	public int getLineColor() {
		return context.getResources().getColor(R.color.map_line);
	}

	@Override
	public int getMarkerFillColor() {
		return context.getResources().getColor(R.color.map_marker_fill);
	}

	@Override
	public int getMarkerStrokeColor() {
		return context.getResources().getColor(R.color.map_marker_stroke);
	}

	@Override
	public int getPointColor() {
		return context.getResources().getColor(R.color.map_point);
	}

	@Override
	public int getPathIconColor() {
		return context.getResources().getColor(R.color.map_path_icon);
	}

	@Override
	public int getTextColor() {
		return context.getResources().getColor(R.color.map_text);
	}

	@Override
	public int getSelectionColor() {
		return context.getResources().getColor(R.color.map_selection);
	}

	@Override
	public int getPolygonFillColor() {
		return context.getResources().getColor(R.color.map_poly_fill);
	}

	@Override
	public int getPolylineColor() {
		return context.getResources().getColor(R.color.map_poly_line);
	}

	@Override
	public int getResourceId() {
		return DrawableIds.user_arrow;
	}
}
