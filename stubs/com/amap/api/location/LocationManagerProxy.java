/*
 * Stand-in for the AMap location SDK's location manager (whose AMap servers cannot be had). It
 * hands the requests on to Android's LocationManager: AMap's mixed "lbs" source becomes the
 * network provider, plus GPS when it is enabled, and each Android fix reaches the listener as an
 * AMapLocation on the requesting thread's looper (the main looper if that thread has none).
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationManagerProxy {
    private final LocationManager locationManager;
    private final Map<AMapLocationListener, LocationListener> forwarders =
            new HashMap<AMapLocationListener, LocationListener>();
    private boolean gpsEnabled;

    private LocationManagerProxy(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static LocationManagerProxy getInstance(Context context) {
        return new LocationManagerProxy(context.getApplicationContext());
    }

    public void setGpsEnable(boolean enabled) {
        gpsEnabled = enabled;
    }

    public synchronized void requestLocationData(String provider, long minTime, float minDistance,
            final AMapLocationListener listener) {
        removeUpdates(listener);
        List<String> providers = new ArrayList<String>();
        if ("lbs".equals(provider)) {
            providers.add(LocationManager.NETWORK_PROVIDER);
            if (gpsEnabled) {
                providers.add(LocationManager.GPS_PROVIDER);
            }
        } else {
            providers.add(provider);
        }
        LocationListener forwarder = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(new AMapLocation(location));
            }

            @Override
            public void onStatusChanged(String name, int status, Bundle extras) {
                listener.onStatusChanged(name, status, extras);
            }

            @Override
            public void onProviderEnabled(String name) {
                listener.onProviderEnabled(name);
            }

            @Override
            public void onProviderDisabled(String name) {
                listener.onProviderDisabled(name);
            }
        };
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        List<String> known = locationManager.getAllProviders();
        for (String name : providers) {
            // A provider the device lacks is skipped without error, so "lbs" gives no fixes when
            // there is no network provider, unlike AMap's SDK, which also locates through its own
            // servers.
            if (known.contains(name)) {
                locationManager.requestLocationUpdates(name, minTime, minDistance, forwarder, looper);
            }
        }
        forwarders.put(listener, forwarder);
    }

    public synchronized void removeUpdates(AMapLocationListener listener) {
        LocationListener forwarder = forwarders.remove(listener);
        if (forwarder != null) {
            locationManager.removeUpdates(forwarder);
        }
    }

    public synchronized void destroy() {
        for (LocationListener forwarder : forwarders.values()) {
            locationManager.removeUpdates(forwarder);
        }
        forwarders.clear();
    }

    /** The same as destroy(), under the SDK's other spelling. */
    public void destory() {
        destroy();
    }
}
