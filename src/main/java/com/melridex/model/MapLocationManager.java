/*
 * Drives an AMap map view: it styles the my-location layer, serves as the map's location source
 * and info-window adapter, and places one marker per mall from the list held by the application
 * object. When its location layer is enabled, the map calls activate, which starts location
 * requests and schedules a stop 20 seconds later on a Timer thread. Each fix updates the current
 * location, opens info windows for nearby screen markers, writes each mall's distance, sorts the
 * shared mall list nearest first, then passes the fix to the map and asks the registered callback
 * to refresh. setCallback restarts the requests; release stops them and drops the callback.
 */
package com.melridex.model;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMap.InfoWindowAdapter;
import com.amap.api.maps.AMap.OnMapLoadedListener;
import com.amap.api.maps.AMap.OnMarkerClickListener;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.LocationSource.OnLocationChangedListener;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.melridex.R;
import com.melridex.TheApp;
import com.melridex.callback.Refreshable;
import com.melridex.service.database.MallRecord;

import java.util.Collections;
import java.util.List;
import java.util.Timer;

public class MapLocationManager implements InfoWindowAdapter, OnMarkerClickListener, AMapLocationListener, LocationSource {

	private MapView mapView;
	private AMap map;
	
	private LocationManagerProxy locationManager;
	private OnLocationChangedListener locationChangedListener;
	
	private UiSettings uiSettings;
	private Context context;
	private Refreshable callback;
	/**
	 * Empty location used until the first fix arrives, so any distance computed before then uses
	 * its default coordinates.
	 */
	private AMapLocation currentLocation = new AMapLocation("lbs");

            /**
             * Built by addMarkersToMap and reused for every marker; refreshMarkers adds nothing
             * while it is still null.
             */
            private MarkerOptions markerOptions;

	private int pendingCount = 0;

            /**
             * Set only after a pass over a non-empty mall list, so an empty list at load time
             * leaves marker placement open to a later call.
             */
            private boolean markersAdded = false;

	/**
	 * Field initialisers run before the constructor body, so this listener exists by the time
	 * initMap registers it.
	 */
	OnMapLoadedListener mapLoadedListener = new MapLoadedListener(this);
	
	public MapLocationManager(Context context, Bundle savedInstanceState, MapView mapView) {
		this.mapView = mapView;
		this.context = context;
		// The view receives its saved state before initMap asks it for the map.
		mapView.onCreate(savedInstanceState);
		initMap();
	}

	private void initMap() {
		// A repeated call keeps the existing map and does not register the listeners again.
		if (map == null) {
			map = mapView.getMap();
            map.setOnMapLoadedListener(mapLoadedListener);
			uiSettings = map.getUiSettings();
			
			setupLocationStyle();
		}
	}

	private void setupLocationStyle() {
		MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.pos_location_me));
        myLocationStyle.strokeColor(Color.parseColor("#0079FF"));
        myLocationStyle.strokeWidth(1.0f);
        // Alpha 102 out of 255 fills the accuracy circle at 40 percent opacity.
        myLocationStyle.radiusFillColor(Color.argb(102, 0, 121, 255));
        map.setMyLocationStyle(myLocationStyle);
        
        uiSettings.setMyLocationButtonEnabled(false);  // 设置默认定位按钮是否显示
        uiSettings.setZoomControlsEnabled(false);
        
        map.setLocationSource(this);  // 设置定位监听
        map.setMyLocationEnabled(true);  // 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位
        
        // zoomBy is relative, so this adds six levels to whatever zoom the map starts with.
        map.moveCamera(CameraUpdateFactory.zoomBy(6));
		map.setInfoWindowAdapter(this);  // 设置自定义InfoWindow样式
        map.setMyLocationType(1);  // 设置定位的类型为定位模式 ，可以由定位、跟随或地图根据面向方向旋转几种
	}

    /**
     * Runs from the map-loaded listener and places markers at most once per manager. It walks the
     * mall list from its end, and a mall gets a marker only if no fetched screen marker sits at
     * exactly the same coordinates.
     */
    final void addMarkersToMap() {
        if (markersAdded) {
            return;
        }
        List<MallRecord> malls = ((TheApp)context.getApplicationContext()).getMallList();
        markerOptions=new MarkerOptions();
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.pos_marker));
        Log.i("onLocationChanged", malls.size()+"");
        List<Marker> markers = null ;
        try{
            // If this throws, markers stays null and the loop adds nothing, yet markersAdded
            // still becomes true.
            markers = map.getMapScreenMarkers();
        }catch(Exception e){
        }
        if(malls.size()!=0) {
            for(int i = malls.size()-1; i >= 0; i--) {
                MallRecord mall=malls.get(i);
                LatLng position=new LatLng(Double.valueOf(mall.getLatitude()),Double.valueOf(mall.getLongitude()));
                    if(markers == null)
                        break;
                    else{
                        // Markers are added only while the fetched marker list is shorter than the
                        // mall list; with 0 markers and 3 malls, each position is checked against
                        // nothing, x stays 0 and every mall gets a marker.
                        if(markers.size()<malls.size()){
                            // Only add a marker where none is shown at this position yet
                            int x=0;
                            for(Marker marker : markers){
                                if (marker.getPosition().latitude==position.latitude && marker.getPosition().longitude==position.longitude)
                                    break;
                                x++;
                            }
    
                            // x equals the list size only when the loop ran to the end without a
                            // match; positions are compared with exact double equality.
                            if(x==markers.size())
                            map.addMarker(markerOptions.position(position).title(mall.getName()));
                        }
                        Log.i("malldata:", mall.getName());
                }
            }
            markersAdded = true;
        }
        Log.i("onLocationChanged", "addMarkersToMapfinish");
    }

	/**
	 * Straight-line distance in metres, as AMapUtils computes it, from the last known location to
	 * the mall.
	 */
	public float distanceTo(MallRecord r) {
		LatLng a = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
		LatLng b = new LatLng(Double.valueOf(r.getLatitude()), Double.valueOf(r.getLongitude()));
		return AMapUtils.calculateLineDistance(a, b);
	}

	public int dpToPx(float dp) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to the nearest pixel: 5 dp at density 1.5 is 7.5, plus
		// 0.5 gives 8.0, cast to 8.
		return (int) (dp * scale + 0.5f);
	}

	/**
	 * Repeats the marker pass of addMarkersToMap, but without its once-only flag or its empty-list
	 * check. It adds nothing until addMarkersToMap has created the shared marker options, and an
	 * exception while fetching screen markers ends the pass with no change.
	 */
	public void refreshMarkers() {
		List<Marker> markers = null;
		List<MallRecord> malls = ((TheApp)context.getApplicationContext()).getMallList();

		try {
			markers = map.getMapScreenMarkers();
		}catch(Exception e) { }

		for(int i = malls.size()-1; i >= 0; i--) {
            MallRecord mall=malls.get(i);
            LatLng position=new LatLng(Double.valueOf(mall.getLatitude()),Double.valueOf(mall.getLongitude()));
            if(markers == null)
                break;
            else{
                if(markers.size()<malls.size()){
                    int x=0;
                    for(Marker marker : markers){
                        if (marker.getPosition().latitude==position.latitude && marker.getPosition().longitude==position.longitude)
                            break;
                        x++;
                    }
                    if(x==markers.size() && markerOptions!=null){
                        map.addMarker(markerOptions.position(position).title(mall.getName()));
                    }
                }
        }
		}
	}

	/**
	 * Calls activate with the stored listener first, which restarts location requests if the timer
	 * or release stopped them, and otherwise leaves them running.
	 */
	public void setCallback(Refreshable callback) {
		this.activate(locationChangedListener);
		this.callback = callback;
	}

	/**
	 * The plain Location callbacks from the listener interface do nothing; fixes arrive through
	 * the AMapLocation overload below.
	 */
	@Override
	public void onLocationChanged(Location location) {
		
	}


	@Override
	public void onProviderDisabled(String provider) {
		
	}


	@Override
	public void onProviderEnabled(String provider) {
		
	}


	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}
	
	@Override
	public boolean onMarkerClick(Marker marker) {
		marker.showInfoWindow();
		// Returning false leaves the click unconsumed, so the map's own click handling still runs
		// after the info window is shown.
		return false;
	}

	@Override
	public View getInfoContents(Marker marker) {
		// getInfoWindow supplies the whole window, so no separate contents view is given.
		return null;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		// The context must be an Activity because its layout inflater is used; any other context
		// makes this cast throw.
		View v = ((Activity)context).getLayoutInflater().inflate(R.layout.pos_location_infowindow, null);
		v.setMinimumHeight(dpToPx(32));

		TextView shopNameView = (TextView)v.findViewById(R.id.shop_name);
		// setTextSize(float) takes scaled pixels, while the padding and the minimum height go
		// through dpToPx.
		shopNameView.setTextSize(14);
		shopNameView.setText(marker.getTitle());
		shopNameView.setPadding(dpToPx(8), dpToPx(8), dpToPx(8), dpToPx(8));
		return v;
	}




	
	@Override
	public void onLocationChanged(AMapLocation loc) {
		Log.i("onLocationChanged", "onLocationChanged"+locationChangedListener);
		// A callback without a fix keeps the last one.
		if (loc != null) {
			this.currentLocation = loc;
		}
		List<MallRecord> malls = ((TheApp)context.getApplicationContext()).getMallList();
		List<Marker> markers=map.getMapScreenMarkers();
		for (Marker marker : markers) {
			// Every screen marker within 2000 m of the current location opens its info window; a
			// null fix still runs this check against the previous location.
			if (AMapUtils.calculateLineDistance(marker.getPosition(), new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude())) < 2000) {
				marker.showInfoWindow();
			}
		}
		
		for (MallRecord mall : malls) {
			// Each mall's stored distance is refreshed before sorting, since the comparator reads
			// only that value.
			mall.setDistance(Double.valueOf(distanceTo(mall)));
		}
		// Sorts, in place, the list obtained from the application object, nearest mall first.
		Collections.sort(malls, new DistanceComparator(this));
		
		
		// The map's location layer gets only non-null fixes, and only after the map has called
		// activate with its listener.
		if (this.locationChangedListener != null && loc != null) {
			this.locationChangedListener.onLocationChanged(loc);
		}
				
		// The callback refreshes last, once distances and order are up to date.
		if (this.callback != null) {
			this.callback.refresh();
		}
	}



	
	/**
	 * Synchronized with deactivate because the stop timer calls deactivate on its own thread. Only
	 * the first call, or the first call after a deactivate, creates the proxy and a new 20-second
	 * timer; later calls just replace the listener.
	 */
	@Override
	public synchronized void activate(OnLocationChangedListener onLocationChangedListener) {
		this.locationChangedListener = onLocationChangedListener;
        if (locationManager == null) {
        	locationManager = LocationManagerProxy.getInstance(this.context);
			
			locationManager.setGpsEnable(true);

        	// Requests updates from the "lbs" provider with a 2000 ms interval and a 10 m distance
        	// setting, delivered to onLocationChanged(AMapLocation).
        	locationManager.requestLocationData("lbs", 2000, 10, this);

        	// Stop location updates after 20 seconds
        	Timer timer = new Timer();
						timer.schedule(new DeactivateTask(this), 20000);
        }
	}

    /**
     * Stops updates and drops the callback so no further refresh reaches it; a stop timer that
     * fires afterwards finds no proxy and does nothing.
     */
    public void release() {
        this.deactivate();
		this.callback = null;
    }

	public AMap getMap() {
		return map;
	}

	public AMapLocation getCurrentLocation() {
        return currentLocation;
    }
	
	/**
	 * Unregisters and destroys the proxy, then nulls it, so a second call does nothing and the
	 * next activate builds a new one.
	 */
	@Override
	public synchronized void deactivate() {
		if (this.locationManager != null) {
			this.locationManager.removeUpdates(this);
			this.locationManager.destroy();
		}
		this.locationManager = null;
	}


}
